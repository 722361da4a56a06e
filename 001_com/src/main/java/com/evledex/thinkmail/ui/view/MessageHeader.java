/*
 * Shows the sender, the To and Cc recipients, the sent time and the attachment list at the top of
 * an opened message, and saves every address it shows to the address and domain stores. Either
 * populate(Message, Account) or populateHeader(MessageReference, Account) fills the view, and both
 * must run after onFinishInflate has bound the child views. Both decode the addresses, format the
 * date, build the recipient rows through buildAddressView, set the sender name, and hand
 * contact-revised copies of the addresses to a background SaveDbTask. Clicks on the address
 * entries either open a contact's detail screen or switch between the one-line and full recipient
 * lists. A separate pair of flags controls whether the attachment list is shown at all and whether
 * it shows every attachment or only the first two.
 */
package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.FragmentActivity;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.FontSizes;
import com.evledex.thinkmail.lib.MessageReference;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.data.contact.PersonalContactInfo;
import com.evledex.thinkmail.lib.helper.Contacts;
import com.evledex.thinkmail.lib.mail.Address;
import com.evledex.thinkmail.lib.mail.Flag;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.contact.LocalContact.logic.LocalContactNameReplace;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContact;
import com.evledex.thinkmail.lib.mail.internet.MimeUtility;
import com.evledex.thinkmail.lib.manager.PersonalContactDBManager;
import com.evledex.thinkmail.lib.misc.ContactPictureLoader;
import com.evledex.thinkmail.lib.provider.AddressManager;
import com.evledex.thinkmail.lib.provider.DomainInfoCache;
import com.evledex.thinkmail.ui.MessageHeadFragment;
import com.evledex.thinkmail.ui.contact.ContactDetailActivity;
import com.evledex.thinkmail.ui.util.MessageDisplayHelper;
import com.suning.SNEmail.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class MessageHeader extends LinearLayout implements View.OnClickListener{



	public static String TAG = "MessageHeader";

    private TextView mFromView;
    private LayoutInflater mInflater;
    private ImageButton mReplyBtn, mReplyAllBtn, mMoreBtn;
    private Contacts mContacts;
    private View mAttachmentViewContainer;
    private WebView messageWebView;

    private RoundImageView rImageView;

    private FlowLayout singleFlowLayout,toFlowLayout,ccFlowLayout;
    private TextView timerTxt,nameText;
    private TextView mTimeTextView;

    private Account mAccount;

    private ContactPictureLoader mContactsPictureLoader;
    private View mAttachmentLine;

    /**
     * The current message.
     */
    private Message mMessage;


    /**
     * The font sizes in the messageview
     */
    private FontSizes mFontSizes = ThinkMailSDKManager.getFontSizes();

    private SavedState mSavedState;
    private MessageDisplayHelper mMessageHelper;
    private Context mContext;

    private AttachmentContainer mAttachmentView;

    /** The senders, recipients and copies shown, for the dialog that lists them. */
    private Address[][] mHeadAddresses = new Address[3][0];

    private View containerView2;

    private View mBottomAttachOpenBar;

    private ImageView mBottomAttachOpenBarImg;
    private TextView mBottomAttachOpenBarCount, mBottomAttachOpenBarTitle;


    /**
     * Keeps the context that later builds the inflater, the contact database managers and the
     * display helper, and fetches the shared Contacts instance used when revising addresses.
     */
    public MessageHeader (Context context, AttributeSet attrs) {
        super(context,attrs);
        mContext = context;
        mContacts = Contacts.getInstance(mContext);
    }

    private TextView tv_hide;

    public RoundImageView getrImageView() {
		return rImageView;
	}

	public void setrImageView(RoundImageView rImageView) {
		this.rImageView = rImageView;
	}

    /**
     * Whether the attachment list is shown at all; switchAttachment flips it and
     * refreshAttachmentBg applies it.
     */
    boolean isShowAttachment = true;
    /**
     * Whether a list of more than two attachments is shown in full (true) or cut to its first two
     * (false); refreshAttachmentBg resets it to false each time the list is shown.
     */
    boolean isShowAllAttachment = false;

    /** The screen the header is in, under the theme wrappers of its inflater. */
    private FragmentActivity activity() {
        // Walks down the chain of wrapped contexts until it finds the FragmentActivity; the header
        // must sit inside one, or the cast at the end throws ClassCastException.
        Context context = mContext;
        while (!(context instanceof FragmentActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (FragmentActivity) context;
    }

    /*******显示Addess*******/
    public void buildAddressView( ArrayList<Address> tolist, ArrayList<Address> cclist){
        // Clearing all three rows first keeps repeated populate calls from piling up entries.
        singleFlowLayout.removeAllViews();
        toFlowLayout.removeAllViews();
        ccFlowLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        PersonalContactDBManager personalContactDBManager = new PersonalContactDBManager(mContext,mAccount);
        // The one-line row and the full To row are built only when there is at least one To
        // address, so a message with only Cc recipients leaves the one-line row empty.
        if(tolist.size()!=0){
            LinearLayout addressItemContainer  = (LinearLayout)inflater.inflate(R.layout.addtv_item, null, false);
            addressItemContainer.setBackgroundColor(getResources().getColor(R.color.transparent));
            TextView addressTextView = (TextView)addressItemContainer.findViewById(R.id.addressTextView);
            addressTextView.setText("to");
            addressTextView.setTextColor(getResources().getColor(R.color.text_hint_color));
            ImageView img = (ImageView) addressItemContainer.findViewById(R.id.img);
            img.setVisibility(View.GONE);
            // One-line row layout: index 0 is the plain "to" label, index 1 the first To recipient
            // and index 2 the optional count entry.
            singleFlowLayout.addView(addressItemContainer,0);

            LinearLayout addressItemContainer1  = (LinearLayout)inflater.inflate(R.layout.addtv_item, null, false);
            TextView addressTextView1 = (TextView)addressItemContainer1.findViewById(R.id.addressTextView);
            // A personal contact's name replaces the header name only on 139 servers. When the
            // address has no personal part, the entry shows the email address instead.
            String firstpeopelname = tolist.get(0).getPersonal();
            if (null != firstpeopelname) {
                String email = tolist.get(0).getAddress();
                if (email != null && LibCommon.is139Server(mAccount)) {
                    PersonalContactInfo  user = personalContactDBManager.getContactByEmail(email, mAccount.getEmail());
                    if (user != null && user.getName() != null) {
                        firstpeopelname = user.getName();
                    }
                }
                // When the personal part is null, setText is skipped and the entry keeps the text
                // its layout was inflated with.
                addressTextView1.setText(firstpeopelname.isEmpty() ? tolist.get(0).getAddress() : firstpeopelname);
            }
            ImageView view = (ImageView) addressItemContainer1.findViewById(R.id.img);
            // The Address in the tag is what onClickListener uses to look up and open the contact.
            addressTextView1.setTag(tolist.get(0));
            addressTextView1.setOnClickListener(onClickListener);
            singleFlowLayout.addView(addressItemContainer1,1);

            // Both branches below give the same total, so the count shows everyone but the first;
            // for example 3 To and 2 Cc addresses give people 5 and the entry reads "及其他4人...".
            if(tolist.size()+cclist.size()>1){
                LinearLayout addressItemContainer2  = (LinearLayout)inflater.inflate(R.layout.addtv_item, null, false);
                TextView addressTextView2 = (TextView)addressItemContainer2.findViewById(R.id.addressTextView);
                int people;
                if (cclist.size() > 0) {
                    people = tolist.size() + cclist.size();
                } else {
                    people = tolist.size();
                }
                addressTextView2.setText("及其他" + String.valueOf(people - 1) + "人...");
                ImageView img2 = (ImageView) addressItemContainer2.findViewById(R.id.img);
                img2.setVisibility(View.GONE);
                // A null tag marks this as the expander entry: onClickListener then shows the full
                // To and Cc rows instead of opening a contact.
                addressTextView2.setTag(null);
                addressTextView2.setOnClickListener(onClickListener);
                singleFlowLayout.addView(addressItemContainer2,2);
            }


            // The full To row gets its label at index 0 and one entry per recipient at index i+1,
            // each with its own database lookup for a personal-contact name.
            LinearLayout addressItemContainer2  = (LinearLayout)inflater.inflate(R.layout.addtv_item, null, false);
            addressItemContainer2.setBackgroundColor(getResources().getColor(R.color.transparent));
            TextView addressTextView2 = (TextView)addressItemContainer2.findViewById(R.id.addressTextView);
            addressTextView2.setText("收件人：");
            addressTextView2.setTextColor(getResources().getColor(R.color.text_normal_color));
            ImageView img2 = (ImageView) addressItemContainer2.findViewById(R.id.img);
            img2.setVisibility(View.GONE);
            toFlowLayout.addView(addressItemContainer2,0);
            for (int i = 0; i < tolist.size(); i++) {
                LinearLayout addressItemContainer3  = (LinearLayout)inflater.inflate(R.layout.addtv_item, null, false);
                TextView addressTextView3 = (TextView)addressItemContainer3.findViewById(R.id.addressTextView);
                ImageView view1 = (ImageView) addressItemContainer3.findViewById(R.id.img);
                String name = tolist.get(i).getPersonal();
                if (null != name) {
                    String email = tolist.get(i).getAddress();
                    if (email != null && LibCommon.is139Server(mAccount)) {
                        PersonalContactInfo  user = personalContactDBManager.getContactByEmail(email, mAccount.getEmail());
                        if (user != null && user.getName() != null) {
                            name = user.getName();
                        }
                    }
                    addressTextView3.setText(name.isEmpty() ? tolist.get(i).getAddress() : name);
                }
                addressTextView3.setTag(tolist.get(i));
                addressTextView3.setOnClickListener(onClickListener);
                toFlowLayout.addView(addressItemContainer3,i+1);
            }
        }

        // The Cc row is built the same way as the full To row, with its own label at index 0.
        if(cclist.size()!=0){
            LinearLayout addressItemContainer  = (LinearLayout)inflater.inflate(R.layout.addtv_item, null, false);
            addressItemContainer.setBackgroundColor(getResources().getColor(R.color.transparent));
            TextView addressTextView = (TextView)addressItemContainer.findViewById(R.id.addressTextView);
            addressTextView.setText("抄送：");
            addressTextView.setTextColor(getResources().getColor(R.color.text_normal_color));
            ImageView img = (ImageView) addressItemContainer.findViewById(R.id.img);
            img.setVisibility(View.GONE);
            ccFlowLayout.addView(addressItemContainer,0);
            for (int i = 0; i < cclist.size(); i++) {
                LinearLayout addressItemContainer1  = (LinearLayout)inflater.inflate(R.layout.addtv_item, null, false);
                TextView addressTextView1 = (TextView)addressItemContainer1.findViewById(R.id.addressTextView);
                ImageView view = (ImageView) addressItemContainer1.findViewById(R.id.img);
                String name = cclist.get(i).getPersonal();
                if (null != name) {
                    String email = cclist.get(i).getAddress();
                    if (email != null && LibCommon.is139Server(mAccount)) {
                        PersonalContactInfo  user = personalContactDBManager.getContactByEmail(email, mAccount.getEmail());
                        if (user != null && user.getName() != null) {
                            name = user.getName();
                        }
                    }
                    addressTextView1.setText(name.isEmpty() ? cclist.get(i).getAddress() : name);
                }
                addressTextView1.setTag(cclist.get(i));
                addressTextView1.setOnClickListener(onClickListener);
                ccFlowLayout.addView(addressItemContainer1,i+1);
            }
        }
    }

    /**
     * Shared by every recipient entry: a null tag expands the full lists and shows tv_hide; an
     * Address tag opens that address's contact, as a personal contact by its getSd value when the
     * database has one, otherwise from the Address itself. An address whose email is null does
     * nothing.
     */
    View.OnClickListener onClickListener  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getTag()==null){
                toFlowLayout.setVisibility(View.VISIBLE);
                ccFlowLayout.setVisibility(View.VISIBLE);
                singleFlowLayout.setVisibility(View.GONE);
                tv_hide.setVisibility(View.VISIBLE);
            } else{
                Address addres = (Address) v.getTag();
                String email = addres.getAddress();
                if (email != null) {
                    PersonalContactDBManager personalContactDBManager = new PersonalContactDBManager(mContext, mAccount);
                    PersonalContactInfo user = personalContactDBManager.getContactByEmail(email, mAccount.getEmail());
                    if (user != null) {
                        ContactDetailActivity.showContactDetail(mContext, mAccount, user.getSd(), true);
                    } else {
                        ContactDetailActivity.showContactDetail(mContext, addres);
                    }
                }
            }
        }
    };


    /**
     * Serves the sender view and tv_hide. The sender branch opens a contact just as
     * onClickListener does, and tv_hide reverses the expand by showing the one-line row again and
     * hiding the full rows and itself.
     */
    View.OnClickListener addressOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fromTextView:
                    if(v.getTag()!=null){
                        Address address = (Address) v.getTag();
                        String emailAddress = address.getAddress();

                        if (emailAddress != null) {
                            PersonalContactDBManager personalContactDBManager = new PersonalContactDBManager(mContext, mAccount);
                            PersonalContactInfo user = personalContactDBManager.getContactByEmail(emailAddress, mAccount.getEmail());
                            if (user != null) {
                                ContactDetailActivity.showContactDetail(mContext, mAccount, user.getSd(), true);
                            } else {
                                ContactDetailActivity.showContactDetail(mContext, address);
                            }
                        }
                    }
                    break;
                case R.id.tv_hide:
                    singleFlowLayout.setVisibility(View.VISIBLE);
                    toFlowLayout.setVisibility(View.GONE);
                    ccFlowLayout.setVisibility(View.GONE);
                    tv_hide.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Gives callers the containerView2 area so they can attach their own handling.
     */
    public View getClickView() {
		return containerView2;
	}

	public ImageButton getmReplyBtn() {
		return mReplyBtn;
	}

	public ImageButton getmReplyAllBtn() {
		return mReplyAllBtn;
	}

	public ImageButton getmMoreBtn() {
		return mMoreBtn;
	}

	public TextView getTimerTxt() {
		return timerTxt;
	}

	public TextView getNameText() {
		return nameText;
	}

	public void setNameText(TextView nameText) {
		this.nameText = nameText;
	}

	@Override
    protected void onFinishInflate () {
        // Every view lookup here needs the inflated children, so the populate methods and the
        // attachment methods must not run before this.
        mInflater = LayoutInflater.from(mContext);
        containerView2 = this.findViewById(R.id.containerView2);
        mFromView = (TextView)findViewById(R.id.fromTextView);
        mReplyBtn = (ImageButton)this.findViewById(R.id.replyBtn);
        mReplyAllBtn = (ImageButton)this.findViewById(R.id.replyAllBtn);
        mMoreBtn = (ImageButton)this.findViewById(R.id.moreBtn);

        rImageView = (RoundImageView)this.findViewById(R.id.user_icon);
        nameText=(TextView)this.findViewById(R.id.name_text);

        mBottomAttachOpenBar = findViewById(R.id.bottomAttachOpenBar);
        mBottomAttachOpenBarImg = (ImageView)findViewById(R.id.bottomAttachOpenBarImg);
        mBottomAttachOpenBarTitle = (TextView)findViewById(R.id.bottomAttachOpenBarTitle);
        mBottomAttachOpenBarCount = (TextView)findViewById(R.id.bottomAttachOpenBarCount);


        singleFlowLayout = (FlowLayout)findViewById(R.id.singleValueTextView);

        toFlowLayout = (FlowLayout)findViewById(R.id.toValueTextView);
        ccFlowLayout = (FlowLayout)findViewById(R.id.cCValueTextView);

        mAttachmentView = (AttachmentContainer)findViewById(R.id.attachmentView);
        mAttachmentViewContainer = findViewById(R.id.attachmentViewContaciner);
        mAttachmentLine = findViewById(R.id.attachmentLine);
        mTimeTextView = (TextView)findViewById(R.id.timeTextView);
        // The time opens the dialog with every sender and recipient.
        mTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the three unfiltered address arrays, each packed to a string, together
                // with the time exactly as shown, so the dialog shows the same date text.
                MessageHeadFragment.newInstance(Address.pack(mHeadAddresses[0]), Address.pack(mHeadAddresses[1]),
                        Address.pack(mHeadAddresses[2]), mTimeTextView.getText().toString())
                        .show(activity().getSupportFragmentManager(), "head");
            }
        });

        tv_hide = (TextView)findViewById(R.id.tv_hide);


        mMessageHelper = MessageDisplayHelper.getInstance(mContext);

        // Each attachment added to the container re-runs refreshAttachmentShowAll, so the open bar
        // and its count follow the list as it grows.
        mAttachmentView.setOnAddAttachmentForThreadListener(new AttachmentContainer.OnAddAttachmentForThreadListener() {
            public void onAddAttachment() {
                refreshAttachmentShowAll();
            }
        });
        mAttachmentView.setVisibility(View.GONE);
        mBottomAttachOpenBar.setOnClickListener(this);
        // The attachment area starts hidden with the divider line shown, until a caller calls
        // showAttachmentBtn(true).
        showAttachmentBtn(false);

        mFromView.setOnClickListener(addressOnClickListener);
        tv_hide.setOnClickListener(addressOnClickListener);
    }

    /**
     * Sets whether attachments are shown and applies it at once; showing them also collapses them
     * back to the first two.
     */
    public void showAttachment(boolean isShow){
        isShowAttachment = isShow;
        refreshAttachmentBg();
    }

    private void switchAttachmentShowAll(){
        this.isShowAllAttachment = !isShowAllAttachment;
        refreshAttachmentShowAll();
    }

    private void refreshAttachmentShowAll(){
        // The open bar only appears once there are more than two attachments. With 5 children, the
        // collapsed state hides indexes 2 to 4 and the count reads "3"; the expanded state shows
        // all five and clears the count.
        if (mAttachmentView.getChildCount() > 2){
            mBottomAttachOpenBar.setVisibility(View.VISIBLE);
            if (isShowAllAttachment){
                //全部显示
                for (int i = 0; i < mAttachmentView.getChildCount(); i++) {
                    mAttachmentView.getChildAt(i).setVisibility(View.VISIBLE);
                }
                mAttachmentView.setVisibility(View.VISIBLE);
                mBottomAttachOpenBarImg.setImageResource(R.drawable.ic_attach_bottom_close);
                mBottomAttachOpenBarTitle.setText(R.string.thread_attachment_close_bottom);
                mBottomAttachOpenBarCount.setText("");
            } else{
                //展示2个
                for (int i = 0; i < mAttachmentView.getChildCount(); i++) {
                    if (i > 1){
                        mAttachmentView.getChildAt(i).setVisibility(View.GONE);
                    }
                }
                mAttachmentView.setVisibility(View.VISIBLE);
                mBottomAttachOpenBarImg.setImageResource(R.drawable.ic_attach_bottom_open);
                mBottomAttachOpenBarTitle.setText(R.string.thread_attachment_open_bottom);
                mBottomAttachOpenBarCount.setText("" + (mAttachmentView.getChildCount() - 2));
            }
        } else {
            mBottomAttachOpenBar.setVisibility(View.GONE);
        }
        // The web view is invalidated too, so content drawn below the header is redrawn after the
        // header's height changes.
        invalidate();
        if (messageWebView != null){
            messageWebView.invalidate();
        }
    }


    private void switchAttachment(){
        this.isShowAttachment = !isShowAttachment;
        refreshAttachmentBg();
    }

    /**
     * Showing the list always starts collapsed, because isShowAllAttachment is reset before
     * refreshAttachmentShowAll runs.
     */
    private void refreshAttachmentBg(){
        if (isShowAttachment) {
            isShowAllAttachment = false;
            refreshAttachmentShowAll();
            mAttachmentView.setVisibility(View.VISIBLE);
        } else {
            mAttachmentView.setVisibility(View.GONE);
        }
        invalidate();
        if (messageWebView != null){
            messageWebView.invalidate();
        }
    }

    /**
     * Swaps the divider line for the attachment container. Only the showing branch refreshes the
     * list, because the hidden container needs no refresh.
     */
    public void showAttachmentBtn(boolean isShow){
        if(isShow){
            mAttachmentLine.setVisibility(View.GONE);
            mAttachmentViewContainer.setVisibility(View.VISIBLE);
            refreshAttachmentBg();
        } else{
            mAttachmentLine.setVisibility(View.VISIBLE);
            mAttachmentViewContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles between showing all attachments and only the first two.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottomAttachOpenBar: {
                switchAttachmentShowAll();
                break;
            }
            default: {
                break;
            }
        }
    }



    /**
     * Fills the header from the header strings kept in a MessageReference rather than from a
     * parsed Message; each list is unfolded and decoded before Address.unpack splits it into
     * addresses.
     */
    public void populateHeader(MessageReference messageReference, Account account){
        // With contact names turned off, Address.revise receives null contacts.
        Contacts contacts = ThinkMailSDKManager.showContactName() ? mContacts : null;
        Address[] mfrom=Address.unpack(MimeUtility.unfoldAndDecode(messageReference.fromList));
        Address[] mto=Address.unpack(MimeUtility.unfoldAndDecode(messageReference.toList));
        Address[] mcc=Address.unpack(MimeUtility.unfoldAndDecode(messageReference.ccList));
        // The unrevised arrays are kept for the dialog opened from the time text.
        mHeadAddresses = new Address[][] { mfrom, mto, mcc };

        Address[] from = Address.revise(mfrom,contacts);
        Address[] to   = Address.revise(mto,contacts);
        Address[] Cc   = Address.revise(mcc,contacts);

        if (mMessageHelper.toMe(account,mfrom )) {
            if (mto.length > 0) {
                mto[0].getAddress();
            } else if (mcc.length > 0) {
                mcc[0].getAddress();
            }
        } else {
            if (mfrom.length > 0)
                mfrom[0].getAddress();
        }
        mAccount = account;

        // messageReference.date is used as epoch milliseconds; the flags produce an abbreviated
        // date with year plus the time.
        Date date = new Date(messageReference.date);
        long time = date.getTime();
        String dateTime = DateUtils.formatDateTime(mContext, time,
                DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR);
        mTimeTextView.setText(dateTime);


        CharSequence displayName = mMessageHelper.getDisplayNameByEmail(mAccount,
                mfrom);


        Address.mergeArray(mto, mcc);
        ArrayList<Address> toList = new ArrayList<Address>();
        for (int k=0;k<mto.length;k++){
            toList.add(mto[k]);
        }
        ArrayList<Address> ccList = new ArrayList<Address>();
        for (int k=0;k<mcc.length;k++){
            ccList.add(mcc[k]);
        }
        buildAddressView(toList, ccList);

        // When the display name is all digits, the sender row's text is not set here; a
        // MailContact holding the sender's address and the row's TextView is handed to
        // LocalContactNameReplace instead.
        if(MailContact.isNumeric(displayName.toString())){
            MailContact mail = new MailContact(null, mfrom[0].getAddress());
            mail.addTextView(mFromView);
            LocalContactNameReplace.getInstance().excute(mail);
            Log.d(TAG, "[contact]" + mail.getName());
        }else{
            mFromView.setText(displayName);
        }
        // The tag lets addressOnClickListener open the sender's contact; with no sender it is null
        // and a click does nothing.
        mFromView.setTag(mfrom != null && mfrom.length > 0 ? mfrom[0] : null);

        // The contact-revised arrays, not the displayed ones, are handed to the background store.
        insertAddressToDb(from, to, Cc);
        setVisibility(VISIBLE);
        invalidate();
    }



    /**
     * Same flow as populateHeader but reads addresses, subject and sent date from a parsed
     * Message, whose getters may throw MessagingException.
     */
    public void populate(Message message, Account account)
            throws MessagingException {
        Contacts contacts = ThinkMailSDKManager.showContactName() ? mContacts : null;

        // Revised copies go only to the database; the raw arrays below feed the views and the
        // dialog.
        Address[] from = Address.revise(message.getFrom(),contacts);
        Address[] to   = Address.revise(message.getRecipients(Message.RecipientType.TO),contacts);
        Address[] Cc   = Address.revise(message.getRecipients(Message.RecipientType.CC),contacts);

        Address[] mfrom=message.getFrom();
        Address[] mto=message.getRecipients(Message.RecipientType.TO);
        Address[] mcc=message.getRecipients(Message.RecipientType.CC);
        mHeadAddresses = new Address[][] { mfrom, mto, mcc };

        message.isSet(Flag.FLAGGED);
        this.mMessage = message;
        mAccount = account;
        message.getSubject();

        // The shown time is the message's sent date, formatted with the same flags as
        // populateHeader.
        Date date = message.getSentDate();
        long time = date.getTime();
        String dateTime = DateUtils.formatDateTime(mContext, time,
                DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR);
        mTimeTextView.setText(dateTime);


        CharSequence displayName = mMessageHelper.getDisplayNameByEmail(mAccount,
                mfrom);


        Address.mergeArray(mto, mcc);
        ArrayList<Address> toList = new ArrayList<Address>();
        for (int k=0;k<mto.length;k++){
            toList.add(mto[k]);
        }
        ArrayList<Address> ccList = new ArrayList<Address>();
        for (int k=0;k<mcc.length;k++){
            ccList.add(mcc[k]);
        }
        buildAddressView(toList, ccList);

        if(MailContact.isNumeric(displayName.toString())){
            // Unlike populateHeader, a message with no From address gets an empty sender row here.
            if (mfrom.length > 0) {
                MailContact mail = new MailContact(null, mfrom[0].getAddress());
                mail.addTextView(mFromView);
                LocalContactNameReplace.getInstance().excute(mail);
                Log.d(TAG, "[contact]" + mail.getName());
            } else {
                mFromView.setText("");
            }
        }else{
            String mfromAddr = mfrom[0].toString();
            mFromView.setText(displayName.toString().equalsIgnoreCase("null") ? mfromAddr.substring(mfromAddr.indexOf("<")+1, mfromAddr.indexOf(">")) : displayName);
        }
        mFromView.setTag(mfrom != null && mfrom.length > 0 ? mfrom[0] : null);

        insertAddressToDb(from, to, Cc);
        setVisibility(VISIBLE);
        invalidate();
    }


    /**
     * Starts a new SaveDbTask on each call, so the database writes run off the UI thread.
     */
    private void insertAddressToDb(Address[] from, Address[] to, Address[] cc){
        new SaveDbTask(from, to, cc).execute();
    }

    /**
     * As an inner class, the task reads mAccount when it runs, so it uses whatever account the
     * header holds at that moment.
     */
    private class SaveDbTask extends AsyncTask<Void, Void, Void>{

        Address[] from;
        Address[] to;
        Address[] cc;

        public SaveDbTask(Address[] from, Address[] to, Address[] cc){
            this.from = from;
            this.to = to;
            this.cc = cc;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // For each of the three lists, every address gets the account's email as its host
                // mail ("" with no account) and is inserted or updated; then its domain, taken
                // from the "@" onward (for example "@example.org"), goes to DomainInfoCache.
                AddressManager addressManager = AddressManager.getInstance(MessageHeader.this.getContext());
                DomainInfoCache domaininfo = new DomainInfoCache(MessageHeader.this.getContext());
                if (addressManager != null) {
                    for (int i = 0; i < from.length; i++) {
                        from[i].setHostMail(mAccount == null ? "" : mAccount.getEmail());
                        addressManager.insertOrUpdateAddress(from[i]);
                        // The inner catch skips the domain step for an address that fails, such as
                        // one with a null email, while the loop goes on to the next address.
                        try {
                            String email = from[i].getAddress();
                            int pos = email.indexOf("@");
                            if (pos != -1) {
                                email = email.substring(pos);
                                if (email != null&&!email.equalsIgnoreCase("")&&!email.equalsIgnoreCase("null"))
                                    domaininfo.insert(email);
                            }

                        } catch (Exception e) {
                        }
                    }
                    for (int i = 0; i < to.length; i++) {
                        to[i].setHostMail(mAccount == null ? "" : mAccount.getEmail());
                        addressManager.insertOrUpdateAddress(to[i]);
                        try {
                            String email = to[i].getAddress();
                            int pos = email.indexOf("@");
                            if (pos != -1) {
                                email = email.substring(pos);
                                if (email != null&&!email.equalsIgnoreCase("")&&!email.equalsIgnoreCase("null"))
                                    domaininfo.insert(email);
                            }

                        } catch (Exception e) {
                        }
                    }
                    for (int i = 0; i < cc.length; i++) {
                        cc[i].setHostMail(mAccount == null ? "" : mAccount.getEmail());
                        addressManager.insertOrUpdateAddress(cc[i]);
                        try {
                            String email = cc[i].getAddress();

                            int pos = email.indexOf("@");
                            if (pos != -1) {
                                email = email.substring(pos);
                                if (email != null&&!email.equalsIgnoreCase("")&&!email.equalsIgnoreCase("null"))
                                    domaininfo.insert(email);
                            }

                        } catch (Exception e) {
                        }
                    }
                }
            } catch (Exception e) {
            }
            return null;
        }
    }

    /**
     * The web view is redrawn together with the header each time the attachment area changes size.
     */
    public void setMessageWevView(WebView webView){
        messageWebView = webView;
    }

    private List<HeaderEntry> getAdditionalHeaders(Message message) throws MessagingException {

        List<HeaderEntry> additionalHeaders = new LinkedList<HeaderEntry>();
        // The LinkedHashSet drops repeated header names while keeping their order, so each name's
        // values are read once; a name with several values still yields one entry per value.
        Set<String> headerNames = new LinkedHashSet<String>(message.getHeaderNames());

        for (String headerName : headerNames) {
            String[] headerValues = message.getHeader(headerName);
            for (String headerValue : headerValues) {
                additionalHeaders.add(new HeaderEntry(headerName, headerValue));
            }
        }

        return additionalHeaders;
    }

    /**
     * Joins entries with newlines, each as a bold "Name: " label followed by the unfolded, decoded
     * value; two entries give "From: a" on one line and "To: b" on the next.
     */
    private void populateAdditionalHeadersView(List<HeaderEntry> additionalHeaders) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        boolean first = true;
        for (HeaderEntry additionalHeader : additionalHeaders) {
            if (!first) {
                sb.append("\n");
            } else {
                first = false;
            }

            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            SpannableString label = new SpannableString(additionalHeader.label + ": ");
            label.setSpan(boldSpan, 0, label.length(), 0);
            sb.append(label);
            sb.append(MimeUtility.unfoldAndDecode(additionalHeader.value));
        }
    }

    /**
     * Wraps the superclass state in a SavedState whose additionalHeadersVisible keeps its default
     * of false, so the parcel carries 0.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        SavedState savedState = new SavedState(superState);


        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // State saved by another class goes straight to the superclass; a SavedState is unwrapped
        // first and kept in mSavedState.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState savedState = (SavedState)state;
        super.onRestoreInstanceState(savedState.getSuperState());

        mSavedState = savedState;
    }

    /**
     * Parcelable state whose only extra field is the additionalHeadersVisible flag, stored as an
     * int 1 or 0.
     */
    static class SavedState extends BaseSavedState {
        boolean additionalHeadersVisible;

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Fields must be read in the order writeToParcel wrote them: the superclass state first,
         * then the flag.
         */
        private SavedState(Parcel in) {
            super(in);
            additionalHeadersVisible = (in.readInt() != 0);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);

            out.writeInt(additionalHeadersVisible ? 1 : 0);
        }
    }

    private OnLayoutChangedListener mOnLayoutChangedListener;

    public void setOnLayoutChangedListener(OnLayoutChangedListener listener) {
        mOnLayoutChangedListener = listener;
    }

    /**
     * Forwards to the registered listener and does nothing when none is set.
     */
    public void layoutChanged() {
        if (mOnLayoutChangedListener != null) {
            mOnLayoutChangedListener.onLayoutChanged();
        }
    }

    public static interface OnLayoutChangedListener {
        public void onLayoutChanged();
    }

    /**
     * One name and value pair; a header with several values produces several entries under the
     * same name.
     */
    private static class HeaderEntry {
        public String label;
        public String value;

        public HeaderEntry(String label, String value) {
            this.label = label;
            this.value = value;
        }
    }



    public void hideSubjectLine() {
    }
}
