package com.evledex.thinkmail.lib.apptype;

import com.suning.SNEmail.R;

public class AppOAMailType extends AppBaseType {

    public AppOAMailType() {
        super("OA Mail", R.drawable.logo_richmail, "@139.com");
    }
}
