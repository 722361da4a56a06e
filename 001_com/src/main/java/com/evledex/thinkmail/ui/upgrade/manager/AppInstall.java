package com.evledex.thinkmail.ui.upgrade.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.evledex.thinkmail.lib.EvtLogUtil;
import com.evledex.thinkmail.lib.apptype.AppTypeManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.ui.upgrade.BaseConfig;

import cn.evledex.library.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.EnumSet;
import java.util.Set;

/**
 * Receives the upgrade broadcast ("update now") of the app or a plug-in, downloads the package it
 * names into the upgrade folder and hands it to the installer.
 */
public class AppInstall {

	private static AppInstall instance;

	private final Context context;

	private boolean registered;

	private final Set<AppTypeManager.PLUSIN_TYPE_ENUM> plugIns = EnumSet.noneOf(AppTypeManager.PLUSIN_TYPE_ENUM.class);

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String url = intent.getStringExtra("downloadUrl");
			if (url != null) {
				download(url);
			}
		}
	};

	private AppInstall(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized AppInstall getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new AppInstall(context);
		}
		return instance;
	}

	public void registerReceiver() {
		if (!registered) {
			context.registerReceiver(receiver, new IntentFilter(BaseConfig.getUpgradeBoardcast()),
					LibCommon.BROADCAST_PERMISSION, null);
			registered = true;
		}
	}

	/** Hears the plug-in's upgrade broadcast ("update now"): its package is downloaded and installed as the app's is. */
	public void registerPlugInReceiver(AppTypeManager.PLUSIN_TYPE_ENUM type) {
		if (plugIns.add(type)) {
			context.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					receiver.onReceive(context, intent);
				}
			}, new IntentFilter(BaseConfig.getPlusInUpgradeBoardcast(type)), LibCommon.BROADCAST_PERMISSION, null);
		}
	}

	public void unregisterReceiver() {
		if (registered) {
			context.unregisterReceiver(receiver);
			registered = false;
		}
	}

	private void download(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(AppUpdate.getFileNamePath(url));
				try {
					file.getParentFile().mkdirs();
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					try {
						InputStream in = connection.getInputStream();
						try {
							OutputStream out = new FileOutputStream(file);
							try {
								FileUtil.copy(in, out);
							} finally {
								out.close();
							}
						} finally {
							in.close();
						}
					} finally {
						connection.disconnect();
					}
				} catch (Exception e) {
					EvtLogUtil.printStackTrace(e);
					return;
				}
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(install);
			}
		}).start();
	}
}
