package com.evledex.thinkmail.lib.apptype;

import com.suning.SNEmail.R;

public class AppThinkMailType extends AppBaseType {

    public AppThinkMailType() {
        super("ThinkMail", R.drawable.logo_richmail, "@139.com", "@126.com", "@163.com", "@qq.com");
    }
}
