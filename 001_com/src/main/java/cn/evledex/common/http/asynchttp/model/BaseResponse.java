package cn.evledex.common.http.asynchttp.model;

import java.io.Serializable;

/** Base of the beans that replies are parsed into. */
public class BaseResponse<T> implements Serializable {
    private static final long serialVersionUID = 1L;
}
