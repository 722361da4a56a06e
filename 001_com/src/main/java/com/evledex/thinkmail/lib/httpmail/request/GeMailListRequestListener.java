package com.evledex.thinkmail.lib.httpmail.request;

/** Told the reply of a mail list request. */
public interface GeMailListRequestListener {
}
