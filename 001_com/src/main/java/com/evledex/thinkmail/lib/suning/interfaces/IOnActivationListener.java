package com.evledex.thinkmail.lib.suning.interfaces;

public interface IOnActivationListener {
    void onCallbackSuc(String result);

    void onCallbackFail(int code, String message);
}
