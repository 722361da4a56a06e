package com.evledex.thinkmail.lib.apptype;

import com.suning.SNEmail.R;

public class AppSuNingWorkMailType extends AppBaseType {

    public AppSuNingWorkMailType() {
        super("SuNing Work Mail", R.drawable.basic_logo_suningmail, "@10035.com.cn");
    }
}
