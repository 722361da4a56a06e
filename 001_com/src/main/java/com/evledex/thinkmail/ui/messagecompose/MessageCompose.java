package com.evledex.thinkmail.ui.messagecompose;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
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
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.helper.HtmlConverter;
import com.evledex.thinkmail.lib.httpmail.HttpMailController;
import com.evledex.thinkmail.lib.httpmail.control.BaseRequestControl;
import com.evledex.thinkmail.lib.httpmail.control.entity.UploadAttachment;
import com.evledex.thinkmail.lib.httpmail.control.entity.UploadAttachmentInfo;
import com.evledex.thinkmail.lib.mail.Address;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.attachment.FileChooserActivity;
import com.evledex.thinkmail.ui.upgrade.FileUtil;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.CustomActionbarView;
import com.suning.SNEmail.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Pattern;

/**
 * The compose screen: recipients, subject, body and signature, the attachment strip, and sending
 * through the mail controller (a compose id, one upload per attached file, then the deliver).
 * Opened with an address (actionCompose), by ACTION_SEND / mailto from other screens and apps.
 */
public class MessageCompose extends ThinkMailBaseActivity implements View.OnClickListener, RecordAudio.RecordEnd {

    /** The reply and forward prefixes that a new "Re: " replaces. */
    public static final Pattern PREFIX = Pattern.compile("^AW[:\\s]\\s*", Pattern.CASE_INSENSITIVE);

    /** The uuid of the account to send from; the current account when missing. */
    public static final String EXTRA_ACCOUNT = "account";
    /** Drive links built by the caller, added to the body as HTML. */
    public static final String EXTRA_HTML_CONTENT = "html_content";
    public static final String EXTRA_HTML_ATTACHMENT_NAME = "html_attachment_name";
    public static final String EXTRA_HTML_ATTACHMENT_SIZE = "html_attachment_size";

    private static final int ACTIVITY_REQUEST_PICK_ATTACHMENT = 1;

    /** The boundary the upload control's header names. */
    private static final String BOUNDARY = "boundary";

    public Account mAccount;

    private EditText mToView;
    private EditText mCcView;
    private EditText mBccView;
    private EditText mSubjectView;
    private EditText mMessageContentView;
    private EditText mSignatureView;
    private LinearLayout mAttachments;
    private String mHtmlContent;
    private final ArrayList<Attachment> mAttachmentList = new ArrayList<Attachment>();
    private ProgressDialog mProgress;
    private View mAudioPanel;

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

    /**
     * Opens the compose screen as a reply to the message: to its sender (and, replying to all,
     * its other recipients but the account), "Re: " before its subject, its text quoted.
     */
    public static void actionReply(Activity context, Account account, Message message, boolean replyAll,
            String pgpText) {
        Intent intent = new Intent(context, MessageCompose.class);
        intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
        Address[] replyTo = message.getReplyTo();
        List<String> to = emails(replyTo != null && replyTo.length > 0 ? replyTo : message.getFrom(), account);
        List<String> cc = new ArrayList<String>();
        if (replyAll) {
            try {
                to.addAll(emails(message.getRecipients(Message.RecipientType.TO), account));
                cc.addAll(emails(message.getRecipients(Message.RecipientType.CC), account));
            } catch (MessagingException e) {
                // only the sender then
            }
        }
        intent.putExtra(Intent.EXTRA_EMAIL, to.toArray(new String[to.size()]));
        intent.putExtra(Intent.EXTRA_CC, cc.toArray(new String[cc.size()]));
        intent.putExtra(Intent.EXTRA_SUBJECT, prefixed("Re: ", message.getSubject()));
        intent.putExtra(Intent.EXTRA_TEXT, quoted(message, pgpText));
        context.startActivity(intent);
    }

    /** A reply the user may record a voice note for: the compose screen's own recorder attaches it. */
    public static void actionMediaReply(Activity context, Account account, Message message, boolean replyAll,
            String pgpText) {
        actionReply(context, account, message, replyAll, pgpText);
    }

    /** Opens the compose screen to forward the message: "Fw: " before its subject, its text quoted. */
    public static void actionForward(Activity context, Account account, Message message, String pgpText,
            boolean media) {
        Intent intent = new Intent(context, MessageCompose.class);
        intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
        intent.putExtra(Intent.EXTRA_SUBJECT, prefixed("Fw: ", message.getSubject()));
        intent.putExtra(Intent.EXTRA_TEXT, quoted(message, pgpText));
        context.startActivity(intent);
    }

    private static List<String> emails(Address[] addresses, Account account) {
        List<String> emails = new ArrayList<String>();
        for (Address address : addresses == null ? new Address[0] : addresses) {
            if (!account.isAnIdentity(address) && !emails.contains(address.getAddress())) {
                emails.add(address.getAddress());
            }
        }
        return emails;
    }

    private static String prefixed(String prefix, String subject) {
        String plain = subject == null ? "" : subject;
        return plain.regionMatches(true, 0, prefix, 0, prefix.length()) ? plain : prefix + plain;
    }

    /** The message's text under a line naming its sender and date. */
    private static String quoted(Message message, String pgpText) {
        String text = pgpText != null ? pgpText : message.getPreview();
        if (text != null && text.contains("<")) {
            text = HtmlConverter.htmlToText(text);
        }
        return "\n\n----- " + Address.pack(message.getFrom()) + " " + message.getSentDate() + " -----\n"
                + (text == null ? "" : text);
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
        mToView = (EditText) findViewById(R.id.to);
        mCcView = (EditText) findViewById(R.id.cc);
        mBccView = (EditText) findViewById(R.id.bcc);
        mSubjectView = (EditText) findViewById(R.id.subject);
        mMessageContentView = (EditText) findViewById(R.id.message_content);
        mSignatureView = (EditText) findViewById(R.id.signature);
        mAttachments = (LinearLayout) findViewById(R.id.attachments);
        findViewById(R.id.add_attachment).setOnClickListener(this);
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
            initFromIntent(getIntent());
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
            if (stream instanceof Uri) {
                addAttachment((Uri) stream);
            } else if (stream instanceof List) {
                for (Object uri : (List<?>) stream) {
                    if (uri instanceof Uri) {
                        addAttachment((Uri) uri);
                    }
                }
            }
        }
        mHtmlContent = intent.getStringExtra(EXTRA_HTML_CONTENT);
        String bigFile = intent.getStringExtra(EXTRA_HTML_ATTACHMENT_NAME);
        if (bigFile != null) {
            addAttachmentView(bigFile, intent.getLongExtra(EXTRA_HTML_ATTACHMENT_SIZE,
                    intent.getIntExtra(EXTRA_HTML_ATTACHMENT_SIZE, 0)), null);
        }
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

    private static void addAddresses(EditText view, String addresses) {
        if (addresses == null || addresses.trim().length() == 0) {
            return;
        }
        String old = view.getText().toString().trim();
        view.setText(old.length() == 0 ? addresses : old + "," + addresses);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_send:
                onSend();
                break;
            case R.id.record_audio:
                mAudioPanel.setVisibility(mAudioPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.add_attachment:
                FileChooserActivity.chooseFileFromLocal(this, ACTIVITY_REQUEST_PICK_ATTACHMENT);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTIVITY_REQUEST_PICK_ATTACHMENT && resultCode == RESULT_OK && data != null
                && data.getData() != null) {
            addAttachment(data.getData());
        }
    }

    /** The confirmed voice note goes into the attachment strip. */
    @Override
    public void recordOk(String path) {
        mAudioPanel.setVisibility(View.GONE);
        addAttachment(Uri.fromFile(new File(path)));
    }

    /** Adds the file of the Uri to the attachment strip. */
    private void addAttachment(Uri uri) {
        Attachment attachment = new Attachment();
        attachment.uri = uri;
        attachment.name = uri.getLastPathSegment();
        if ("file".equals(uri.getScheme())) {
            attachment.size = new File(uri.getPath()).length();
        } else {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        attachment.name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        attachment.size = cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        mAttachmentList.add(attachment);
        addAttachmentView(attachment.name, attachment.size, attachment);
    }

    private void addAttachmentView(String name, long size, final Attachment attachment) {
        final View row = getLayoutInflater().inflate(R.layout.message_compose_attachment, mAttachments, false);
        ((TextView) row.findViewById(R.id.attachment_name)).setText(name);
        ((TextView) row.findViewById(R.id.attachment_size)).setText(FileUtil.formatFileSize(size));
        row.findViewById(R.id.attachment_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAttachments.removeView(row);
                if (attachment != null) {
                    mAttachmentList.remove(attachment);
                } else {
                    mHtmlContent = null;
                }
            }
        });
        mAttachments.addView(row);
    }

    /** Checks the recipients and sends the mail. */
    private void onSend() {
        String to = mToView.getText().toString().trim();
        String cc = mCcView.getText().toString().trim();
        String bcc = mBccView.getText().toString().trim();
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
        if (mHtmlContent != null) {
            html.append(mHtmlContent);
        }
        return html.toString();
    }

    private static String textToHtml(String text) {
        return TextUtils.htmlEncode(text).replace("\n", "<br>");
    }

    private static byte[] read(Context context, Uri uri) throws IOException {
        InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                : context.getContentResolver().openInputStream(uri);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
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
        private String composeId;
        private int next;
        private boolean delivering;

        Sender(String to, String cc, String bcc, String subject, String content) {
            this.to = to;
            this.cc = cc;
            this.bcc = bcc;
            this.subject = subject;
            this.content = content;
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
                finished(null);
            } else {
                if (composeId == null) {
                    composeId = String.valueOf(result.getData());
                } else {
                    UploadAttachmentInfo info = (UploadAttachmentInfo) result.getData();
                    Attachment attachment = mAttachmentList.get(next - 1);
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
            if (next < mAttachmentList.size()) {
                Attachment attachment = mAttachmentList.get(next++);
                byte[] bytes;
                try {
                    bytes = read(MessageCompose.this, attachment.uri);
                } catch (IOException e) {
                    finished(getString(R.string.message_compose_attachment_unreadable, attachment.name));
                    return;
                }
                attachment.size = bytes.length;
                controller.requestUploadAttachment(MessageCompose.this, mAccount, composeId, null, BOUNDARY,
                        bytes.length, String.valueOf(System.currentTimeMillis()), null, "attach",
                        "0-" + bytes.length, attachment.name, bytes, this);
            } else {
                delivering = true;
                controller.requestSendMessage(MessageCompose.this, mAccount, composeId, mAccount.getEmail(), to, cc,
                        bcc, subject, content, uploaded, this);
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
