package com.evledex.thinkmail.lib.apptype;

import com.suning.SNEmail.R;

public class AppJiangSuCIQMailType extends AppBaseType {

    @Override
    public String[] getDomainsArray() {
        return new String[] { "@139.com" };
    }

    @Override
    public String getAppName() {
        return "JSciq Mail";
    }

    @Override
    public int getBasicLogo() {
        return R.drawable.logo_richmail;
    }

    @Override
    public int getAboutLogo() {
        return R.drawable.logo_richmail;
    }

    @Override
    public int getCopyRight() {
        return R.string.copyright;
    }
}
