package com.evledex.thinkmail.lib.suning.interfaces;

public interface IGetVerificationListener {
    void onCallbackSuc(String setCookie, byte[] image);

    void onCallbackFail(int code, String message);
}
