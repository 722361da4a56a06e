package com.evledex.thinkmail.lib.apptype;

import com.suning.SNEmail.R;

public class AppRichMailType extends AppBaseType {

    public AppRichMailType() {
        super("RichMail", R.drawable.logo_richmail, "@139.com", "@126.com", "@163.com");
    }
}
