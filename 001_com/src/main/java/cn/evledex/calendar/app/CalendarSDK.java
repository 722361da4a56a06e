package cn.evledex.calendar.app;

import android.content.Context;
import android.content.SharedPreferences;

import cn.evledex.calendar.data.CalAccount;
import cn.evledex.calendar.framework.net.AEntity;
import cn.evledex.calendar.net.entity.BaseEntity;
import cn.evledex.calendar.net.entity.MailEventEntity;
import cn.evledex.calendar.net.model.request.MailEventRequest;
import cn.evledex.calendar.net.model.type.MailEvent;
import cn.evledex.calendar.parsers.MailEventParser;
import cn.evledex.calendar.util.LoginUtil;
import cn.evledex.library.app.BaseApplication;
import cn.evledex.library.parsers.Parser;

/**
 * The calendar SDK's entry point. It keeps the session of the mail account whose calendar it
 * shows, as the mail login hands it over.
 */
public class CalendarSDK {

    public static final String PREFS = "calendar_sdk";

    private static CalendarSDK instance;

    private final Context context;
    private final SharedPreferences storage;
    private final CalendarProxy proxy = new CalendarProxy();
    private final CalendarController controller;

    private CalendarSDK(Context context) {
        this.context = context.getApplicationContext();
        storage = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        BaseApplication.CONTEXT = this.context;
        controller = new CalendarController(this.context);
    }

    public static synchronized CalendarSDK getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new CalendarSDK(context);
        }
        return instance;
    }

    /** Keeps the mail session that the calendar requests are made with. */
    public void setSessionCredentials(String account, String rmkey, String sid, String partId) {
        storage.edit().putString("account", account).putString("rmkey", rmkey).putString("sid", sid)
                .putString("partId", partId).commit();
    }

    public CalAccount getCalAccount() {
        return new CalAccount(context);
    }

    public CalendarProxy getCalendarProxy() {
        return proxy;
    }

    public CalendarController getCalendarController() {
        return controller;
    }

    /** The server ended the session: sign in again in the background. */
    public void onSessionErrorCallback() {
        LoginUtil.doLogin(context);
    }

    /** Sets a reminder or to-do event on a mail. Blocks until the server has answered. */
    public void addMailEvent(String mid, String title, long start, boolean enable, boolean recMySms,
            boolean recMyEmail, final CalendarController.IAddMailEventCallback callback) {
        BaseEntity entity = sendMailEvent(MailEventEntity.FUNC_ADD,
                new MailEventRequest(mid, title, start, enable, recMySms, recMyEmail));
        if (isDone(entity)) {
            callback.onSuccess((MailEvent) entity.mType);
        } else {
            callback.onFail(failCode(entity), entity.errorMsg);
        }
    }

    /** Changes (or sets, when it has none) a mail's event. Blocks until the server has answered. */
    public void updateMailEvent(String mid, String title, long start, boolean enable, boolean recMySms,
            boolean recMyEmail, CalendarController.IUpdateMailEventCallback callback) {
        BaseEntity entity = sendMailEvent(MailEventEntity.FUNC_UPDATE,
                new MailEventRequest(mid, title, start, enable, recMySms, recMyEmail));
        if (isDone(entity)) {
            callback.onSuccess((MailEvent) entity.mType);
        } else {
            callback.onFail(failCode(entity), entity.errorMsg);
        }
    }

    /** Removes a mail's event. Blocks until the server has answered. */
    public void delMailEvent(String mid, CalendarController.IDelMailEventCallback callback) {
        BaseEntity entity = sendMailEvent(MailEventEntity.FUNC_DELETE, new MailEventRequest(mid));
        if (entity.success && BaseEntity.RETURN_CODE_SUCCESS.equals(entity.code)) {
            callback.onSuccess();
        } else {
            callback.onFail(failCode(entity), entity.errorMsg);
        }
    }

    /** Reads a mail's event. Blocks until the server has answered. */
    public void fetchMailEvent(String mid, CalendarController.IFetchMailEventCallback callback) {
        BaseEntity entity = sendMailEvent(MailEventEntity.FUNC_FETCH, new MailEventRequest(mid));
        if (isDone(entity)) {
            callback.onSuccess((MailEvent) entity.mType);
        } else {
            callback.onFail(failCode(entity), entity.errorMsg);
        }
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private BaseEntity sendMailEvent(String func, MailEventRequest request) {
        Parser parser = new MailEventParser();
        BaseEntity entity = new MailEventEntity(context, parser, null, func);
        entity.setRequestObj(request);
        proxy.sendSyncRequest(entity);
        return entity;
    }

    /** Whether the server answered the entity's request with success and a parsed reply. */
    public static boolean isDone(BaseEntity entity) {
        return entity.success && BaseEntity.RETURN_CODE_SUCCESS.equals(entity.code) && entity.mType != null;
    }

    /** The server's code, or how the sending went when there is none. */
    private static String failCode(AEntity entity) {
        String code = entity instanceof BaseEntity ? ((BaseEntity) entity).code : "";
        return code == null || code.length() == 0 ? String.valueOf(entity.sentStatus) : code;
    }
}
