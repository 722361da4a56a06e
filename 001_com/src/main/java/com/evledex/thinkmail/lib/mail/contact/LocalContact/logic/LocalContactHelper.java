/*
 * Converts device contacts read by ContactProvider into LocalContact entries, the flat records
 * kept in the memory and database caches. fillData expands each PhoneContactInfo into one entry
 * per email address. The create overloads fill in the first-letter and pinyin fields that
 * PinYin4JUtil derives from the name.
 */
package com.evledex.thinkmail.lib.mail.contact.LocalContact.logic;

import com.evledex.thinkmail.lib.commonutil.PinYin4JUtil;
import com.evledex.thinkmail.lib.mail.contact.LocalContact.entity.LocalContact;
import com.evledex.thinkmail.lib.mail.contact.LocalContact.entity.PhoneContactInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalContactHelper
{

    /**
     * Removes a leading "+86", strips whitespace, and appends a fixed mail domain only when
     * exactly 11 characters remain; "+86 123 4567 8901" becomes "12345678901" plus the domain, and
     * other lengths give null.
     */
    private static String generateEmailByPhone(String phone)
    {
        String cnPrefix = "+86";
        if (phone != null)
        {
            if (phone.startsWith(cnPrefix))
            {
                phone = phone.substring(cnPrefix.length());
            }
            phone = replaceBlank(phone);
            if (phone.length() == 11)
            {
                return phone.concat("@139.com");
            }
        }
        return null;
    }

    // 去除手机号中的空白符
    private static String replaceBlank(String str)
    {
        String dest = "";
        if (str != null)
        {
            // The "\\s*" alternative also matches empty runs, which replaceAll replaces with
            // nothing, so the net effect is removing every whitespace character; null input gives
            // "".
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    private static LocalContact create(String name,
                                       String email, boolean isUserInput)
    {

        LocalContact lci = new LocalContact(name, email);
        // The id is the new object's hashCode, taken right after construction.
        lci.setId(lci.hashCode());
        lci.setName(name);
        lci.setEmail(email);
        lci.setIsUserInput(isUserInput);
        lci.setFirstLetter(PinYin4JUtil.getFirstLetter(name));
        lci.setPinyin(PinYin4JUtil.getPinYin(name));
        return lci;
    }

    private static LocalContact create(String name,
                                       String email,
                                       String phone,
                                       boolean isUserInput)
    {
        LocalContact lci = new LocalContact(name, email, phone);
        lci.setId(lci.hashCode());
        lci.setName(name);
        lci.setEmail(email);
        lci.setPhone(phone);
        lci.setIsUserInput(isUserInput);
        lci.setFirstLetter(PinYin4JUtil.getFirstLetter(name));
        lci.setPinyin(PinYin4JUtil.getPinYin(name));
        return lci;
    }

    // 拿到联系人信息，构造 List<Contact>
    public static void fillData(List<PhoneContactInfo> pcis, List<LocalContact> lcis)
    {
        LocalContact lci = null;
        PhoneContactInfo pci = null;
        int size = pcis.size();
        // Entries are appended to lcis, which is not cleared here, so a caller that refills a list
        // must clear it first.
        for (int i = 0; i < size; i++)
        {
            pci = pcis.get(i);
            String name = pci.getName();
            Map<Integer, String> pMap = pci.getPhones();
            Map<Integer, String> eMap = pci.getEmails();
            List<String> phones = null;
            if (pMap != null)
            {
                phones = new ArrayList<String>(pMap.values());
            }
            if (eMap != null && !eMap.isEmpty())
            {
                List<String> emails = new ArrayList<String>(eMap.values());
                // A contact with emails a and b and phone numbers p1 and p2 yields two entries,
                // each with the phone text "[p1, p2]" produced by List.toString.
                for (String email : emails)
                {
                    lci = create(name, email, phones.toString(), true);
                    lcis.add(lci);
                }
            } else if (phones != null)
            {
                // Contacts without any email still get one entry, with "" as the email, as long as
                // they have a phone map.
                lci = create(name, "", phones.toString(), true);
                lcis.add(lci);
            }
        }
    }
}
