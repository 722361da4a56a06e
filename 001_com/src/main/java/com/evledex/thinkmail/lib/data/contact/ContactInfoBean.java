package com.evledex.thinkmail.lib.data.contact;

/**
 * A contact record of the 139 address book. Gson fills it from the reply; its fields are
 * added with the contact screens that read them.
 */
public class ContactInfoBean {
}
