/*
 * A WebView configured like AuthDialog's (no scroll bars, JavaScript on, password saving off, no
 * cache) whose client halts any navigation whose URL contains the relay state marker. Unlike
 * AuthDialog it reports no result to anyone: its client only logs page events and error codes, and
 * cancels pages with SSL errors.
 */
package mail139.umcsdk.auth;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

public class MyWebView extends WebView {

    private static String TAG = "MyWebView";
    /**
     * Matched with contains, so the marker counts anywhere in the URL, whether in the path, a
     * parameter name or a parameter value.
     */
    private String relayStateMarker = "relayState";


    public MyWebView(Context context) {
        super(context);

        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        setWebViewClient(new MyWebViewClient());
        WebSettings webSetting = getSettings();
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportZoom(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setSavePassword(false);
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The static enablePlatformNotifications call affects every WebView in the process, and
        // this class never calls the matching disable.
        WebView.enablePlatformNotifications();


    }


    /**
     * Stops loading as soon as a URL carrying the relay state marker is reached.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Log.d(TAG, "OverrideUrlLoading url" + url);
            // Returning true after stopLoading keeps the WebView from navigating to the marked
            // URL.
            if (url.contains(relayStateMarker)) {
                view.stopLoading();
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(TAG, "onPageStarted url" + url);
            // Catches marked loads that never pass through shouldOverrideUrlLoading, such as a
            // direct loadUrl call.
            if (url.contains(relayStateMarker)) {
                view.stopLoading();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "onPageFinished url:" + url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.e(TAG, "onReceivedError errorCode:" + errorCode);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError er) {
            handler.cancel();
        }
    }
}
