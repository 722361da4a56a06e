package com.evledex.thinkmail.ui.util;

/** The kinds of toast that UICommon shows. */
public enum TipType {
    error, info, warn
}
