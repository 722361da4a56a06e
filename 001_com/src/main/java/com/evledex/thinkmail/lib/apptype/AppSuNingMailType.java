package com.evledex.thinkmail.lib.apptype;

import com.suning.SNEmail.R;

public class AppSuNingMailType extends AppBaseType {

    public AppSuNingMailType() {
        super("SuNing Mail", R.drawable.basic_logo_suningmail, "@10035.com.cn", "@139.com");
    }
}
