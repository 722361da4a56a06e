package com.evledex.thinkmail.ui.messagecompose;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Attachment;
import com.evledex.thinkmail.lib.EmailAddressValidator;
import com.evledex.thinkmail.lib.MessageReference;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.forward.ForwardAttachmentInfo;
import com.evledex.thinkmail.lib.forward.ForwardAttachmentInfos;
import com.evledex.thinkmail.lib.forward.ForwardCommonRequest;
import com.evledex.thinkmail.lib.httpmail.HttpMailController;
import com.evledex.thinkmail.lib.httpmail.control.BaseRequestControl;
import com.evledex.thinkmail.lib.httpmail.control.entity.UploadAttachment;
import com.evledex.thinkmail.lib.httpmail.control.entity.UploadAttachmentInfo;
import com.evledex.thinkmail.lib.mail.Address;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContact;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContactCache;
import com.evledex.thinkmail.lib.mail.store.LocalStore.HttpMimeMessage;
import com.evledex.thinkmail.lib.provider.AddressManager;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.attachment.AttachMentFragment;
import com.evledex.thinkmail.ui.contact.ContactUserActivity;
import com.evledex.thinkmail.ui.upgrade.FileUtil;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.AddAttachIconView;
import com.evledex.thinkmail.ui.view.AddressTextView;
import com.evledex.thinkmail.ui.view.CustomActionbarView;
import com.evledex.thinkmail.ui.view.input.MailAddressViewContainer;
import com.suning.SNEmail.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Pattern;

/**
 * The compose screen: recipients, subject, body and signature, the attachment strip, and sending
 * through the mail controller (a compose id, one upload per attached file, then the deliver).
 * Opened with an address (actionCompose), by ACTION_SEND / mailto from other screens and apps.
 */
public class MessageCompose extends ThinkMailBaseActivity implements View.OnClickListener, RecordAudio.RecordEnd,
        AttachMentFragment.OnAttachChangeLisenter {

    private static final String TAG = "MessageCompose";

    /** The reply and forward prefixes that a new "Re: " replaces. */
    public static final Pattern PREFIX = Pattern.compile("^AW[:\\s]\\s*", Pattern.CASE_INSENSITIVE);

    /** The uuid of the account to send from; the current account when missing. */
    public static final String EXTRA_ACCOUNT = "account";
    /** Drive links built by the caller, added to the body as HTML. */
    public static final String EXTRA_HTML_CONTENT = "html_content";
    public static final String EXTRA_HTML_ATTACHMENT_NAME = "html_attachment_name";
    public static final String EXTRA_HTML_ATTACHMENT_SIZE = "html_attachment_size";

    public static final String ACTION_REPLY = "com.evledex.thinkmail.intent.action.REPLY";
    public static final String ACTION_REPLY_ALL = "com.evledex.thinkmail.intent.action.REPLY_ALL";
    public static final String ACTION_FORWARD = "com.evledex.thinkmail.intent.action.FORWARD";
    /** The message replied to or forwarded, a MessageReference. */
    public static final String EXTRA_MESSAGE_REFERENCE = "message_reference";
    /** Opens the voice recorder at once. */
    public static final String EXTRA_MEDIA = "media";

    /** The boundary the upload control's header names. */
    private static final String BOUNDARY = "boundary";
    /** The contact picker, opened by the add-contact button beside the To field. */
    private static final int REQUEST_CONTACTS = 1;

    public Account mAccount;

    private MailAddressViewContainer mToView;
    private MailAddressViewContainer mCcView;
    private MailAddressViewContainer mBccView;
    private AddressTextView mCcSummary;
    private AddAttachIconView mAddAttachView;
    private EditText mSubjectView;
    private EditText mMessageContentView;
    private EditText mSignatureView;
    private LinearLayout mAttachments;
    private View mAttachPanel;
    private AttachMentFragment mAttachFragment;
    private ProgressDialog mProgress;
    private View mAudioPanel;
    private TextView mQuotedTextView;
    /** The uid of the message being forwarded, and the attachments of it the mail carries. */
    private String mForwardUid;
    private final ArrayList<ForwardAttachmentInfo> mForwardAttachments = new ArrayList<ForwardAttachmentInfo>();
    /** The message replied to or forwarded, quoted below the body. */
    private String mQuotedHtml;

    /** Reports a file the drive stored for the mail. */
    public interface UploadListener {
        void onSuccess(String playUrl, String imgUrl, String downloadUrl, String type, int w, int h);

        void onFailure(String error);
    }

    /** Opens the compose screen with the address as the recipient. */
    public static void actionCompose(Context context, String email) {
        Intent intent = new Intent(context, MessageCompose.class);
        intent.setAction(Intent.ACTION_SENDTO);
        intent.setData(Uri.fromParts("mailto", email == null ? "" : email, null));
        context.startActivity(intent);
    }

    /** Opens the compose screen to answer the message: its sender, and with replyAll its other recipients. */
    public static void actionReply(Context context, Account account, Message message, boolean replyAll,
            String messageBody) {
        context.startActivity(messageIntent(context, account, message, replyAll ? ACTION_REPLY_ALL : ACTION_REPLY));
    }

    /** actionReply with the voice recorder open. */
    public static void actionMediaReply(Context context, Account account, Message message, boolean replyAll,
            String messageBody) {
        context.startActivity(messageIntent(context, account, message, replyAll ? ACTION_REPLY_ALL : ACTION_REPLY)
                .putExtra(EXTRA_MEDIA, true));
    }

    /** Opens the compose screen to forward the message with its attachments. */
    public static void actionForward(Context context, Account account, Message message, String messageBody,
            boolean media) {
        context.startActivity(messageIntent(context, account, message, ACTION_FORWARD).putExtra(EXTRA_MEDIA, media));
    }

    private static Intent messageIntent(Context context, Account account, Message message, String action) {
        MessageReference reference = new MessageReference();
        reference.accountUuid = account.getUuid();
        reference.folderName = message.getFolder() == null ? null : message.getFolder().getName();
        reference.uid = message.getUid();
        Intent intent = new Intent(context, MessageCompose.class);
        intent.setAction(action);
        intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
        intent.putExtra(EXTRA_MESSAGE_REFERENCE, reference);
        return intent;
    }

    @Override
    protected CustomActionbarView.ActionbarType getActionbarType() {
        return CustomActionbarView.ActionbarType.TYPE_HOME_SPINNER_COMPOSE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_compose);
        Preferences preferences = Preferences.getPreferences(this);
        String uuid = getIntent().getStringExtra(EXTRA_ACCOUNT);
        mAccount = uuid != null ? preferences.getAccount(uuid) : null;
        if (mAccount == null) {
            mAccount = preferences.getCurrentAccount() != null ? preferences.getCurrentAccount()
                    : preferences.getDefaultAccount();
        }
        if (mAccount == null) {
            UICommon.showShortToast(TipType.warn, R.string.message_compose_no_account, 0);
            finish();
            return;
        }
        mToView = (MailAddressViewContainer) findViewById(R.id.to);
        mCcView = (MailAddressViewContainer) findViewById(R.id.cc);
        mBccView = (MailAddressViewContainer) findViewById(R.id.bcc);
        mCcSummary = (AddressTextView) findViewById(R.id.cc_summary);
        mCcSummary.setOnClickListener(this);
        mAddAttachView = (AddAttachIconView) findViewById(R.id.add_attachment);
        mAttachPanel = findViewById(R.id.attachment_panel);
        mAttachFragment = (AttachMentFragment) getSupportFragmentManager().findFragmentById(R.id.attachment_fragment);
        mSubjectView = (EditText) findViewById(R.id.subject);
        mMessageContentView = (EditText) findViewById(R.id.message_content);
        mSignatureView = (EditText) findViewById(R.id.signature);
        mAttachments = (LinearLayout) findViewById(R.id.attachments);
        mQuotedTextView = (TextView) findViewById(R.id.quoted_text);
        findViewById(R.id.add_attachment).setOnClickListener(this);
        findViewById(R.id.add_contact).setOnClickListener(this);
        findViewById(R.id.record_audio).setOnClickListener(this);
        mAudioPanel = findViewById(R.id.audio_ly);
        new RecordAudio(this, (LinearLayout) mAudioPanel, (LinearLayout) findViewById(R.id.audio_end_ly),
                (RelativeLayout) findViewById(R.id.audio_recording_ly), (Button) findViewById(R.id.record_audio_btn),
                (TextView) findViewById(R.id.audio_time_tx), (TextView) findViewById(R.id.record_time_tx),
                (ImageView) findViewById(R.id.wave_image), (ImageView) findViewById(R.id.paly_audio_image),
                (ImageView) findViewById(R.id.audio_end_close), (ImageView) findViewById(R.id.audio_end_ok), this)
                .initView();
        mSignatureView.setText(LibCommon.getDefaultSign(mAccount));

        setTitle(R.string.compose_title);
        mActionbarView.setText(mAccount.getEmail());
        TextView send = (TextView) mActionbarView.findViewById(R.id.text_send);
        send.setText(R.string.send_action);
        send.setOnClickListener(this);

        if (savedInstanceState == null) {
            String action = getIntent().getAction();
            if (ACTION_REPLY.equals(action) || ACTION_REPLY_ALL.equals(action) || ACTION_FORWARD.equals(action)) {
                initFromMessage(action, (MessageReference) getIntent().getParcelableExtra(EXTRA_MESSAGE_REFERENCE));
            } else {
                initFromIntent(getIntent());
            }
            if (getIntent().getBooleanExtra(EXTRA_MEDIA, false)) {
                mAudioPanel.setVisibility(View.VISIBLE);
            }
        }
    }

    /** Fills the fields from a mailto Uri or the ACTION_SEND extras. */
    private void initFromIntent(Intent intent) {
        Uri data = intent.getData();
        if (data != null && "mailto".equals(data.getScheme())) {
            initFromMailto(data);
        }
        String[] extraEmail = intent.getStringArrayExtra(Intent.EXTRA_EMAIL);
        String[] extraCc = intent.getStringArrayExtra(Intent.EXTRA_CC);
        String[] extraBcc = intent.getStringArrayExtra(Intent.EXTRA_BCC);
        addAddresses(mToView, extraEmail == null ? null : TextUtils.join(",", extraEmail));
        addAddresses(mCcView, extraCc == null ? null : TextUtils.join(",", extraCc));
        addAddresses(mBccView, extraBcc == null ? null : TextUtils.join(",", extraBcc));
        String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        if (subject != null) {
            mSubjectView.setText(subject);
        }
        CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        if (text != null) {
            mMessageContentView.setText(text);
        }
        if (Intent.ACTION_SEND.equals(intent.getAction()) || Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            Object stream = intent.getExtras() == null ? null : intent.getExtras().get(Intent.EXTRA_STREAM);
            if (stream instanceof Uri && !isPrivateFile((Uri) stream)) {
                mAttachFragment.addAttachment((Uri) stream);
            } else if (stream instanceof List) {
                for (Object uri : (List<?>) stream) {
                    if (uri instanceof Uri && !isPrivateFile((Uri) uri)) {
                        mAttachFragment.addAttachment((Uri) uri);
                    }
                }
            }
        }
        String htmlContent = intent.getStringExtra(EXTRA_HTML_CONTENT);
        if (htmlContent != null) {
            mAttachFragment.addHtmlAttachment(intent.getStringExtra(EXTRA_HTML_ATTACHMENT_NAME), htmlContent,
                    intent.getLongExtra(EXTRA_HTML_ATTACHMENT_SIZE, intent.getIntExtra(EXTRA_HTML_ATTACHMENT_SIZE, 0)));
        }
        if (!mAttachFragment.getAttachments().isEmpty()) {
            mAttachPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the recipients and subject of a reply or forward and quotes the message; a forward
     * also takes the message's attachments along.
     */
    private void initFromMessage(String action, MessageReference reference) {
        HttpMimeMessage message = null;
        try {
            message = mAccount.getLocalStore().getMessage(reference.uid);
        } catch (MessagingException e) {
            LogUtil.w(TAG, e);
        }
        if (message == null) {
            UICommon.showShortToast(TipType.warn, R.string.message_compose_message_missing, 0);
            return;
        }
        String subject = message.getSubject() == null ? "" : PREFIX.matcher(message.getSubject()).replaceFirst("");
        if (ACTION_FORWARD.equals(action)) {
            mSubjectView.setText(subject.toLowerCase(Locale.US).startsWith("fwd:") ? subject : "Fwd: " + subject);
            mForwardUid = message.getUid();
            new ForwardAttachmentsLoader(message.getUid()).start();
        } else {
            mSubjectView.setText(subject.toLowerCase(Locale.US).startsWith("re:") ? subject : "Re: " + subject);
            Address[] replyTo = message.getReplyTo();
            List<Address> to = new ArrayList<Address>(Arrays.asList(replyTo != null && replyTo.length > 0 ? replyTo
                    : message.getFrom()));
            List<Address> cc = new ArrayList<Address>();
            if (ACTION_REPLY_ALL.equals(action)) {
                to.addAll(Arrays.asList(message.getRecipients(Message.RecipientType.TO)));
                cc.addAll(Arrays.asList(message.getRecipients(Message.RecipientType.CC)));
            }
            addAddresses(mToView, others(to));
            addAddresses(mCcView, others(cc));
        }
        Address[] from = message.getFrom();
        mQuotedHtml = "<br><br>" + getString(R.string.message_compose_quote_header,
                TextUtils.htmlEncode(from.length > 0 ? from[0].toString() : ""),
                TextUtils.htmlEncode(DateFormat.getDateTimeInstance().format(message.getSentDate())),
                TextUtils.htmlEncode(message.getSubject() == null ? "" : message.getSubject()))
                + "<blockquote>" + (message.getContent() == null ? "" : message.getContent()) + "</blockquote>";
        mQuotedTextView.setText(Html.fromHtml(mQuotedHtml));
        mQuotedTextView.setVisibility(View.VISIBLE);
    }

    /** The addresses without the account's own and without repeats, joined by commas. */
    private String others(List<Address> addresses) {
        List<String> list = new ArrayList<String>();
        for (Address address : addresses) {
            String email = address.getAddress();
            if (email != null && !email.equalsIgnoreCase(mAccount.getEmail()) && !list.contains(email)) {
                list.add(email);
            }
        }
        return TextUtils.join(",", list);
    }

    /** mailto:a@b,c@d?cc=e@f&subject=...&body=... */
    private void initFromMailto(Uri mailto) {
        String uri = mailto.toString();
        int query = uri.indexOf('?');
        String recipients = uri.substring("mailto:".length(), query < 0 ? uri.length() : query);
        addAddresses(mToView, Uri.decode(recipients));
        if (query < 0) {
            return;
        }
        Uri params = Uri.parse("foo://bar" + uri.substring(query));
        addAddresses(mToView, joined(params.getQueryParameters("to")));
        addAddresses(mCcView, joined(params.getQueryParameters("cc")));
        addAddresses(mBccView, joined(params.getQueryParameters("bcc")));
        List<String> subject = params.getQueryParameters("subject");
        if (!subject.isEmpty()) {
            mSubjectView.setText(subject.get(0));
        }
        List<String> body = params.getQueryParameters("body");
        if (!body.isEmpty()) {
            mMessageContentView.setText(body.get(0));
        }
    }

    private static String joined(List<String> values) {
        return values.isEmpty() ? null : TextUtils.join(",", values);
    }

    private void addAddresses(MailAddressViewContainer view, String addresses) {
        if (addresses == null || addresses.trim().length() == 0) {
            return;
        }
        for (Address address : Address.parseUnencoded(addresses)) {
            view.addMailContact(new MailContact(address.getPersonal(), address.getAddress()));
        }
        if (view != mToView) {
            showCcSummary();
        }
    }

    /** The Cc and Bcc fields stay folded into one line until tapped; the line names their addresses. */
    private void showCcSummary() {
        String addresses = addressesOf(mCcView) + "," + addressesOf(mBccView);
        mCcSummary.setText(getString(R.string.message_compose_cc_bcc_summary)
                + addresses.replaceAll("^[,\\s]+|[,\\s]+$", ""), AddressTextView.AddressTextShowType.OneLine);
    }

    /** The addresses of the field: its recipients and what is typed after them. */
    private static String addressesOf(MailAddressViewContainer view) {
        return view.getText().replaceAll("^[,\\s]+", "").trim();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_send:
                onSend();
                break;
            case R.id.cc_summary:
                mCcSummary.setVisibility(View.GONE);
                mCcView.setVisibility(View.VISIBLE);
                mBccView.setVisibility(View.VISIBLE);
                break;
            case R.id.record_audio:
                mAudioPanel.setVisibility(mAudioPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.add_attachment:
                mAttachPanel.setVisibility(mAttachPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.add_contact:
                // the picker starts from the To field's recipients and leaves its choice in the cache
                MailContactCache.getInstance().clear();
                MailContactCache.getInstance().addAll(mToView.getAddressList());
                startActivityForResult(new Intent(this, ContactUserActivity.class)
                        .putExtra(ContactUserActivity.EXTRA_IS_FOR_SELECT_USER, true)
                        .putExtra("host_address", mAccount.getEmail()), REQUEST_CONTACTS);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CONTACTS && resultCode == RESULT_OK) {
            mToView.addMailContact(new ArrayList<MailContact>(MailContactCache.getInstance()));
        }
    }

    /** The strip's count on the attach button: its files and the forwarded ones. */
    private void updateAttachCount() {
        mAddAttachView.setAttachCount(mAttachFragment.getAttachments().size() + mForwardAttachments.size());
    }

    @Override
    public void onRemoveAttachment(ArrayList<Attachment> attachments) {
        updateAttachCount();
    }

    @Override
    public void onAddAttachment(ArrayList<Attachment> attachments) {
        updateAttachCount();
    }

    @Override
    public void onAttachClick() {
        mAttachPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public void addVideoLayShow() {
        mAttachPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onChangeStatic() {
        mAttachPanel.setVisibility(View.VISIBLE);
        updateAttachCount();
    }

    /** The confirmed voice note goes into the attachment strip. */
    @Override
    public void recordOk(String path) {
        mAudioPanel.setVisibility(View.GONE);
        mAttachFragment.addAttachment(Uri.fromFile(new File(path)));
        mAttachPanel.setVisibility(View.VISIBLE);
    }



    /** A row of the forwarded attachments under the body. */
    private void addAttachmentView(String name, long size, final ForwardAttachmentInfo attachment) {
        final View row = getLayoutInflater().inflate(R.layout.message_compose_attachment, mAttachments, false);
        ((TextView) row.findViewById(R.id.attachment_name)).setText(name);
        ((TextView) row.findViewById(R.id.attachment_size)).setText(FileUtil.formatFileSize(size));
        row.findViewById(R.id.attachment_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAttachments.removeView(row);
                mForwardAttachments.remove(attachment);
                updateAttachCount();
            }
        });
        mAttachments.addView(row);
        updateAttachCount();
    }

    /**
     * Asks the server for the attachments of the message being forwarded and puts them in the
     * strip; the mail carries them by their file ids.
     */
    private class ForwardAttachmentsLoader extends Thread {
        private final String uid;

        ForwardAttachmentsLoader(String uid) {
            this.uid = uid;
        }

        @Override
        public void run() {
            final ForwardAttachmentInfos infos = ForwardCommonRequest.getCloudAttachmentInfos(MessageCompose.this,
                    mAccount, uid, LibCommon.getLoginInfo(mAccount, MessageCompose.this));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (infos == null || !uid.equals(mForwardUid)) {
                        return;
                    }
                    for (ForwardAttachmentInfo info : infos.getInfos()) {
                        mForwardAttachments.add(info);
                        addAttachmentView(info.getFileName(), info.getFileSize(), info);
                    }
                }
            });
        }
    }

    /** Checks the recipients and sends the mail. */
    private void onSend() {
        String to = addressesOf(mToView);
        String cc = addressesOf(mCcView);
        String bcc = addressesOf(mBccView);
        if (to.length() == 0 && cc.length() == 0 && bcc.length() == 0) {
            UICommon.showShortToast(TipType.warn, R.string.message_compose_error_no_recipients, 0);
            return;
        }
        EmailAddressValidator validator = new EmailAddressValidator();
        for (String address : (to + "," + cc + "," + bcc).split("[,;]")) {
            String email = address.replaceAll(".*<|>.*", "").trim();
            if (email.length() > 0 && !validator.isValidAddressOnly(email)) {
                UICommon.showShortToast(TipType.warn, getString(R.string.message_compose_error_address, email), 0);
                return;
            }
        }
        mProgress = ProgressDialog.show(this, null, getString(R.string.sending_message), true, false);
        new Sender(to, cc, bcc, mSubjectView.getText().toString(), buildContent()).start();
    }

    /** The body as HTML: the text, the signature, then the caller's drive links. */
    private String buildContent() {
        StringBuilder html = new StringBuilder();
        html.append(textToHtml(mMessageContentView.getText().toString()));
        String signature = mSignatureView.getText().toString();
        if (signature.length() > 0) {
            html.append("<br><br>").append(textToHtml(signature));
        }
        for (Attachment attachment : mAttachFragment.getAttachments()) {
            if (attachment.isForHtml && attachment.htmlContent != null) {
                html.append(attachment.htmlContent);
            }
        }
        if (mQuotedHtml != null) {
            html.append(mQuotedHtml);
        }
        return html.toString();
    }

    /** Whether the Uri names a file inside this app's data directory. */
    private boolean isPrivateFile(Uri uri) {
        if (!"file".equals(uri.getScheme()) || uri.getPath() == null) {
            return false;
        }
        try {
            String path = new File(uri.getPath()).getCanonicalPath();
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    private static String textToHtml(String text) {
        return TextUtils.htmlEncode(text).replace("\n", "<br>");
    }

    private static byte[] read(Context context, Uri uri) throws IOException {
        InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                : context.getContentResolver().openInputStream(uri);
        return cn.evledex.library.util.FileUtil.readBytes(in);
    }

    /**
     * The steps of one send, each started when the server answered the one before: the compose
     * id, each attachment's upload, then the deliver.
     */
    private class Sender implements Observer {
        private final String to;
        private final String cc;
        private final String bcc;
        private final String subject;
        private final String content;
        private final HttpMailController controller = HttpMailController.getInstance(MessageCompose.this);
        private final ArrayList<UploadAttachment> uploaded = new ArrayList<UploadAttachment>();
        /** The files of the strip, which go up one by one. */
        private final ArrayList<Attachment> files = new ArrayList<Attachment>();
        private final ArrayList<ForwardAttachmentInfo> forwarded = new ArrayList<ForwardAttachmentInfo>(
                mForwardAttachments);
        private String composeId;
        private int next;
        private boolean delivering;

        Sender(String to, String cc, String bcc, String subject, String content) {
            this.to = to;
            this.cc = cc;
            this.bcc = bcc;
            this.subject = subject;
            this.content = content;
            for (Attachment attachment : mAttachFragment.getAttachments()) {
                if (!attachment.isForHtml && attachment.uri != null) {
                    files.add(attachment);
                }
            }
        }

        void start() {
            controller.requestGetComposeId(MessageCompose.this, mAccount, this);
        }

        @Override
        public void update(Observable observable, Object data) {
            BaseRequestControl.Result result = (BaseRequestControl.Result) data;
            if (result.isSuc() && result.getData() == null && result.getMsg() != null
                    && result.getMsg().startsWith("process")) {
                return;
            }
            if (!result.isSuc()) {
                finished(result.getMsg());
            } else if (delivering) {
                rememberRecipients();
                finished(null);
            } else {
                if (composeId == null) {
                    composeId = String.valueOf(result.getData());
                } else {
                    UploadAttachmentInfo info = (UploadAttachmentInfo) result.getData();
                    Attachment attachment = files.get(next - 1);
                    UploadAttachment upload = new UploadAttachment();
                    upload.type = "attach";
                    upload.filedId = info.fileId;
                    upload.fileName = attachment.name;
                    upload.fileSize = attachment.size;
                    upload.fileRealSize = attachment.size;
                    uploaded.add(upload);
                }
                sendNext();
            }
        }

        /** Uploads the next attachment, or delivers the mail when all are up. */
        private void sendNext() {
            if (next < files.size()) {
                Attachment attachment = files.get(next++);
                byte[] bytes;
                try {
                    bytes = read(MessageCompose.this, attachment.uri);
                } catch (IOException e) {
                    finished(getString(R.string.message_compose_attachment_unreadable, attachment.name));
                    return;
                }
                attachment.size = bytes.length;
                if (attachment.name == null) {
                    attachment.name = attachment.uri.getLastPathSegment();
                }
                controller.requestUploadAttachment(MessageCompose.this, mAccount, composeId, null, BOUNDARY,
                        bytes.length, String.valueOf(System.currentTimeMillis()), null, "attach",
                        "0-" + bytes.length, attachment.name, bytes, this);
            } else {
                for (ForwardAttachmentInfo info : forwarded) {
                    UploadAttachment upload = new UploadAttachment();
                    upload.type = info.getType();
                    upload.encoding = info.getEncoding();
                    upload.filedId = info.getFileId();
                    upload.fileName = info.getFileName();
                    upload.fileSize = info.getFileSize();
                    upload.fileOffSet = info.getFileOffset();
                    upload.fileRealSize = info.getFileRealSize();
                    uploaded.add(upload);
                }
                delivering = true;
                controller.requestSendMessage(MessageCompose.this, mAccount, composeId, mAccount.getEmail(), to, cc,
                        bcc, subject, content, uploaded, this);
            }
        }

        /** The recipients become the first suggestions of the address field. */
        private void rememberRecipients() {
            AddressManager addresses = AddressManager.getInstance(MessageCompose.this);
            for (Address address : Address.parseUnencoded(to + "," + cc + "," + bcc)) {
                addresses.insertOrUpdateAddressOut(new Address(address.getAddress(), address.getPersonal(),
                        mAccount.getEmail()));
            }
        }

        private void finished(final String error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mProgress != null) {
                        mProgress.dismiss();
                    }
                    if (error != null) {
                        UICommon.showShortToast(TipType.warn, getString(R.string.send_failed, error), 0);
                    } else {
                        UICommon.showShortToast(TipType.info, R.string.send_success, 0);
                        finish();
                    }
                }
            });
        }
    }
}
