package com.evledex.thinkmail.ui.dialog;

/** Told which row of a single-choice dialog was picked. */
public interface SingleChooseCallback {
    void executeSingleChoose(String content, int position);
}
