package com.evledex.thinkmail.lib.netdisk.request;

import java.io.Serializable;

/**
 * 网盘请求对象的基类, 以 Gson 序列化为请求体
 */
public class BaseRequest<T> implements Serializable {
    private static final long serialVersionUID = 1L;
}
