package com.evledex.thinkmail.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.evledex.thinkmail.lib.apptype.AppTypeManager;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.view.UnderlineButton;
import com.suning.SNEmail.R;

/**
 * 类功能说明：关于页面
 * 
 */
public class AboutInfo extends ThinkMailBaseActivity implements View.OnClickListener {
	private Context context;
	private UnderlineButton servicedesc;
	private TextView versiontxt;

    /**
     * Opens the screen from any context with no extras, so onCreate reads nothing from the intent.
     */
    public static void actionAboutInfo(Context context) {
        Intent intent = new Intent(context, AboutInfo.class);
        context.startActivity(intent);
    }

	/***
	 * 根据id获取view信息
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutinfo);

      //设置标题
        setTitle(R.string.about);

		// Kept so that the later string lookups in onCreate go through this activity.
		context = this;

		versiontxt = (TextView) findViewById(R.id.versiontxt);

		ImageView logoimg = (ImageView) findViewById(R.id.logoimg);
		logoimg.setImageResource(AppTypeManager.getAboutLogo());

		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo;
		try {
			// Flag 0 asks only for basic package info, which includes versionName. The label is
			// the versionno string followed directly by that name, e.g. the prefix then "2.1".
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versiontxt.setText(context.getString(R.string.versionno) + packInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        servicedesc = (UnderlineButton) findViewById(R.id.servicedesc);
        servicedesc.setOnClickListener(this);

		TextView copyrighttxt = (TextView) findViewById(R.id.copyrighttxt);
		copyrighttxt.setText(context.getString(AppTypeManager.getCopyRight()));
	}

    /**
     * 按下物理返回按键事件
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so this exit animation replaces the default transition of the finishing
        // activity.
        overridePendingTransition(R.anim.in_from_left_scale, R.anim.out_to_right);
    }

    /**
     * 监听ActionBar左上角返回箭头的点击事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // Returning true marks the home arrow as handled; every other item goes to the base
            // class.
            case android.R.id.home:
                //点击关闭当前界面
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * 所有按钮的监听事件
     * 
     * @param view
     */
	@Override
	public void onClick(View view) {
		view.getId();
	}

}
