package com.evledex.thinkmail.lib.util;

import android.os.Handler;

import com.evledex.thinkmail.lib.helper.UMCAndMiddleWareLoginUtils;

import cn.evledex.library.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads the user's head icon to the 139 mail server of the session, and tells the handler
 * 100 when the server took it, 101 when not.
 */
public class UploadUtil {

    private static final String UPLOAD_URL = "https://mail.10086.cn/RmWeb/mail?func=user:uploadHeadImage&sid=";
    private static final String BOUNDARY = "----ThinkMailHeadIcon";

    public static void uploadFile(File file, String sid, String cookie, Handler handler) {
        boolean ok = false;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(UMCAndMiddleWareLoginUtils.resolveUrl(UPLOAD_URL + sid)).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            }
            OutputStream out = connection.getOutputStream();
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: image/png\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            try {
                FileUtil.copy(in, out);
            } finally {
                in.close();
            }
            out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                ok = new String(FileUtil.readBytes(connection.getInputStream()), "UTF-8").contains("S_OK");
            }
        } catch (Exception e) {
            ok = false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        handler.sendEmptyMessage(ok ? 100 : 101);
    }
}
