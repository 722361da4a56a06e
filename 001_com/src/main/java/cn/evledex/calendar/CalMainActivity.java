/*
 * Hosts the calendar screen. onCreate reads the "isOA" extra, inflates a layout looked up by name
 * and places a ShowCalendarFragment in its frame, passing the same flag to it. The flag also
 * decides whether finish plays a slide-out animation. When LibCommon reports the OA mail type, the
 * back key first launches a fixed component in another package before finishing.
 */
package cn.evledex.calendar;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import cn.evledex.calendar.ui.BaseActivtiy;
import cn.evledex.calendar.ui.fragment.ShowCalendarFragment;
import cn.evledex.library.util.EvtLog;
import cn.evledex.library.util.PackageUtil;

import com.evledex.thinkmail.lib.commonutil.LibCommon;

public class CalMainActivity extends BaseActivtiy {
	
	private static final String TAG = "CalMainActivity";

	private Context mContext;
	private boolean mIsOA = false;
	private ShowCalendarFragment mCalFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EvtLog.d(TAG, "onCreate.");
		mContext = this;
		// Defaults to false when the intent carries no extra. It is read before initCalFragment
		// runs because the fragment is handed this value.
		mIsOA = getIntent().getBooleanExtra("isOA", false);
		this.setContentView(PackageUtil.getIdentifierLayout(mContext, "cal_main_layout"));
		initCalFragment(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		if (!mIsOA) {
			// The exit animation is only applied outside OA mode. Passing 0 as the first argument
			// means the activity that reappears gets no enter animation.
			overridePendingTransition(0, PackageUtil.getIdentifierAnim(mContext, "out_to_right"));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean suc = false;

		switch (keyCode) {

			case KeyEvent.KEYCODE_BACK: {
				// This is a global check made through LibCommon and does not depend on mIsOA from
				// the intent.
				if(LibCommon.isOAMailType()){
					Intent intent = new Intent();
					// An explicit component makes the MAIN action start exactly this activity
					// instead of letting the system choose one.
					ComponentName comp = new ComponentName("com.evledex.thinkmail", "com.evledex.thinkmail.ui.Halls");
					intent.setComponent(comp);
					intent.setAction("android.intent.action.MAIN");
					startActivity(intent);
					overridePendingTransition(0,PackageUtil.getIdentifierAnim(this, "out_to_down"));
				}
				finish();
				// Returning true consumes back, so default handling is skipped. Every other key
				// returns false without calling super.
				suc = true;
			}
			break;
			default:
				break;
		}

		return suc;
	}
	
	private void initCalFragment(Bundle savedInstanceState) {
		// On a fresh start the fragment is created and added. After recreation the fragment
		// manager has already restored it, so it is only looked up by container id, which avoids
		// adding a duplicate. mIsOA is a plain field and is not saved with state, so it is
		// reassigned in both branches.
		if (savedInstanceState == null) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			mCalFragment = ShowCalendarFragment.newInstance();
			fragmentTransaction.replace(PackageUtil.getIdentifierId(mContext, "cx_frame_layout"), mCalFragment);
			fragmentTransaction.commitAllowingStateLoss();
			// The field is set after commit, which is asynchronous, so the value is in place
			// before the fragment is attached and runs.
			mCalFragment.mIsOA = mIsOA;
		}else {
			mCalFragment = (ShowCalendarFragment) getSupportFragmentManager().findFragmentById(PackageUtil.getIdentifierId(mContext, "cx_frame_layout"));
			mCalFragment.mIsOA = mIsOA;
		}
	}
	
}
