package com.evledex.thinkmail.lib.mail.internet;

import com.evledex.thinkmail.lib.mail.Address;
import com.evledex.thinkmail.lib.mail.Body;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.Multipart;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

/**
 * A message kept as MIME header fields and a body, as a composed message is built before it is
 * sent.
 */
public class MimeMessage extends Message {

    private transient MimeHeader mHeader = new MimeHeader();
    private transient Body mBody;
    private transient Date mSentDate;
    private transient String mUid;

    @Override
    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public Folder getFolder() {
        return null;
    }

    @Override
    public String getSubject() {
        return MimeUtility.unfoldAndDecode(mHeader.getFirstHeader("Subject"));
    }

    @Override
    public void setSubject(String subject) {
        mHeader.setHeader("Subject", subject);
    }

    @Override
    public Address[] getFrom() {
        return Address.parseUnencoded(mHeader.getFirstHeader("From"));
    }

    @Override
    public void setFrom(Address from) {
        mHeader.setHeader("From", from == null ? null : from.toString());
    }

    private static String headerName(RecipientType type) {
        return type == RecipientType.TO ? "To" : type == RecipientType.CC ? "CC" : "BCC";
    }

    @Override
    public Address[] getRecipients(RecipientType type) {
        return Address.parseUnencoded(mHeader.getFirstHeader(headerName(type)));
    }

    @Override
    public void setRecipients(RecipientType type, Address[] addresses) {
        mHeader.setHeader(headerName(type), addresses == null || addresses.length == 0 ? null
                : Address.pack(addresses));
    }

    @Override
    public Address[] getReplyTo() {
        return Address.parseUnencoded(mHeader.getFirstHeader("Reply-to"));
    }

    @Override
    public void setReplyTo(Address[] replyTo) {
        mHeader.setHeader("Reply-to", replyTo == null || replyTo.length == 0 ? null : Address.pack(replyTo));
    }

    @Override
    public Date getSentDate() {
        return mSentDate;
    }

    /** Sets the sent date and its Date header. */
    public void addSentDate(Date sentDate) {
        mSentDate = sentDate;
        mHeader.setHeader("Date", new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(sentDate));
    }

    @Override
    public String getMessageId() {
        return mHeader.getFirstHeader("Message-ID");
    }

    public void setInReplyTo(String inReplyTo) {
        mHeader.setHeader("In-Reply-To", inReplyTo);
    }

    @Override
    public String[] getReferences() {
        String references = mHeader.getFirstHeader("References");
        return references == null ? new String[0] : references.trim().split("\\s+");
    }

    public void setReferences(String references) {
        mHeader.setHeader("References", references);
    }

    @Override
    public Set<String> getHeaderNames() {
        return mHeader.getHeaderNames();
    }

    @Override
    public String[] getHeader(String name) {
        return mHeader.getHeader(name);
    }

    @Override
    public void setHeader(String name, String value) {
        mHeader.setHeader(name, value);
    }

    public void addHeader(String name, String value) {
        mHeader.addHeader(name, value);
    }

    @Override
    public Body getBody() {
        return mBody;
    }

    /** Sets the body; a multipart body sets the content type with its subtype. */
    @Override
    public void setBody(Body body) throws MessagingException {
        mBody = body;
        if (body instanceof Multipart) {
            setHeader("Content-Type", ((Multipart) body).getContentType());
        } else if (body instanceof TextBody) {
            setHeader("Content-Type", "text/plain; charset=utf-8");
        }
    }

    @Override
    public String getContentType() {
        String contentType = mHeader.getFirstHeader("Content-Type");
        return contentType == null ? "text/plain" : contentType;
    }

    @Override
    public String getDisposition() {
        return mHeader.getFirstHeader("Content-Disposition");
    }

    @Override
    public String getContentId() {
        return null;
    }

    @Override
    public String getMimeType() {
        return MimeUtility.getHeaderParameter(getContentType(), null);
    }

    /** The text of the first text part, or null. */
    @Override
    public String getPreview() {
        return MimeUtility.firstText(this);
    }

    @Override
    public boolean hasAttachments() {
        return MimeUtility.countAttachments(this) > 0;
    }
}
