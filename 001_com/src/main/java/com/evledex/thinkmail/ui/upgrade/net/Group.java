package com.evledex.thinkmail.ui.upgrade.net;

import java.util.ArrayList;

/**
 * A list of parsed replies, itself a reply.
 */
public class Group<T extends DroidType> extends ArrayList<T> implements DroidType {
}
