/*
 * Builds request URLs by appending key=value pairs to a base URL as a query string, and turns
 * header maps into Apache Header arrays. The public helpers assemble a parameter map and pass it
 * to getUrlWithQueryString, which joins the pairs through getParamString without escaping them.
 * getUrlWithQueryStringEncode is the only helper that URL-encodes keys and values.
 */
package com.evledex.thinkmail.lib.helper.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * 〈Http URL 构建类〉
 */
public class HttpUrlHelper {
    public static final String CONTENT_TYPE_XML = "application/xml; charset=utf-8";


    public static String getUrlWithFunc(String urlHeader, String func) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("func", func);
        return getUrlWithQueryString(false, urlHeader, map);
    }


    public static String getUrlWithFuncSid(String urlHeader, String func, String sid) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("func", func);
        map.put("sid", sid);
        return getUrlWithQueryString(false, urlHeader, map);
    }

    /**
     * func comes first, then the valueMap entries in valueMap's own order. A "func" key in
     * valueMap replaces the value but keeps the first position, and a null valueMap makes putAll
     * throw NullPointerException.
     */
    public static String getUrlWithFuncAndValue(String urlHeader, String func, Map<String,
            String> valueMap) {
        HashMap<String, String> kvMap = new LinkedHashMap<String, String>();
        kvMap.put("func", func);
        kvMap.putAll(valueMap);
        return getUrlWithQueryString(false, urlHeader, kvMap);
    }


    public static String getUrlWithQueryString(String url, Map<String, String> params) {
        return getUrlWithQueryString(false, url, params);
    }


    private static String getUrlWithQueryString(boolean shouldEncodeUrl, String url,
                                                Map<String, String> params) {
        if (shouldEncodeUrl) {
            url = url.replace(" ", "%20");
        }

        if (params != null) {
            String paramString = getParamString(params).trim();
            if (!paramString.equals("") && !paramString.equals("?")) {
                url += url.contains("?") ? "&" : "?";
                url += paramString;
            }
        }
        return url;
    }

    /**
     * Uses the same separator rule, but passes each key and value through URLEncoder as UTF-8, so
     * ':' becomes "%3A" and a space becomes '+'. The raw getParamString result only decides
     * whether anything is appended.
     */
    public static String getUrlWithQueryStringEncode(String url, Map<String, String> params) {
        String urlParams = "";
        if (params != null) {
            String paramString = getParamString(params).trim();
            if (!paramString.equals("") && !paramString.equals("?")) {
                urlParams += url.contains("?") ? "&" : "?";
                try {
                    StringBuilder encoded = new StringBuilder();
                    for (Map.Entry<String, String> p : params.entrySet()) {
                        if (encoded.length() > 0) {
                            encoded.append("&");
                        }
                        encoded.append(URLEncoder.encode(String.valueOf(p.getKey()), "utf-8"));
                        encoded.append("=");
                        encoded.append(URLEncoder.encode(String.valueOf(p.getValue()), "utf-8"));
                    }
                    urlParams += encoded.toString();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        url = url + urlParams;
        return url;
    }

    /**
     * Joins the entries as key=value with '&' in the map's iteration order and does no escaping. A
     * null value becomes the text "null", and a null or empty map gives "".
     */
    private static String getParamString(Map<String, String> params) {
        StringBuilder combinedParams = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> p : params.entrySet()) {
                if (combinedParams.length() > 0) {
                    combinedParams.append("&");
                }
                combinedParams.append(p.getKey());
                combinedParams.append("=");
                combinedParams.append(p.getValue());
            }
        }
        return combinedParams.toString();
    }

    /**
     * Null map gives an empty array rather than null.
     */
    public static Header[] changeToHeads(Map<String, String> headMap) {
        List<Header> heads = new ArrayList<Header>();
        if (headMap != null) {
            Iterator iterator = headMap.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                heads.add(new BasicHeader(key, headMap.get(key)));
            }
        }
        return heads.toArray(new Header[heads.size()]);
    }

    /**
     * The whole rmKey string becomes the Cookie header value, so the caller supplies the complete
     * cookie text.
     */
    public static Map<String, String> getRmKeyHead(String rmKey) {
        Map<String, String> head = new HashMap<String, String>();
        head.put("Cookie", rmKey);
        return head;
    }

}
