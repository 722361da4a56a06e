/*
 * Turns the from and to address arrays of a mail into the name shown for it, using one instance
 * for the whole process. When ThinkMailSDKManager.showContactName() is true, each method hands the
 * Contacts helper to Address; otherwise it hands null. getDisplayName shows the recipients for
 * mail that the account itself sent, and toMe tests whether any recipient is one of the account's
 * identities.
 */
package com.evledex.thinkmail.ui.util;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.helper.Contacts;
import com.evledex.thinkmail.lib.mail.Address;

/**
 * 邮件显示辅助类
 */
public class MessageDisplayHelper
{
    private Context mContext;

    private MessageDisplayHelper(Context context)
    {
        mContext = context;
    }

    private static MessageDisplayHelper sInstance;

    /**
     * The first Context passed in is kept for the life of the process, and later calls ignore
     * their argument. synchronized stops two concurrent first calls from creating two instances.
     */
    public static synchronized MessageDisplayHelper getInstance(Context context)
    {
        if (sInstance == null)
        {
            sInstance = new MessageDisplayHelper(context);
        }
        return sInstance;
    }

    /**
     * 根据制定邮件，获取要显示的名称（可以是发件人，也可以是收件人） 如果当前登录用户发送的邮件，那么显示的就是收件人，否则显示的是发件人
     * 
     * @param account
     * @param fromAddrs
     * @param toAddrs
     * @return 要显示的名称：发件人或收件人
     */
    public CharSequence getDisplayName(Account account, Address[] fromAddrs, Address[] toAddrs)
    {
        CharSequence displayName;
        // 如果系统开启了获取联系人名称，则取得Contacts实体
        Contacts contactsHelper = null;
        if (ThinkMailSDKManager.showContactName())
        {
            contactsHelper = Contacts.getInstance(mContext);
        }
        // fromAddrs must be non-null. An empty sender array skips the identity test and shows the
        // senders. Mail from one of the account's own identities shows the to-label followed by
        // the recipients.
        if (fromAddrs.length > 0 && account.isAnIdentity(fromAddrs[0]))
        {
            CharSequence to = Address.toFriendly(toAddrs, contactsHelper);
            SpannableStringBuilder sb =
                new SpannableStringBuilder(mContext.getString(R.string.message_to_label));
            displayName = sb.append(to);
        }
        else
        {
            displayName = Address.toFriendly(fromAddrs, contactsHelper);
        }

        return displayName;
    }

    /**
     * 获取显示名称（通常为发件人）
     * 
     * @param account
     * @param fromAddrs
     * @return 要显示的名称：发件人
     */
    public CharSequence getDisplayName(Account account, Address[] fromAddrs)
    {
        CharSequence displayName =
            Address.toFriendly(fromAddrs,
                ThinkMailSDKManager.showContactName() ? Contacts.getInstance(mContext) : null);
        return displayName;
    }
    
    /**
     * 获取显示名称（显示发件人邮箱）
     * 
     * @param account
     * @param fromAddrs
     * @return 要显示的名称：发件人
     */
    public CharSequence getDisplayNameByEmail(Account account, Address[] fromAddrs)
    {
        // Makes the same contact-helper choice as getDisplayName, but toFriendlyByEmail also
        // receives the account and the context.
        CharSequence displayName =
            Address.toFriendlyByEmail(fromAddrs,
                 ThinkMailSDKManager.showContactName() ? Contacts.getInstance(mContext) : null,account,mContext);
        return displayName;
    }

    /**
     * 判断该封邮件是否是发送给当前帐号
     * 
     * @param account
     * @param toAddrs
     * @return
     */
    public boolean toMe(Account account, Address[] toAddrs)
    {
        // Stops at the first recipient that is one of the account's identities; an empty array
        // returns false.
        boolean isMe = false;
        for (Address address : toAddrs)
        {
            if (account.isAnIdentity(address))
            {
                isMe = true;
                break;
            }
        }
        return isMe;
    }

}
