package com.evledex.thinkmail.ui.setup.suning;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.evledex.thinkmail.lib.suning.interfaces.IGetVerificationListener;
import com.evledex.thinkmail.lib.suning.interfaces.IOnActivationListener;
import com.evledex.thinkmail.lib.suning.manager.SuningActivationManager;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.suning.SNEmail.R;

/**
 * Activates a SuNing mail account for a phone number, proved by a captcha; returns RESULT_OK
 * once it is activated.
 */
public class SuningPhoneCheckActivity extends ThinkMailBaseActivity implements View.OnClickListener {

    private final SuningActivationManager manager = new SuningActivationManager();
    private String cookie;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suning_phone_check);
        findViewById(R.id.suning_captcha).setOnClickListener(this);
        findViewById(R.id.suning_activate).setOnClickListener(this);
        loadCaptcha();
    }

    private void loadCaptcha() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                manager.getVerification(SuningPhoneCheckActivity.this, new IGetVerificationListener() {
                    @Override
                    public void onCallbackSuc(final String setCookie, final byte[] image) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cookie = setCookie;
                                ((ImageView) findViewById(R.id.suning_captcha))
                                        .setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
                            }
                        });
                    }

                    @Override
                    public void onCallbackFail(int code, String message) {
                        showError(message);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.suning_captcha) {
            loadCaptcha();
            return;
        }
        manager.onActivation(this, text(R.id.suning_phone), text(R.id.suning_alias), text(R.id.suning_password),
                text(R.id.suning_code), cookie, new IOnActivationListener() {
                    @Override
                    public void onCallbackSuc(String result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onCallbackFail(int code, String message) {
                        showError(message);
                    }
                });
    }

    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    private void showError(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UICommon.showShortToast(TipType.error, String.valueOf(message), 0);
            }
        });
    }
}
