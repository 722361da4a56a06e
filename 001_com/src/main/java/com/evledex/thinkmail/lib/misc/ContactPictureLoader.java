package com.evledex.thinkmail.lib.misc;

/** Loads the pictures of contacts for the message header's senders. */
public class ContactPictureLoader {
}
