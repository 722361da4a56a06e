/*
 * Shows one contact's details (name, title, company, phone numbers, address, birthday and email)
 * and lets the user call, text or mail the contact, save it to the device, or toggle its VIP mark.
 * A static launcher puts one identifier into the Intent. onCreate reads it in initData, binds
 * views in initView, then fills the screen through refreshView, which chooses what to draw from
 * the runtime type of the object it receives. Remote lookups and VIP changes go through an
 * IMessagingController; their listener callbacks post back with runOnUiThread before touching
 * views. Each refreshView pass writes the mSave* fields and isLocalVip, and the button handlers
 * read them later.
 */
package com.evledex.thinkmail.ui.contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evledex.thinkmail.lib.EvtLogUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.MessagingListener;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.data.contact.ContactInfoBean;
import com.evledex.thinkmail.lib.data.contact.PersonalContactInfo;
import com.evledex.thinkmail.lib.helper.net.VolleyConnectManager;
import com.evledex.thinkmail.lib.mail.Address;
import com.evledex.thinkmail.lib.mail.contact.LocalContact.entity.LocalContact;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContact;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactUserInfo;
import com.evledex.thinkmail.lib.manager.PersonalContactDBManager;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.messagecompose.MessageCompose;
import com.evledex.thinkmail.ui.util.ContactUtil;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.RoundImageView;
import com.suning.SNEmail.R;

import java.util.ArrayList;

/**
 * Views are bound once by initView, but refreshView may run more than once: first with local data,
 * then with a remote reply. Each branch therefore shows or hides its rows explicitly instead of
 * relying on the layout's initial state.
 */
public class ContactDetailActivity extends ThinkMailBaseActivity {

    /**
     * Intent extra keys. Each launcher below sets exactly one of EXTRA_CONTACT, EXTRA_CONTACT_ID,
     * EXTRA_PERSONAL_CONTACT or EXTRA_ADDRESS, and onCreate picks its data source from whichever
     * one is present.
     */
    private static String EXTRA_CONTACT = "extraContact";
    private static String EXTRA_CONTACT_ID = "extraAccountId";
    private static String EXTRA_ADDRESS = "extraAddress";
    /**
     * Read by initView. On a 139 server the VIP bar starts visible only when this flag is true,
     * and an absent extra counts as false.
     */
    private static String HAS_VIP = "hasVip";
    private static String EXTRA_PERSONAL_CONTACT = "extraPersonalContact";


    /**
     * Round avatar. It shows either the first character of the name over a placeholder drawable,
     * or a downloaded bitmap, which clears that text.
     */
    RoundImageView photo;

    TextView nameTextView;
    TextView positionTextView;
    TextView companyTextView;

    LinearLayout phoneLayout;
    LinearLayout mobilephoneLayout;
    LinearLayout shortphoneLayout;
    LinearLayout telephoneLayout;

    LinearLayout telephoneBtnLayout;
    LinearLayout telephoneHomeBtnLayout;

    LinearLayout addressLayout;
    LinearLayout birthdayLayout;
    LinearLayout mailLayout;
    LinearLayout mailBtnLayout;

    TextView mobilephoneValue;
    TextView shortphoneValue;
    TextView telephoneValue;
    TextView telephoneHomeValue;
    TextView addressValue;
    TextView birthdayValue;
    TextView mailValue;

    /**
     * Tap targets for dialing and texting. Their click listeners are rebound on every refreshView
     * pass, so a tap uses the numbers from the latest pass.
     */
    LinearLayout mobilephoneLayout_call_up;
    LinearLayout mobilephoneLayout_send_message;
    ImageButton mobilephoneToMsgBtn;
    ImageButton shortphoneToMsgBtn;
    ImageButton addressBtn;
    ImageView telephoneBtn;
    ImageView telephoneHomeBtn;

    /**
     * Both bars route their clicks to mOnClickListener. vipBar is the container whose visibility
     * decides whether the VIP action is offered at all.
     */
    TextView saveContactBar;
    TextView setVipBar;
    View vipBar;

    /**
     * Whether the shown contact counts as VIP. refreshView sets it from the account's stored VIP
     * list, and each VIP callback overwrites it with the server's answer. It decides whether a tap
     * on setVipBar cancels or sets.
     */
    private boolean isLocalVip;

    private Context mContext;
    private Account mAccount;
    private MailContact mContact;
    private Address mAddress;
    /**
     * Set only when refreshView receives a ContactInfoBean, i.e. a remote reply. setVip and
     * cancelVip fall back to it when the screen was opened by contact id, so on that path the VIP
     * actions do nothing until the reply has arrived.
     */
    private ContactInfoBean mContactInfoBean;
    /**
     * Email, name and phone of the contact last drawn, handed to ContactUtil.createContact by the
     * save bar. Each branch sets the name to the email when the contact has no name.
     */
    private String mSaveEmail;
    private String mSaveName;
    private String mSavePhone;
    private String mContactId;
    private boolean hasVip;


    /**
     * Id of a locally stored personal contact. onCreate looks it up through
     * PersonalContactDBManager for the current account.
     */
    private String mPersonalContact;

    /**
     * The contact travels as a parcelable extra. The screen always works with the current account
     * from Preferences, not with the Account passed here.
     */
    public static void showContactDetail(Activity context, Account account, MailContact contact, boolean hasVip) {
        Intent intent = new Intent(context, ContactDetailActivity.class);
        intent.putExtra(EXTRA_CONTACT, contact);
        intent.putExtra(HAS_VIP, hasVip);
        context.startActivity(intent);
    }

    /**
     * When the caller's argument is typed as an Activity, Java overload resolution picks this
     * method over the Context version below. The id is then treated as a server contact id and
     * fetched by refreshRemoteDetail.
     */
    public static void showContactDetail(Activity context, Account account, String contactId, boolean hasVip) {
        Intent intent = new Intent(context, ContactDetailActivity.class);
        intent.putExtra(EXTRA_CONTACT_ID, contactId);
        intent.putExtra(HAS_VIP, hasVip);
        context.startActivity(intent);
    }

    /**
     * Chosen only when the caller's argument is a Context not statically typed as an Activity. The
     * id then names a local personal contact that onCreate loads from the database, with no remote
     * fetch.
     */
    public static void showContactDetail(Context context, Account account, String contactId, boolean hasVip) {
        Intent intent = new Intent(context, ContactDetailActivity.class);
        intent.putExtra(EXTRA_PERSONAL_CONTACT, contactId);
        intent.putExtra(HAS_VIP, hasVip);
        context.startActivity(intent);
    }


    /**
     * The Address travels as a Serializable extra and leads to the reduced view that has only the
     * name and email.
     */
    public static void showContactDetail(Context context, Address address) {
        Intent intent = new Intent(context, ContactDetailActivity.class);
        intent.putExtra(EXTRA_ADDRESS, address);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.contact_detail_title));
        setContentView(R.layout.contact_detail);
        mContext = this;
        // initData must run before initView, because initView reads mAccount and hasVip to set the
        // VIP bar. Both must run before refreshView, which writes into the bound views.
        initData();
        initView();
        // Source priority: an Address wins, then a personal contact id. Otherwise the parcelled
        // contact is drawn at once and may be refreshed by a remote fetch. When the screen was
        // opened by id alone, mContact is null and refreshView draws nothing until the reply
        // arrives.
        if (mAddress != null) {
            refreshView(mAddress);
        } else if (mPersonalContact != null) {
            PersonalContactDBManager contactManager = new PersonalContactDBManager(mContext, mAccount);
            // The result is also stored in mContact so that setVip and cancelVip can take its sd
            // and email from there.
            PersonalContactInfo contactInfo = contactManager.getContact(mPersonalContact, mAccount.getEmail());
            mContact = (MailContact) contactInfo;
            refreshView(contactInfo);
        } else {
            refreshView(mContact);
            refreshRemoteDetail();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 刷新远程数据
     */
    private void refreshRemoteDetail(String sd) {
        IMessagingController messagingController = IMessagingControllerFactory.create(mAccount,
                ThinkMailSDKManager.instance.getApplication());
        messagingController.getContactDetail(mAccount, sd, new MessagingListener() {
            @Override
            public void getContactDetailStarted(Account account) {
                super.getContactDetailStarted(account);
            }

            @Override
            public void getContactDetailSuccess(Account account, final Object bean) {
                // The callback may arrive on a worker thread, so the view update is posted to the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshView(bean);
                    }

                });

                super.getContactDetailSuccess(account, bean);
            }

            @Override
            public void getContactDetailFailed(Account account, final Object bean, String reason) {


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception while drawing the failure payload is swallowed, so the
                        // data already on screen stays.
                        try {
                            refreshView(bean);
                        } catch (Exception e) {

                        }
                    }
                });

                super.getContactDetailFailed(account, bean, reason);

            }
        });
    }

    /**
     * 设置Vip
     */
    private void setVip(String sd, String email, String vipFolderId) {
        IMessagingController messagingController = IMessagingControllerFactory.create(mAccount,
                ThinkMailSDKManager.instance.getApplication());
        messagingController.setVip(mAccount, sd, vipFolderId, email, new MessagingListener() {
            @Override
            public void setVipStarted(Account account) {
                super.setVipStarted(account);
            }

            @Override
            public void setVipSuccess(Account account, boolean hasVIP) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // true means the contact is now VIP: show the success toast and switch the
                        // bar to the cancel label.
                        isLocalVip = hasVIP;
                        if (isLocalVip) {
                            UICommon.showShortToast(TipType.info, mContext.getString(R.string.vip_set_success), 0);
                            setVipBar.setText(R.string.cancel_vip);
                        } else {
                            setVipBar.setText(R.string.set_vip);
                        }
                    }
                });
            }


            @Override
            public void setVipFailed(Account account, boolean hasVIP, String reason) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The reported state still decides the label. The failure toast appears
                        // only when the contact is still not VIP.
                        isLocalVip = hasVIP;
                        if (isLocalVip) {
                            setVipBar.setText(R.string.cancel_vip);
                        } else {
                            UICommon.showShortToast(TipType.info, mContext.getString(R.string.vip_set_fail), 0);
                            setVipBar.setText(R.string.set_vip);
                        }
                    }
                });
            }
        });
    }


    /**
     * 取消Vip
     */
    private void cancelVip(String sd, String email) {
        IMessagingController messagingController = IMessagingControllerFactory.create(mAccount,
                ThinkMailSDKManager.instance.getApplication());
        messagingController.removeVip(mAccount, sd, email, new MessagingListener() {
            @Override
            public void removeVipStarted(Account account) {
                // Forwards the removal start through the setVipStarted hook of the base listener.
                super.setVipStarted(account);
            }

            @Override
            public void removeVipSuccess(Account account, boolean hasVIP) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // false is the success case here: toast, then switch the bar back to the
                        // set label.
                        isLocalVip = hasVIP;
                        if (isLocalVip) {
                            setVipBar.setText(R.string.cancel_vip);
                        } else {
                            UICommon.showShortToast(TipType.info, mContext.getString(R.string.vip_cancel_success), 0);
                            setVipBar.setText(R.string.set_vip);
                        }
                    }
                });
            }

            @Override
            public void removeVipFailed(Account account, boolean hasVIP, String reason) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the contact is still VIP, the cancel failed; the toast says so and
                        // the label stays on cancel.
                        isLocalVip = hasVIP;
                        if (isLocalVip) {
                            UICommon.showShortToast(TipType.info, mContext.getString(R.string.vip_cancel_fail), 0);
                            setVipBar.setText(R.string.cancel_vip);
                        } else {
                            setVipBar.setText(R.string.set_vip);
                        }
                    }
                });
            }
        });
    }

    /**
     * Picks the server id for the fetch: a personal contact's sd, an enterprise user's id only
     * when its type is 3, or else the id from the Intent. Other user types and other contact
     * classes trigger no fetch.
     */
    private void refreshRemoteDetail() {
        if (mContact != null) {
            if (mContact instanceof PersonalContactInfo) {
                PersonalContactInfo riBean = (PersonalContactInfo) mContact;
                refreshRemoteDetail(riBean.getSd());
            } else if (mContact instanceof ContactUserInfo) {
                ContactUserInfo user = (ContactUserInfo) mContact;
                if (user.type == 3) {
                    refreshRemoteDetail(user.getId());
                }
            }
        } else if (mContactId != null) {
            refreshRemoteDetail(mContactId);
        }
    }

    /**
     * Uses the same id selection as refreshRemoteDetail and adds the contact's email. The VIP
     * folder id comes from the account's stored settings and is written to the log before the
     * request.
     */
    private void setVip() {
        String vipFolderId = mAccount.getVipFolderIdFor139Server(Preferences.getPreferences(this));
        EvtLogUtil.writeLogToFile(TAG + " setVip", "setVIP", "[VipId]" + vipFolderId);
        if (mContact != null) {
            if (mContact instanceof PersonalContactInfo) {
                PersonalContactInfo riBean = (PersonalContactInfo) mContact;
                setVip(riBean.getSd(), riBean.getY(), vipFolderId);
            } else if (mContact instanceof ContactUserInfo) {
                ContactUserInfo user = (ContactUserInfo) mContact;
                if (user.type == 3) {
                    setVip(user.getId(), user.getEmail(), vipFolderId);
                }
            }
        } else if (mContactId != null && mContactInfoBean != null) {
            setVip(mContactInfoBean.getSd(), mContactInfoBean.getY(), vipFolderId);
        }

    }

    /**
     * Same selection as setVip but without a folder id. The type-3 restriction for enterprise
     * users applies here too.
     */
    private void cancelVip() {
        if (mContact != null) {
            if (mContact instanceof PersonalContactInfo) {
                PersonalContactInfo riBean = (PersonalContactInfo) mContact;
                cancelVip(riBean.getSd(), riBean.getY());
            } else if (mContact instanceof ContactUserInfo) {
                ContactUserInfo user = (ContactUserInfo) mContact;
                if (user.type == 3) {
                    cancelVip(user.getId(), user.getEmail());
                }
            }
        } else if (mContactId != null && mContactInfoBean != null) {
            cancelVip(mContactInfoBean.getSd(), mContactInfoBean.getY());
        }

    }

    /**
     * Hides the view when content is null or empty and shows it otherwise. Callers pass null to
     * hide a row unconditionally.
     */
    private void setVisibility(View visibility, String content) {
        if (TextUtils.isEmpty(content)) {
            visibility.setVisibility(View.GONE);
        } else {
            visibility.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Section variant: stays visible if either value is non-empty. For example, no first value but
     * a non-empty second one still shows the section.
     */
    private void setVisibility(View visibility, String content1, String contetn2) {
        if (TextUtils.isEmpty(content1) && TextUtils.isEmpty(contetn2)) {
            visibility.setVisibility(View.GONE);
        } else {
            visibility.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Draws one of five contact shapes, chosen by instanceof in order. Any other type, including
     * null, changes nothing. Every matching branch also stores the email and name for the save bar
     * and sets the VIP bar's visibility; the branches that show VIP state recompute isLocalVip.
     */
    @SuppressLint("NewApi")
    private void refreshView(Object contact) {
        if (contact instanceof PersonalContactInfo) {
            PersonalContactInfo riBean = (PersonalContactInfo) contact;
            // Email defaults to an empty string and the name to the email, so a contact with only
            // an email still gets a title and an initial.
            mSaveEmail = riBean.getY()==null?"":riBean.getY();
            mSaveName =riBean.getC()==null?mSaveEmail: riBean.getC();
            mSavePhone = riBean.getP();
            // Avatar placeholder: the first character of the name plus one of three drawables
            // picked by email length. For example, length 12 gives 12 % 6 == 0 and user1, length 8
            // gives user2, and length 7 gives user3.
            if (!TextUtils.isEmpty(mSaveEmail) && !TextUtils.isEmpty(mSaveName)) {
                long emailLength = mSaveEmail.length();
                photo.setText(mSaveName.substring(0, 1));
                if (emailLength % 6 == 0) {
                    photo.setImageResource(R.drawable.ic_icon_user1);
                } else if (emailLength % 2 == 0) {
                    photo.setImageResource(R.drawable.ic_icon_user2);
                } else {
                    photo.setImageResource(R.drawable.ic_icon_user3);
                }
            }

            // Requests the photo at 90dp square, converted to pixels, from a fixed image host with
            // the getB8 path appended. Success replaces the initial with the bitmap; an error
            // shows the first placeholder. Exceptions while building the request are ignored.
            try {
                VolleyConnectManager.addRequest(new ImageRequest("http://images.mail.example" + riBean.getB8(),
                        new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap bitmap) {
                                photo.setImageBitmap(bitmap);
                                photo.setText("");
                            }
                        }, UICommon.dip2px(this, 90), UICommon.dip2px(this, 90), null,
                        new Response.CommonListener() {

                            @Override
                            public void onProccessResponse(int currTime) {
                            }

                            @Override
                            public void onProccessPost(int totalTime, int currTime) {
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                photo.setImageResource(R.drawable.ic_icon_user1);
                            }
                        }));
            } catch (Exception e) {
            }

            nameTextView.setText(mSaveName);
            positionTextView.setText(riBean.getC1() == null ? "" : riBean.getC1());
            companyTextView.setText(riBean.getA4() == null ? "" : riBean.getA4());

            setVisibility(nameTextView, mSaveName);
            setVisibility(positionTextView, riBean.getC1());
            setVisibility(companyTextView, riBean.getA4());

            // The phone section stays visible when either getP or getQ is non-empty. Each number
            // row below then hides itself on its own value.
            setVisibility(phoneLayout, riBean.getP(), riBean.getQ());

            setVisibility(mobilephoneLayout, riBean.getP());
            mobilephoneValue.setText(riBean.getP() == null ? "" : riBean.getP());
            actionMsg(mobilephoneToMsgBtn, riBean.getP());
            actionDail(mobilephoneLayout_call_up, riBean.getP());

            setVisibility(shortphoneLayout, riBean.getQ());
            shortphoneValue.setText(riBean.getQ() == null ? "" : riBean.getQ());
            actionMsg(shortphoneToMsgBtn, riBean.getQ());
            actionDail(mobilephoneLayout_send_message, riBean.getQ());

            setVisibility(telephoneLayout, riBean.getR(), riBean.getS());

            setVisibility(telephoneBtnLayout, riBean.getR());
            // The ternary wraps the concatenation, so a null number gives empty text rather than
            // the suffix label alone.
            telephoneValue.setText(riBean.getR() == null ? "" : riBean.getR() + "(商用)");
            setVisibility(telephoneHomeBtnLayout, riBean.getS());
            telephoneHomeValue.setText(riBean.getS() == null ? "" : riBean.getS() + "(家用)");

            actionDail(telephoneBtnLayout, riBean.getR());
            actionDail(telephoneHomeBtnLayout, riBean.getS());

            // The address row appears only when all three parts are non-null. The literal "show"
            // is just a non-empty marker for setVisibility.
            String company_address = "";
            if (riBean.getD0() != null && riBean.getA0() != null && riBean.getA3() != null) {
                company_address = "show";
            }

            setVisibility(addressLayout, company_address);
            addressValue.setText(riBean.getD0() + riBean.getA0() + riBean.getA3());
            // Passing null always hides the address button in this branch.
            setVisibility(addressBtn, null);

            setVisibility(birthdayLayout, riBean.getO());
            birthdayValue.setText(riBean.getO() == null ? "" : riBean.getO());

            setVisibility(mailLayout, mSaveEmail);
            mailValue.setText(mSaveEmail);
            actionEmail(mailBtnLayout, mSaveEmail);

            // VIP state is read locally by matching the contact's email against the account's
            // stored VIP list. The bar itself is offered only on a 139 server.
            ArrayList<String> vipFolders = mAccount.getVipContacts(Preferences.getPreferences(this));
            if (vipFolders.contains(riBean.getY())) {
                isLocalVip = true;
                setVipBar.setText(R.string.cancel_vip);
            } else {
                isLocalVip = false;
                setVipBar.setText(R.string.set_vip);
            }

            if (LibCommon.is139Server(mAccount)) {
                vipBar.setVisibility(View.VISIBLE);
            } else {
                vipBar.setVisibility(View.GONE);
            }

        } else if (contact instanceof ContactUserInfo) {

            // Enterprise directory user: no photo request and no company or birthday. The VIP bar
            // is always hidden in this branch, whatever the VIP state.
            ContactUserInfo riBean = (ContactUserInfo) contact;
            mSaveEmail = riBean.getEmail()==null?"":riBean.getEmail();
            mSaveName = riBean.getFirstName()==null?mSaveEmail:riBean.getFirstName();
            if (!TextUtils.isEmpty(mSaveEmail) && !TextUtils.isEmpty(mSaveName)) {
                long emailLength = mSaveEmail.length();
                photo.setText(mSaveName.substring(0, 1));
                if (emailLength % 6 == 0) {
                    photo.setImageResource(R.drawable.ic_icon_user1);
                } else if (emailLength % 2 == 0) {
                    photo.setImageResource(R.drawable.ic_icon_user2);
                } else {
                    photo.setImageResource(R.drawable.ic_icon_user3);
                }
            }

            nameTextView.setText(mSaveName);
            positionTextView.setText(riBean.getPosition() == null ? "" : riBean.getPosition());
            companyTextView.setText("");

            setVisibility(nameTextView, mSaveName);
            setVisibility(positionTextView, riBean.getPosition());
            setVisibility(companyTextView, null);

            String homePh = null;
            String shortPh = null;
            String mobilePh = null;
            // The telephone string is read as three ';'-separated "label:value" parts in home,
            // short, mobile order. Splitting with a limit of 2 keeps later colons in the value, so
            // "h:010-1;s:66;m:138" gives 010-1, 66 and 138. An exception stops parsing where it
            // happens, and any number not yet assigned stays null.
            try {
                String telephone = riBean.getTelephone();
                String[] phone = telephone.split(";");
                String[] homePhone = phone[0].split(":", 2);
                String[] shortPhone = phone[1].split(":", 2);
                String[] mobilePhone = phone[2].split(":", 2);
                homePh = homePhone[1];
                shortPh = shortPhone[1];
                mobilePh = mobilePhone[1];
            } catch (Exception e) {
            }

            final String homePhone = homePh;
            final String shortPhone = shortPh;
            final String mobilePhone = mobilePh;

            setVisibility(phoneLayout, mobilePhone, shortPhone);

            setVisibility(mobilephoneLayout, mobilePhone);
            mobilephoneValue.setText(mobilePhone == null ? "" : mobilePhone);
            actionMsg(mobilephoneToMsgBtn, mobilePhone);
            actionDail(mobilephoneLayout_call_up, mobilePhone);

            setVisibility(shortphoneLayout, shortPhone);
            shortphoneValue.setText(shortPhone == null ? "" : shortPhone);
            actionMsg(shortphoneToMsgBtn, shortPhone);
            actionDail(mobilephoneLayout_send_message, shortPhone);

            // Only the home number has a fixed-line row here. The second fixed-line row is hidden
            // by passing an empty string.
            setVisibility(telephoneLayout, homePhone);
            telephoneValue.setText(homePhone == null ? "" : homePhone);
            actionDail(telephoneBtnLayout, homePhone);

            setVisibility(telephoneBtnLayout, homePhone);
            setVisibility(telephoneHomeBtnLayout, "");

            setVisibility(addressLayout, riBean.getAddress());
            addressValue.setText(riBean.getAddress() == null ? "" : riBean.getAddress());

            setVisibility(birthdayLayout, null);
            birthdayValue.setText("");

            setVisibility(mailLayout, mSaveEmail);
            mailValue.setText(mSaveEmail);
            actionEmail(mailBtnLayout, mSaveEmail);

            ArrayList<String> vipFolders = mAccount.getVipContacts(Preferences.getPreferences(this));
            if (vipFolders.contains(riBean.getEmail())) {
                isLocalVip = true;
                setVipBar.setText(R.string.cancel_vip);
            } else {
                isLocalVip = false;
                setVipBar.setText(R.string.set_vip);
            }

            mSavePhone = mobilePhone;
            vipBar.setVisibility(View.GONE);
        } else if (contact instanceof ContactInfoBean) {
            ContactInfoBean riBean = (ContactInfoBean) contact;
            mContactInfoBean = riBean;
            mSaveEmail = riBean.getY()==null?"":riBean.getY();
            mSaveName =riBean.getC()==null?mSaveEmail: riBean.getC();
            // Unlike the personal-contact branch, a missing phone becomes an empty string rather
            // than null.
            mSavePhone = riBean.getP()==null?"":riBean.getP();
            try {
                VolleyConnectManager.addRequest(new ImageRequest("http://images.mail.example" + riBean.getB8(),
                        new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap bitmap) {
                                photo.setImageBitmap(bitmap);
                                photo.setText("");
                            }
                        }, UICommon.dip2px(this, 90), UICommon.dip2px(this, 90), null,
                        new Response.CommonListener() {

                            @Override
                            public void onProccessResponse(int currTime) {
                            }

                            @Override
                            public void onProccessPost(int totalTime, int currTime) {
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                photo.setImageResource(R.drawable.ic_icon_user1);
                            }
                        }));
            } catch (Exception e) {
            }


            nameTextView.setText(mSaveName);
            positionTextView.setText(riBean.getC1() == null ? "" : riBean.getC1());
            companyTextView.setText(riBean.getA4() == null ? "" : riBean.getA4());

            setVisibility(nameTextView, mSaveName);
            setVisibility(positionTextView, riBean.getC1());
            setVisibility(companyTextView, riBean.getA4());

            setVisibility(phoneLayout, riBean.getP(), riBean.getQ());

            setVisibility(mobilephoneLayout, riBean.getP());
            mobilephoneValue.setText(riBean.getP() == null ? "" : riBean.getP());
            actionMsg(mobilephoneToMsgBtn, riBean.getP());
            actionDail(mobilephoneLayout_call_up, riBean.getP());

            setVisibility(shortphoneLayout, riBean.getQ());
            shortphoneValue.setText(riBean.getQ() == null ? "" : riBean.getQ());
            actionMsg(shortphoneToMsgBtn, riBean.getQ());
            actionDail(mobilephoneLayout_send_message, riBean.getQ());

            setVisibility(telephoneLayout, riBean.getR(), riBean.getS());

            setVisibility(telephoneBtnLayout, riBean.getR());
            // These labels carry a leading space, unlike the personal-contact branch.
            telephoneValue.setText(riBean.getR() == null ? "" : riBean.getR() + " (商用)");
            setVisibility(telephoneHomeBtnLayout, riBean.getS());
            telephoneHomeValue.setText(riBean.getS() == null ? "" : riBean.getS() + " (家用)");

            actionDail(telephoneBtnLayout, riBean.getR());
            actionDail(telephoneHomeBtnLayout, riBean.getS());

            String company_address = "";
            if (riBean.getD0() != null && riBean.getA0() != null && riBean.getA3() != null) {
                company_address = "show";
            }

            setVisibility(addressLayout, company_address);
            addressValue.setText(riBean.getD0() + riBean.getA0() + riBean.getA3());

            setVisibility(birthdayLayout, riBean.getO());
            birthdayValue.setText(riBean.getO() == null ? "" : riBean.getO());

            setVisibility(mailLayout, mSaveEmail);
            mailValue.setText(mSaveEmail);
            actionEmail(mailBtnLayout, mSaveEmail);

            ArrayList<String> vipFolders = mAccount.getVipContacts(Preferences.getPreferences(this));
            if (vipFolders.contains(riBean.getY())) {
                isLocalVip = true;
                setVipBar.setText(R.string.cancel_vip);
            } else {
                isLocalVip = false;
                setVipBar.setText(R.string.set_vip);
            }


            if (LibCommon.is139Server(mAccount)) {
                vipBar.setVisibility(View.VISIBLE);
            } else {
                vipBar.setVisibility(View.GONE);
            }
        } else if (contact instanceof Address) {

            Address riBean = (Address) contact;
            mSaveEmail = riBean.getAddress()==null?"":riBean.getAddress();
            mSaveName = riBean.getPersonal()==null?mSaveEmail:riBean.getPersonal();
            mSavePhone = "";
            if (!TextUtils.isEmpty(mSaveEmail) && !TextUtils.isEmpty(mSaveName)) {
                long emailLength = mSaveEmail.length();
                photo.setText(mSaveName.substring(0, 1));
                if (emailLength % 6 == 0) {
                    photo.setImageResource(R.drawable.ic_icon_user1);
                } else if (emailLength % 2 == 0) {
                    photo.setImageResource(R.drawable.ic_icon_user2);
                } else {
                    photo.setImageResource(R.drawable.ic_icon_user3);
                }
            }

            nameTextView.setText(mSaveName);

            setVisibility(positionTextView, null);
            setVisibility(companyTextView, null);

            setVisibility(phoneLayout, null);

            setVisibility(mobilephoneLayout, null);

            setVisibility(shortphoneLayout, null);

            setVisibility(telephoneLayout, null);

            setVisibility(addressLayout, null);

            setVisibility(birthdayLayout, null);

            setVisibility(mailLayout, mSaveEmail);
            mailValue.setText(mSaveEmail);
            actionEmail(mailBtnLayout, mSaveEmail);

            vipBar.setVisibility(View.GONE);
        } else if (contact instanceof LocalContact) {
            // The phone arrives as a bracketed, comma-separated list. Brackets are stripped and
            // only the first entry is kept, e.g. "[138,139]" becomes "138"; a single entry is used
            // as is.
            LocalContact riBean = (LocalContact) contact;
            mSaveEmail = riBean.getAddress()==null?"":riBean.getAddress();
            mSaveName  =riBean.getName()==null?mSaveEmail:riBean.getName();
            String phone = riBean.getPhone().replace("[", "").replace("]", "");
            if (!TextUtils.isEmpty(phone)) {
                String[] strs = phone.split(",");
                if (strs.length > 1) {
                    phone = strs[0];
                }
            }

            if (!TextUtils.isEmpty(mSaveEmail) && !TextUtils.isEmpty(mSaveName)) {
                long emailLength = mSaveEmail.length();
                photo.setText(mSaveName.substring(0, 1));
                if (emailLength % 6 == 0) {
                    photo.setImageResource(R.drawable.ic_icon_user1);
                } else if (emailLength % 2 == 0) {
                    photo.setImageResource(R.drawable.ic_icon_user2);
                } else {
                    photo.setImageResource(R.drawable.ic_icon_user3);
                }
            }

            nameTextView.setText(mSaveName);

            setVisibility(positionTextView, null);
            setVisibility(companyTextView, null);

            setVisibility(phoneLayout, phone);

            setVisibility(mobilephoneLayout, phone);
            mobilephoneValue.setText(phone == null ? "" : phone);
            actionMsg(mobilephoneToMsgBtn, phone);
            actionDail(mobilephoneLayout_call_up, phone);

            setVisibility(shortphoneLayout, null);

            setVisibility(telephoneLayout, null);

            setVisibility(addressLayout, null);

            setVisibility(birthdayLayout, null);

            setVisibility(mailLayout, mSaveEmail);
            mailValue.setText(mSaveEmail);
            actionEmail(mailBtnLayout, mSaveEmail);

            mSavePhone = phone;
            vipBar.setVisibility(View.GONE);
        }

    }

    /**
     * The value is captured when the listener is bound. Rebinding on the next refresh replaces the
     * old listener, so a tap always uses the latest email.
     */
    private void actionEmail(LinearLayout button, final String email) {

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startEmail(email);
            }
        });
    }

    private void actionDail(View button, final String phone) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDail(phone);
            }
        });
    }

    private void actionMsg(ImageButton button, final String phone) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMsg(phone);
            }
        });
    }

    /**
     * Empty numbers are ignored. ACTION_CALL dials directly and needs the CALL_PHONE permission;
     * any failure to start it is only logged.
     */
    private void startDail(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            try {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                startActivity(intent);
            } catch (Exception e) {
                LogUtil.e(e.getMessage());
            }
        }
    }

    /**
     * Opens an SMS composer addressed to the number through an smsto: URI. A failure to start it
     * is logged and otherwise ignored.
     */
    private void startMsg(String phone) {

        if (!TextUtils.isEmpty(phone)) {
            try {
                Uri uri = Uri.parse("smsto:" + phone);
                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                startActivity(it);
            } catch (Exception e) {
                LogUtil.e(e.getMessage());
            }
        }
    }

    /**
     * Opens the app's compose screen with the address prefilled. Empty addresses do nothing.
     */
    private void startEmail(String email) {
        if (!TextUtils.isEmpty(email)) {
            try {
                MessageCompose.actionCompose(this, email);
            } catch (Exception e) {
                LogUtil.e(e.getMessage());
            }
        }
    }

    /**
     * Shared handler for both bars. The VIP bar cancels or sets depending on isLocalVip. The save
     * bar requires both a non-empty name and email and shows a warning toast otherwise.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.setVipBar:
                    if (isLocalVip) {
                        cancelVip();
                    } else {
                        setVip();
                    }
                    break;
                case R.id.saveContactBar:
                    if (!TextUtils.isEmpty(mSaveEmail) && !TextUtils.isEmpty(mSaveName)) {
                        ContactUtil.createContact(ContactDetailActivity.this, mSaveEmail, mSaveName, mSavePhone);
                    } else {
                        UICommon.showShortToast(TipType.warn, "姓名或邮箱地址不能为空！", 0);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Every extra is optional: absent ones leave their field null, or false for hasVip. The
     * account is always the current account from Preferences.
     */
    private void initData() {
        mAddress = (Address) getIntent().getSerializableExtra(EXTRA_ADDRESS);
        mContact = getIntent().getParcelableExtra(EXTRA_CONTACT);
        hasVip = getIntent().getBooleanExtra(HAS_VIP, false);
        mAccount = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).getCurrentAccount();
        mContactId = getIntent().getStringExtra(EXTRA_CONTACT_ID);
        mPersonalContact = getIntent().getStringExtra(EXTRA_PERSONAL_CONTACT);
    }

    /**
     * Binds views by id and attaches the shared click handler to the two bars. Each cast must
     * match the view type in the layout, or it throws at startup.
     */
    private void initView() {
        photo = (RoundImageView) findViewById(R.id.photo);
        nameTextView = (TextView) findViewById(R.id.nameTextView);
        positionTextView = (TextView) findViewById(R.id.positionTextView);
        companyTextView = (TextView) findViewById(R.id.companyTextView);
        phoneLayout = (LinearLayout) findViewById(R.id.phoneLayout);
        mobilephoneLayout = (LinearLayout) findViewById(R.id.mobilephoneLayout);
        mobilephoneLayout_call_up = (LinearLayout) findViewById(R.id.mobilephoneLayout_call_up);
        mobilephoneLayout_send_message = (LinearLayout) findViewById(R.id.mobilephoneLayout_send_message);
        mobilephoneValue = (TextView) findViewById(R.id.mobilephoneValue);
        mobilephoneToMsgBtn = (ImageButton) findViewById(R.id.mobilephoneToMsgBtn);
        shortphoneLayout = (LinearLayout) findViewById(R.id.shortphoneLayout);
        shortphoneValue = (TextView) findViewById(R.id.shortphoneValue);
        shortphoneToMsgBtn = (ImageButton) findViewById(R.id.shortphoneToMsgBtn);
        telephoneLayout = (LinearLayout) findViewById(R.id.telephoneLayout);

        telephoneBtnLayout = (LinearLayout) findViewById(R.id.telephoneBtnLayout);
        telephoneHomeBtnLayout = (LinearLayout) findViewById(R.id.telephoneHomeBtnLayout);
        telephoneValue = (TextView) findViewById(R.id.telephoneValue);
        telephoneHomeValue = (TextView) findViewById(R.id.telephoneHomeValue);
        telephoneBtn = (ImageView) findViewById(R.id.telephoneBtn);
        telephoneHomeBtn = (ImageView) findViewById(R.id.telephoneHomeBtn);

        addressLayout = (LinearLayout) findViewById(R.id.addressLayout);
        addressValue = (TextView) findViewById(R.id.addressValue);
        addressBtn = (ImageButton) findViewById(R.id.addressBtn);
        birthdayLayout = (LinearLayout) findViewById(R.id.birthdayLayout);
        birthdayValue = (TextView) findViewById(R.id.birthdayValue);

        mailLayout = (LinearLayout) findViewById(R.id.mailLayout);
        mailValue = (TextView) findViewById(R.id.mailValue);
        mailBtnLayout = (LinearLayout) findViewById(R.id.email_btn_layout);

        saveContactBar = (TextView) findViewById(R.id.saveContactBar);
        setVipBar = (TextView) findViewById(R.id.setVipBar);
        vipBar = findViewById(R.id.vipBar);


        setVipBar.setOnClickListener(mOnClickListener);
        saveContactBar.setOnClickListener(mOnClickListener);

        // Initial VIP bar state: visible only for a 139 server and when the caller passed hasVip.
        // refreshView later re-shows it on a 139 server for personal and remote contacts
        // regardless of hasVip, and hides it for the other shapes.
        if (LibCommon.is139Server(mAccount)) {
            if (hasVip) {
                vipBar.setVisibility(View.VISIBLE);
            } else {
                vipBar.setVisibility(View.GONE);
            }
        } else {
            vipBar.setVisibility(View.GONE);
        }
    }
}
