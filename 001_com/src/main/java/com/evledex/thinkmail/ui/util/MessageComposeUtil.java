/*
 * Builds the HTML body of a mail that lists large files as download links. genBigFileContents
 * writes a fixed styled header holding the sender's name and a localized title. It then adds one
 * table row per BigFileInfo, with icon, name, size, expiry text and a download link, and closes
 * the tables and the document. Values taken from the account or the file info go through
 * escapeHtml before insertion.
 */
package com.evledex.thinkmail.ui.util;

import android.content.Context;
import android.text.TextUtils;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.BigFileInfo;
import com.evledex.thinkmail.lib.BigFilesInfos;
import com.evledex.thinkmail.lib.commonutil.Debug;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.suning.SNEmail.R;

import java.util.ArrayList;

public class MessageComposeUtil
{
    /**
     * Returns "" if an exception happens before the header is built, and partly built HTML without
     * its closing tags if one happens inside the loop; either way the error is only logged.
     */
    public static String genBigFileContents(Context context, Account account,
        BigFilesInfos filesInfos)
    {
        String bodyContents = "";
        try
        {
            String username = account.getName();
            // Falls back to the part of the email before the first "@". An email made only of "@"
            // characters splits into an empty array, so the name becomes empty.
            if (username == null || username.equalsIgnoreCase(""))
            {
                String[] tempInfos = account.getEmail().split("@");
                if (tempInfos.length > 0)
                {
                    username = tempInfos[0];
                }
                else
                {
                    username = "";
                }
            }
            bodyContents =
                "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">"
                    + "<style type=\"text/css\"><!--body {"
                    + "\tbackground-color: #fff;"
                    + "}"
                    + "td{"
                    + "\tfont-size: 12px;"
                    + "\tline-height: 20px;"
                    + "\tcolor: #8ca3c5;"
                    + "}"
                    + "p{ margin:0; padding:0;}"
                    + "a:link{ text-decoration:none}"
                    + "a:hover{ text-decoration:none}"
                    + "a:visited{text-decoration:none}"
                    + "img{ border:none;}"
                    + "--></style></head><body style=\"background:#eef4fc;\">"
                    + "<div style=\"background:rgba(102, 102, 102, 0.1);filter:progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr='#19666666', EndColorStr='#19666666'); "
                    + "border:1px solid #d6dbe2; border-radius:5px; width:438px; padding:3px 4px;\">"
                    + "<div style=\"border:1px solid #ccc; border-radius:5px; overflow:hidden;\">"
                    + "<table style=\" width:100%; table-layout:fixed;\" cellpadding=\"0\" cellspacing=\"0\">"
                    + "  <tr>"
                    + "    <td style=\" padding-left:10px; height:30px; line-height:30px; font-size:12px; color:#9399a3; background:#eee; box-shadow: inset 0 -1px 0 #fff;\" >"
                    + "      <span>" + escapeHtml(username) + "</span>"
                    + context.getString(R.string.sendbigfiletitle) + "    </td>"
                    + "  </tr>"
                    + "  <tr>"
                    + "    <td style=\"background:#fff;\">"
                    + "      <table style=\" width:100%; table-layout:fixed;\" cellpadding=\"0\" cellspacing=\"0\">";
            ArrayList<BigFileInfo> fileInfos = filesInfos.getInfos();
            // A null file list still yields a complete document, with an empty inner table.
            if (fileInfos != null)
            {
                for (int i = 0; i < fileInfos.size(); i++)
                {
                    BigFileInfo fileInfo = fileInfos.get(i);
                    bodyContents +=
                        "        <tr>"
                            + "          <td style=\"width:40px; text-align:left; padding:18px 0 18px 12px;\"><i style=\"display:inline-block; vertical-align:middle; width:30px; height:30px; background:url("
                            + escapeHtml(LibCommon.getNetFileIcon(account.getEmail(),
                                fileInfo.getFileName())) + ") no-repeat;\"></i></td>"
                            + "          <td style=\" width:300px;\">"
                            + "            <div style=\"color:#575757; width:290px; overflow:hidden; white-space:nowrap; text-overflow:ellipsis;\">"
                            + escapeHtml(fileInfo.getFileName()) + "<span style=\"color:#999;\">("
                            + escapeHtml(fileInfo.getFileSize()) + ")</span></div>"
                            + "            <p style=\" color:#999;width:290px; overflow:hidden; white-space:nowrap; text-overflow:ellipsis;\">"
                            + escapeHtml(fileInfo.getExpiredDate())
                            + context.getString(R.string.expire)
                            + "</p>"
                            + "          </td>"
                            + "          <td>"
                            + "            <a href=\""
                            + escapeHtml(fileInfo.getChainUrl())
                            + "\" style=\"display:inline-block; text-decoration:none; height:28px; line-height:28px; border:1px solid #bdbdbd; border-radius:3px; padding:0 15px; color:#575757;   background: -webkit-gradient(linear, 0 0, 0 100%, from(#f7f7f7), to(#e4e4e4)); background:-moz-linear-gradient(center top,#f7f7f7 0,#e4e4e4); filter: progid:DXImageTransform.Microsoft.Gradient(gradientType=0,startColorStr=#f7f7f7,endColorStr=#e4e4e4);\">下载</a>"
                            + "          </td>" + "        </tr>";
                }
            }
            bodyContents += "      </table>" + "    </td>" + "  </tr>" + "</table></div></div></body></html>";
        }
        catch (Exception e)
        {
            Debug.printStackTrace(e);
        }
        return bodyContents;
    }
    
    /**
     * String.valueOf turns null into the text "null", which then appears literally in the HTML.
     * htmlEncode escapes characters such as <, >, & and quotes, so names and URLs cannot break the
     * markup.
     */
    private static String escapeHtml(Object value)
    {
        return TextUtils.htmlEncode(String.valueOf(value));
    }
}
