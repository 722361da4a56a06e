/*
 * Builds the request body that asks the server to deliver a composed message, and parses the reply
 * into a Tid. buildNode expects eight positional params (compose id, account, to, cc, bcc,
 * subject, content, attachment list). It nests them under an attrs object with fixed sending
 * options, beside returnInfo 1 and action deliver at the root. preBuildBodyLength runs the same
 * builder on a throwaway instance to report the compressed size of that body without sending
 * anything.
 */
package com.evledex.thinkmail.lib.httpmail.control;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;
import com.google.gson.Gson;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.httpmail.control.entity.Tid;
import com.evledex.thinkmail.lib.httpmail.control.entity.UploadAttachment;
import com.evledex.thinkmail.lib.httpmail.control.requestbuild.RequestBuilder.BodyNode;

import java.util.ArrayList;

public class SendMessageControl extends BaseRequestControl {

    public SendMessageControl(Context c, Account account) {
        super(c, account);
    }

    @Override
    public int requestMethod() {
        return Request.Method.POST;
    }

    @Override
    public Object parseData(String json) {
        Gson gson = new Gson();
        Tid tid = null;

        // Any exception from Gson is swallowed, so a malformed reply yields null instead of an
        // error; callers must treat null as a failed read.
        try {
            tid = gson.fromJson(json, Tid.class);
        } catch (Exception e) {
        }

        return tid;

    }

    @Override
    public String errorMsg() {
        return "拉取邮件失败";
    }

    @Override
    public BodyNode buildNode(Object... params) {
        // The params order is fixed and each element is cast without checks. A wrong type throws
        // ClassCastException, and fewer than eight elements throws ArrayIndexOutOfBoundsException.
        String composeId = (String) params[0];
        String account = (String) params[1];
        String to = (String) params[2];
        String cc = (String) params[3];
        String bcc = (String) params[4];
        String subject = (String) params[5];
        String content = (String) params[6];
        ArrayList<UploadAttachment> attachments = (ArrayList<UploadAttachment>) params[7];

        BodyNode rootNode = new BodyNode();
        rootNode.setTag("object");
        // Every attrs field here is a string node, even numeric-looking ones such as priority "3";
        // among the direct fields, only isCommonUser below is an int.
        BodyNode bodyNode = new BodyNode("object", "name", "attrs", null);
        bodyNode.addBodyNodes(new BodyNode("string", "name", "account", account));
        bodyNode.addBodyNodes(new BodyNode("string", "name", "to", to));
        bodyNode.addBodyNodes(new BodyNode("string", "name", "cc", cc));
        bodyNode.addBodyNodes(new BodyNode("string", "name", "bcc", bcc));
        bodyNode.addBodyNodes(new BodyNode("string", "name", "showOneRcpt", "0"));
        bodyNode.addBodyNodes(new BodyNode("string", "name", "isHtml", "1"));
        bodyNode.addBodyNodes(new BodyNode("string", "name", "subject", subject));
        bodyNode.addBodyNodes(new BodyNode("string", "name", "content", content));
        bodyNode.addBodyNodes(new BodyNode("string", "name", "priority", "3"));
        bodyNode.addBodyNodes(new BodyNode("string", "name", "requestReadReceipt", "0"));
        bodyNode.addBodyNodes(new BodyNode("string", "name", "saveSentCopy", "1"));
        bodyNode.addBodyNodes(new BodyNode("string", "name", "inlineResources", "0"));
        bodyNode.addBodyNodes(new BodyNode("string", "name", "scheduleDate", "0"));
        bodyNode.addBodyNodes(new BodyNode("string", "name", "denyForward", "0"));
        bodyNode.addBodyNodes(new BodyNode("string", "name", "normalizeRfc822", "0"));
        bodyNode.addBodyNodes(new BodyNode("string", "name", "id", composeId));
        BodyNode headers = new BodyNode("object", "name", "headers", null);
        headers.addBodyNodes(new BodyNode("string", "name", "X-RM-FontColor", "0"));
        bodyNode.addBodyNodes(headers);
        bodyNode.addBodyNodes(new BodyNode("int", "name", "isCommonUser", "0"));
        BodyNode attachmentsNode = new BodyNode("array", "name", "attachments", null);

        // attachments must not be null, or the loop throws NullPointerException. An empty list
        // still sends an empty attachments array.
        for (UploadAttachment uploadAttachment : attachments) {
            BodyNode attachment = new BodyNode("object", null, null, null);

            // Entries whose type equals "attach" in any letter case carry seven fields, adding
            // encoding, fileOffSet and fileRealSize. Any other type sends only fileId, fileName,
            // type and fileSize. A null type throws NullPointerException here.
            if (uploadAttachment.type.equalsIgnoreCase("attach")) {
                attachment.addBodyNodes(new BodyNode("int",
                                                     "name",
                                                     "encoding",
                                                     "" + uploadAttachment.encoding));
                attachment.addBodyNodes(new BodyNode("string",
                                                     "name",
                                                     "fileId",
                                                     uploadAttachment.filedId));
                attachment.addBodyNodes(new BodyNode("string",
                                                     "name",
                                                     "fileName",
                                                     uploadAttachment.fileName));
                attachment.addBodyNodes(new BodyNode("string",
                                                     "name",
                                                     "type",
                                                     uploadAttachment.type));
                attachment.addBodyNodes(new BodyNode("string",
                                                     "name",
                                                     "fileSize",
                                                     String.valueOf(uploadAttachment.fileSize)));
                // fileOffSet and fileRealSize go out as int nodes, while fileSize above stays a
                // string node.
                attachment.addBodyNodes(new BodyNode("int",
                                                     "name",
                                                     "fileOffSet",
                                                     String.valueOf(uploadAttachment.fileOffSet)));
                attachment.addBodyNodes(new BodyNode("int",
                                                     "name",
                                                     "fileRealSize",
                                                     String.valueOf(uploadAttachment.fileRealSize)));

            } else {
                attachment.addBodyNodes(new BodyNode("string",
                                                     "name",
                                                     "fileId",
                                                     uploadAttachment.filedId));
                attachment.addBodyNodes(new BodyNode("string",
                                                     "name",
                                                     "fileName",
                                                     uploadAttachment.fileName));
                attachment.addBodyNodes(new BodyNode("string",
                                                     "name",
                                                     "type",
                                                     uploadAttachment.type));
                attachment.addBodyNodes(new BodyNode("string",
                                                     "name",
                                                     "fileSize",
                                                     String.valueOf(uploadAttachment.fileSize)));
            }

            attachmentsNode.addBodyNodes(attachment);
        }

        bodyNode.addBodyNodes(attachmentsNode);

        rootNode.addBodyNodes(bodyNode);
        // returnInfo and action sit at the root beside attrs, not inside it.
        rootNode.addBodyNodes(new BodyNode("int", "name", "returnInfo", "1"));
        rootNode.addBodyNodes(new BodyNode("string", "name", "action", "deliver"));

        return rootNode;
    }

    /**
     * Returns the byte length of the gzip-compressed body that buildNode would produce for these
     * arguments. The from argument lands in params[1], the slot buildNode reads as account.
     */
    public static int preBuildBodyLength(Context c, Account account, String composeId, String from, String to, String cc,
                                         String bcc, String subject, String content, ArrayList<UploadAttachment> attachments) {

        BaseRequestControl brc = new SendMessageControl(c, account);
        Object[] params = { composeId, from, to, cc, bcc, subject, content, attachments };

        // buildNode is called with brc.params, so the array is set on the instance first.
        brc.setBodyParams(params);

        String body = brc.buildNode(brc.params).toString();

        // getBytes encodes with the platform default charset, so the result counts compressed
        // bytes of that encoding, not characters.
        return HurlStack.gZip(body.getBytes()).length;
    }
}
