package com.evledex.thinkmail.lib.apptype;

import com.suning.SNEmail.R;

public class AppSuNingMailType extends AppBaseType {

    @Override
    public String[] getDomainsArray() {
        return new String[] { "@10035.com.cn", "@139.com" };
    }

    @Override
    public String getAppName() {
        return "SuNing Mail";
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
