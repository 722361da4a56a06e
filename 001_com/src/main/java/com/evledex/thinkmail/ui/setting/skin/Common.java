package com.evledex.thinkmail.ui.setting.skin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.calendar.util.AccountPreferences;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.suning.SNEmail.R;

import java.util.HashMap;

/**
 * The chosen skin: screens pick the blue or the purple variant of their art by it.
 */
public class Common {

    /** The theme of the screens: R.style.theme_blue or R.style.theme_purple. */
    public static int THEME_COLOR = R.style.theme_blue;

    /** Whether the lists show the senders' head icons; the settings keep it under "headicon". */
    public static boolean IS_HEAD = true;

    /** The name of the folder being shown. */
    public static String CURRENT_FOLDER_NAME = "INBOX";

    /** The blue resource under the blue theme, the purple one otherwise. */
    public static int getDrawable(int blueId, int purpleId) {
        return THEME_COLOR == R.style.theme_purple ? purpleId : blueId;
    }

    /** The image file scaled and cropped to width x height, or null when it can't be read. */
    public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * Hands the account's mail session to the calendar SDK, with its password for the SDK's own
     * sign-in when the session ends.
     */
    public static void setCalendarSDKCredentials(Context context, String email) {
        HashMap<String, String> session = LibCommon.getLoginStringValueMap(context, email);
        String sid = session.get("sid") == null ? "" : session.get("sid");
        String cookie = session.get("cookie") == null ? "" : session.get("cookie");
        CalendarSDK.getInstance(context).setSessionCredentials(email, cookie.replace("RMKEY=", ""), sid, "");
        Account account = Preferences.getPreferences(context).getAccountByEmail(email);
        if (account != null && account.getPassword() != null) {
            AccountPreferences.getPreferences(context).putString("password", account.getPassword());
        }
    }
}
