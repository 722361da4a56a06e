package com.evledex.thinkmail.ui.slide;

/**
 * What the message page's script (window.App) calls on the view that shows it; each method does
 * nothing until the view overrides it.
 */
public abstract class JavascriptInterface {

    @android.webkit.JavascriptInterface
    public void setWebViewContentHeight(int height) {
    }

    @android.webkit.JavascriptInterface
    public void setLoadsImagesAutomatically() {
    }

    @android.webkit.JavascriptInterface
    public void showToolBar() {
    }

    @android.webkit.JavascriptInterface
    public void setRealContentHeight(float height) {
    }

    @android.webkit.JavascriptInterface
    public void selectionRange(int range) {
    }

    @android.webkit.JavascriptInterface
    public int getTitleBarHeight() {
        return 0;
    }

    @android.webkit.JavascriptInterface
    public void resetContentHeight() {
    }

    @android.webkit.JavascriptInterface
    public void switchMenu() {
    }

    @android.webkit.JavascriptInterface
    public void finish() {
    }

    @android.webkit.JavascriptInterface
    public void playVideo() {
    }

    @android.webkit.JavascriptInterface
    public void playAudio(String name, String data, String url) {
    }

    @android.webkit.JavascriptInterface
    public void saveModifyContent(String content) {
    }

    @android.webkit.JavascriptInterface
    public void saveScale(float scale, long scaleInfoId) {
    }

    protected long getScaleInfoId() {
        return 0;
    }

    @android.webkit.JavascriptInterface
    public String getImageCachePath(String url, String data) {
        return null;
    }
}
