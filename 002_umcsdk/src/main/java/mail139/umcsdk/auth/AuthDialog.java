/*
 * Shows a full-screen translucent dialog whose WebView loads an OAuth authorize page and turns the
 * redirect it ends on into a result for the caller. The constructor builds the authorize URL and
 * wraps the caller's CallbackGetAccessToken in a TokenCallback. onCreate then builds a progress
 * dialog and the WebView, and the WebView client checks each page for a URL that begins with the
 * redirect address. Every outcome (a redirect with or without authCode, a load error, the back
 * key) goes through that one TokenCallback as JSON from AuthResultJson. The dialog is then
 * dismissed, which clears all cookies and destroys the WebView.
 */
package mail139.umcsdk.auth;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.net.URLDecoder;

import mail139.umcsdk.core.NetworkUtils;
import mail139.umcsdk.core.PrefsHelper;
import mail139.umcsdk.interfaces.CallbackGetAccessToken;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthDialog extends Dialog {
   private static String TAG = "AuthnDialog";
   /**
    * Static and overwritten by every constructor, so all instances match redirects against the
    * redirect URI passed to the most recently built dialog.
    */
   private static String REDIRECT_URI="https://203.0.113.1:18443/uas/testIdmp.shtml";
   private static final String AUTHN_HOST = "https://oauth.example/omee-aus/services/oauth/authorize?";
   /** The setting that holds the authorize page's address (ending in "?") when it is not AUTHN_HOST. */
   public static final String AUTHN_HOST_KEY = "UMC_AUTHN_HOST";
    /**
     * Translucent, title-less theme so only the WebView content is visible over the caller's
     * screen.
     */
    private static int theme = android.R.style.Theme_Translucent_NoTitleBar;
    private String mUrl;
    private Context mContext;
    private WebView mWebView;
    private ProgressDialog mProgress;
    private RelativeLayout mContainer;
    private TokenCallback mListener;
    
    
    public AuthDialog(Context context, String clientid, String clientState,String redirectUri,String scope,final CallbackGetAccessToken callback){
    	super(context, theme);
    	this.mContext =context;
    	REDIRECT_URI =redirectUri;
    	// Maps the AuthResultJson object to the caller's callback: result 0 gives success with
    	// token and codetype, any other result gives failure with errorcode as text, and a missing
    	// key gives failure with code "888".
    	mListener=new TokenCallback() {
			
			@Override
			public void onGetTokenComplete(JSONObject json) {
				

				try {
					int result = json.getInt("result");
					if(result == 0){
						// success
						String authCode = json.getString("token");
						String codetype = json.getString("codetype");
						// For JSON built by fromToken, errorcode is 102000, so the caller receives
						// "102000" as the code on success.
						callback.onCallback(true, json.getInt("errorcode") + "", "get auth code success", authCode, codetype, null);
					}else{
						// fail
						int errcode = json.getInt("errorcode");
						callback.onCallback(false, errcode+"", "get auth code fail", null, null, null);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onCallback(false, "888", "get auth code from json fail", null, null, null);
				}
				

			}
		};
		String host = PrefsHelper.getInstance().getString2(context, AUTHN_HOST_KEY);
		// A stored non-empty host replaces AUTHN_HOST, so it must end in "?" as well. For example,
		// clientid "c1" and scope "s" give host +
		// "responseType=code&clientId=c1&scope=s&display=mobile&redirectUri=<redirectUri>&clientState=123".
		// Values are appended without URL encoding.
		this.mUrl=(host.length() > 0 ? host : AUTHN_HOST)
                +"responseType=code"
                + "&clientId=" +clientid
                +"&scope="+scope
                +"&display=mobile"
                + "&redirectUri="
                + redirectUri
                + "&clientState=123";
    	
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is added, which is why
        // addContentView comes last.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //first:ProgressDialog
        mProgress = new ProgressDialog(mContext);
        mProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgress.setMessage("Loading...");
        //the back key on the progress dialog aborts the authorization
        mProgress.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Releasing the back key while loading ends the flow through onBackPressed, which
                // reports error 102121.
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    AuthDialog.this.onBackPressed();
                }
                return true;
            }
        });
        //second:RelativeLayout
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFeatureDrawableAlpha(0, 0);
        mContainer = new RelativeLayout(mContext);
        mContainer.setBackgroundColor(Color.TRANSPARENT);
        //third:WebView
        initWebView();
        //forth:addContentView;
        addContentView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
    
    /**
     * create and layout Webview
     */
    private void initWebView() {
        mWebView = new WebView(mContext);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        mWebView.setWebViewClient(new AuthnWebViewClient());
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportZoom(true);
        // JavaScript is enabled for the authorize page, and LOAD_NO_CACHE makes each showing fetch
        // the page afresh rather than reuse a cached copy.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setSavePassword(false);
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        WebView.enablePlatformNotifications();
        mWebView.loadUrl(mUrl);

        LayoutParams params =new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        mContainer.addView(mWebView,params);
        mContainer.setGravity(Gravity.CENTER);
    }
    
    private class AuthnWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Log.d(TAG, "OverrideUrlLoading url"+url);
            // Returning true keeps the WebView from loading the redirect page. The result is
            // reported through handleUrl before the dialog is dismissed.
            if(url.startsWith(REDIRECT_URI)) {
                handleUrl(url);
                view.stopLoading();
                AuthDialog.this.dismiss();
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(TAG, "onPageStarted url"+url);
            // Loads that do not pass through shouldOverrideUrlLoading, such as the first loadUrl,
            // are checked here too. Any other page shows the progress dialog until onPageFinished
            // hides it.
            if (url.startsWith(REDIRECT_URI)) {
                handleUrl(url);
                view.stopLoading();
                AuthDialog.this.dismiss();
                return;
            }
            mProgress.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "onPageFinished url:" + url);
            if (mProgress.isShowing()) {
                mProgress.dismiss();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.e(TAG, "onReceivedError errorCode:" + errorCode);
            // Without network the WebView's code is replaced by 102101. Otherwise the WebView's
            // own code is passed on, which for WebViewClient errors is a negative ERROR_* constant
            // such as -2 for a failed host lookup.
            if(!NetworkUtils.isNetworkAvailable(mContext)) {
                mListener.onGetTokenComplete(AuthResultJson.fromErrorCode(102101,"auth_code"));
            } else {
                mListener.onGetTokenComplete(AuthResultJson.fromErrorCode(errorCode,"auth_code"));
            }
            
            AuthDialog.this.dismiss();

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError er){
            // The page with the certificate error is refused. No result is reported from here.
            handler.cancel();
        }

    }


    /**
     * Called both by the system and by the progress dialog's key listener. It reports 102121 and
     * closes the dialog. The WebView is destroyed and nulled here, so the null check in dismiss
     * skips a second destroy.
     */
    @Override
    public void onBackPressed() {
        /**
         * when user press back button,stop loading webview.
         */
        if(mProgress.isShowing())
            mProgress.dismiss();
        if(mWebView != null){
            mWebView.stopLoading();
            mWebView.destroy();
            mWebView = null;
        }

        mListener.onGetTokenComplete(AuthResultJson.fromErrorCode(102121,"auth_code"));
        dismiss();
    }

    /**
     * A redirect without an authCode parameter is still reported, as failure code 102199, so the
     * caller always hears back before the dialog closes.
     */
    private void handleUrl(String url) {
        String authToken = decodeUrl(url);
        if(authToken != null) {	
            JSONObject json = AuthResultJson.fromToken(authToken, "auth_code");
            mListener.onGetTokenComplete(json);
        } else {
        	
        	 mListener.onGetTokenComplete(AuthResultJson.fromErrorCode(102199, "auth_code"));
        }

    }
    
    /**
     * removeAllCookie clears cookies for every WebView in the app, so the next authorize page
     * starts without a session. disablePlatformNotifications pairs with the enable call in
     * initWebView.
     */
    @Override
    public void dismiss() {
    	CookieManager cookieManager = CookieManager.getInstance();
    	cookieManager.removeAllCookie();
    	WebView.disablePlatformNotifications();
        super.dismiss();
    	// Destroyed only once the dialog's window no longer holds it.
    	if (mWebView != null) {
    		mWebView.stopLoading();
    		mWebView.destroy();
    		mWebView = null;
    	}
    }
    /**
     * Takes the text after the first "?" and returns the decoded value of the first parameter
     * whose text contains "authCode" anywhere. For example, "…?state=x&authCode=a%2Bb" yields
     * "a+b". Null means no such parameter.
     */
    private String decodeUrl(String url) {
        String[] urlParts = url.split("\\?");
        String query = urlParts[1];
        for (String param : query.split("&")) {
            if(param.contains("authCode")) {
                String[] keyVals = param.split("=");
                return URLDecoder.decode(keyVals[1]);
            }
        }
        return null;
    }
}
