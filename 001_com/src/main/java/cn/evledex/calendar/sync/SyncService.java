package cn.evledex.calendar.sync;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.tasks.CalendarThreadFactory;
import cn.evledex.library.util.StringUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Syncs an account's calendar with the server in the background, one job after another (extra
 * EXTRA_ACCOUNT; the signed-in calendar account when absent). The local store's EVENT_CHANGED
 * broadcast tells the screens.
 */
public class SyncService extends Service {

	public static final String EXTRA_ACCOUNT = "account";

	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new CalendarThreadFactory());

	/** Starts a sync of the account's calendar. */
	public static void startSync(Context context, String account) {
		Intent intent = new Intent(context, SyncService.class);
		intent.putExtra(EXTRA_ACCOUNT, account);
		context.startService(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		String account = intent == null ? null : intent.getStringExtra(EXTRA_ACCOUNT);
		if (StringUtil.isNullOrEmpty(account)) {
			account = CalendarSDK.getInstance(this).getCalAccount().getAccount();
		}
		final SyncJob job = new SyncJob(account);
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				job.run(SyncService.this);
				stopSelf(startId);
			}
		});
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		mExecutor.shutdown();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
