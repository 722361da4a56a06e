package com.evledex.thinkmail.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.suning.SNEmail.R;

/** The terms of service. */
public class ServiceDesc extends ThinkMailBaseActivity {

    private static final String EXTRA_FROM_SETTING = "fromSetting";

    /** fromSetting: opened from the settings rather than from the register screen. */
    public static void actionServiceDesc(Activity context, boolean fromSetting) {
        context.startActivity(new Intent(context, ServiceDesc.class).putExtra(EXTRA_FROM_SETTING, fromSetting));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.service_desc_title));
        TextView text = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(R.string.service_desc_text);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
