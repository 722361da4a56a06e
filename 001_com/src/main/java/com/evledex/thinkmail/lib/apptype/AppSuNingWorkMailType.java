package com.evledex.thinkmail.lib.apptype;

import com.suning.SNEmail.R;

public class AppSuNingWorkMailType extends AppBaseType {

    @Override
    public String[] getDomainsArray() {
        return new String[] { "@10035.com.cn" };
    }

    @Override
    public String getAppName() {
        return "SuNing Work Mail";
    }

    @Override
    public int getBasicLogo() {
        return R.drawable.basic_logo_suningmail;
    }

    @Override
    public int getAboutLogo() {
        return R.drawable.basic_logo_suningmail;
    }

    @Override
    public int getCopyRight() {
        return R.string.copyright;
    }
}
