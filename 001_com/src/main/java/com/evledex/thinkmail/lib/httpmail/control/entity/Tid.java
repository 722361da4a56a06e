package com.evledex.thinkmail.lib.httpmail.control.entity;

/** The reply of sending a message: the id the server gave it. */
public class Tid {
    public String tid;
}
