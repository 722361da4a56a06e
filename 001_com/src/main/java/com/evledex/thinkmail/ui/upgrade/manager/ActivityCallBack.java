package com.evledex.thinkmail.ui.upgrade.manager;

import java.io.Serializable;

/**
 * Sent along with the upgrade broadcast; it travels in the intent, so it is serializable.
 */
public class ActivityCallBack implements Serializable {

	private static final long serialVersionUID = 1L;
}
