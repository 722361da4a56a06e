package com.evledex.thinkmail.lib.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import cn.evledex.library.util.FileUtil;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Provider;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.httpmail.control.entity.LoginReturnBean;
import com.evledex.thinkmail.lib.httpmail.control.entity.Mail139AuthBean;
import com.evledex.thinkmail.lib.httpmail.control.entity.MiddleWareBean;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import org.json.JSONObject;

/**
 * The 139 mail logins: by password ("middleware") and by the login SDK's token, and the account
 * set-up they share. The 139 mail host can be pointed elsewhere with the setting
 * {@link #MAIL139_SERVER_KEY}.
 */
public class UMCAndMiddleWareLoginUtils {

    /** The setting that replaces the 139 mail host, such as http://127.0.0.1:8080. */
    public static final String MAIL139_SERVER_KEY = "mail139_server";
    private static final String MAIL139_HOST = "https://mail.10086.cn";
    private static final int TIMEOUT = 20000;

    private static final String PROVIDER_SETTINGS = "providers";

    /** Sets the address of the mail server of a domain, such as http://host:port/RmWeb/mail. */
    public static void saveProviderSetting(Context context, String domain, String url) {
        context.getSharedPreferences(PROVIDER_SETTINGS, Context.MODE_PRIVATE).edit().putString(domain, url).commit();
    }

    /**
     * The provider of the domain: the server address set for it, else the one in the providers
     * XML; null when there is neither.
     */
    public Provider findProviderForDomain(Context context, String domain, int xmlRes) {
        String url = context.getSharedPreferences(PROVIDER_SETTINGS, Context.MODE_PRIVATE).getString(domain, null);
        if (url != null) {
            Provider provider = new Provider();
            provider.id = domain;
            provider.label = domain;
            provider.domain = domain;
            provider.incomingUriTemplate = URI.create(url);
            provider.incomingUsernameTemplate = "$email";
            provider.outgoingUriTemplate = URI.create(url);
            provider.outgoingUsernameTemplate = "$email";
            return provider;
        }
        XmlResourceParser xml = null;
        try {
            xml = context.getResources().getXml(xmlRes);
            Provider provider = null;
            for (int event = xml.next(); event != XmlResourceParser.END_DOCUMENT; event = xml.next()) {
                String name = xml.getName();
                if (event == XmlResourceParser.START_TAG && "provider".equals(name)
                        && domain.equalsIgnoreCase(attribute(context, xml, "domain"))) {
                    provider = new Provider();
                    provider.id = attribute(context, xml, "id");
                    provider.label = attribute(context, xml, "label");
                    provider.domain = attribute(context, xml, "domain");
                    provider.note = attribute(context, xml, "note");
                } else if (event == XmlResourceParser.START_TAG && "incoming".equals(name) && provider != null) {
                    provider.incomingUriTemplate = new URI(attribute(context, xml, "uri"));
                    provider.incomingUsernameTemplate = attribute(context, xml, "username");
                } else if (event == XmlResourceParser.START_TAG && "outgoing".equals(name) && provider != null) {
                    provider.outgoingUriTemplate = new URI(attribute(context, xml, "uri"));
                    provider.outgoingUsernameTemplate = attribute(context, xml, "username");
                } else if (event == XmlResourceParser.END_TAG && "provider".equals(name) && provider != null) {
                    return provider;
                }
            }
        } catch (Exception e) {
            LogUtil.e("ThinkMail", "Error while trying to load provider settings.", e);
        } finally {
            if (xml != null) {
                xml.close();
            }
        }
        return null;
    }

    private static String attribute(Context context, XmlResourceParser xml, String name) {
        int resId = xml.getAttributeResourceValue(null, name, 0);
        return resId == 0 ? xml.getAttributeValue(null, name) : context.getString(resId);
    }

    /**
     * Sets the account up for the provider: its address, and a store URI of the provider's
     * incoming URI, the address and the password joined by "::::".
     */
    public boolean mail139LoginSetup(Activity activity, Provider provider, Account account, String email,
            String password) {
        if (provider == null || provider.incomingUriTemplate == null || TextUtils.isEmpty(email)) {
            return false;
        }
        account.setEmail(email);
        account.setStoreUri(provider.incomingUriTemplate + "::::" + email + "::::" + password);
        account.setTransportUri(provider.outgoingUriTemplate == null ? null
                : provider.outgoingUriTemplate + "::::" + email + "::::" + password);
        return true;
    }

    /** The body of a 139 mail authentication with the login SDK's token. */
    public static String build139AuthXML(Mail139AuthBean bean) {
        if (bean == null || bean.passId == null) {
            return "";
        }
        return "<object>" + xmlString("passid", bean.passId) + xmlString("token", bean.token)
                + xmlString("token_cnonce", bean.tokenCnonce) + xmlString("token_timestamp", bean.tokenTimestamp)
                + xmlString("machinecode", bean.machineCode) + "</object>";
    }

    /** The body of a 139 mail password login. */
    public static String buildMiddleWareXML(MiddleWareBean bean) {
        return "<object>" + xmlString("loginName", bean.getLoginName())
                + xmlString("password", bean.getLoginPassword()) + "</object>";
    }

    private static String xmlString(String name, String value) {
        return "<string name=\"" + name + "\">" + (value == null ? "" : TextUtils.htmlEncode(value)) + "</string>";
    }

    /** Posts the XML to the 139 mail URL; the reply body, or null when it failed. */
    public static String sendMiddlewareLogin(String url, String xml) {
        return send(url, xml);
    }

    /** Gets the 139 mail token-login URL; the reply body, or null when it failed. */
    public static String sendOauthToken(String url) {
        return send(url, null);
    }

    /** The URL with the 139 mail host replaced by the configured one, if there is one. */
    public static String resolveUrl(String url) {
        String server = Mail139SharedPreferences.getInstance().get(ThinkMailSDKManager.instance, MAIL139_SERVER_KEY);
        if (server.length() > 0 && url.startsWith(MAIL139_HOST)) {
            return server + url.substring(MAIL139_HOST.length());
        }
        return url;
    }

    /**
     * The URL with its scheme and host replaced by the server given (a setting's value, such as
     * http://127.0.0.1:8080), when there is one.
     */
    public static String resolveAddressUrl(String server, String url) {
        int path = url.indexOf('/', url.indexOf("://") + 3);
        if (server != null && server.length() > 0 && path > 0) {
            return server + url.substring(path);
        }
        return url;
    }

    private static String send(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(resolveUrl(url)).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/xml; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            return new String(FileUtil.readBytes(connection.getInputStream()), "UTF-8");
        } catch (Exception e) {
            LogUtil.e("UMCAndMiddleWareLoginUtils", url + " failed", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The session of a successful 139 mail login reply:
     * {"code":"S_OK","var":{"sid","rmkey","userNumber","partid","trueName","aliases":{"aliasFetion","aliasName"}}}.
     */
    public static LoginReturnBean analysisLoginJson(String json) {
        LoginReturnBean bean = new LoginReturnBean();
        try {
            JSONObject var = new JSONObject(json).getJSONObject("var");
            bean.setSid(var.optString("sid"));
            bean.setRmkey(var.optString("rmkey"));
            bean.setUerNumber(var.optString("userNumber"));
            bean.setPartid(var.optString("partid"));
            bean.setTrueName(var.optString("trueName"));
            JSONObject aliases = var.optJSONObject("aliases");
            if (aliases != null) {
                bean.getLoginReturnAliases().setAliasFetion(aliases.optString("aliasFetion", null));
                bean.getLoginReturnAliases().setAliasName(aliases.optString("aliasName", null));
            }
        } catch (Exception e) {
            LogUtil.e("UMCAndMiddleWareLoginUtils", "bad login reply", e);
        }
        return bean;
    }
}
