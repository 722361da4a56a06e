package com.evledex.thinkmail.lib.apptype;

import com.suning.SNEmail.R;

public class AppTianAnMailType extends AppBaseType {

    public AppTianAnMailType() {
        super("TianAn Mail", R.drawable.logo_richmail, "@139.com");
    }
}
