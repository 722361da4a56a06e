package com.evledex.thinkmail.lib.comparator;

import com.evledex.thinkmail.lib.mail.contact.LocalContact.entity.LocalContact;

import java.util.Comparator;

/**
 * 按拼音排列手机通讯录联系人：字母开头的在前（A-Z），其他（"#"）在后
 */
public class PinYinComparator implements Comparator<LocalContact> {

    @Override
    public int compare(LocalContact a, LocalContact b) {
        String pa = key(a);
        String pb = key(b);
        boolean la = pa.length() > 0 && Character.isLetter(pa.charAt(0));
        boolean lb = pb.length() > 0 && Character.isLetter(pb.charAt(0));
        if (la != lb) {
            return la ? -1 : 1;
        }
        return pa.compareToIgnoreCase(pb);
    }

    private static String key(LocalContact contact) {
        return contact.getPinyin() == null ? "" : contact.getPinyin();
    }
}
