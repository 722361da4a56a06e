package com.evledex.thinkmail.ui.slide;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens the links of a message page: mailto links in the compose screen (through the listener),
 * the others in the app the device has for them.
 */
public class URLWebViewClient extends WebViewClient {

    /** Told of a mailto link with its address. */
    public interface IComposeClickListener {
        void onCompose(String email);
    }

    private final Activity mActivity;
    private final IComposeClickListener mListener;

    public URLWebViewClient(Activity activity, IComposeClickListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("mailto:")) {
            if (mListener != null) {
                mListener.onCompose(Uri.parse(url).getSchemeSpecificPart());
            }
            return true;
        }
        try {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            return false;
        }
        return true;
    }
}
