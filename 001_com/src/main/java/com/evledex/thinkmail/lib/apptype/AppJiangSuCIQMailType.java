package com.evledex.thinkmail.lib.apptype;

import com.suning.SNEmail.R;

public class AppJiangSuCIQMailType extends AppBaseType {

    public AppJiangSuCIQMailType() {
        super("JSciq Mail", R.drawable.logo_richmail, "@139.com");
    }
}
