package com.evledex.thinkmail.lib.mail.contact.enterprises;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 选择收件人时各个通讯录页面共用的已选联系人
 */
public class MailContactCache extends ArrayList<MailContact> {

    private static final long serialVersionUID = 1L;

    private static MailContactCache instance;

    public static synchronized MailContactCache getInstance() {
        if (instance == null) {
            instance = new MailContactCache();
        }
        return instance;
    }

    /** 分组的成员列表（元素为 MailContact）整体加入 */
    public boolean addAll(ArrayList<Object> contacts) {
        boolean changed = false;
        for (Object o : contacts) {
            if (o instanceof MailContact) {
                changed |= add((MailContact) o);
            }
        }
        return changed;
    }

    @Override
    public boolean addAll(Collection<? extends MailContact> contacts) {
        return super.addAll(contacts);
    }
}
