package com.evledex.thinkmail.ui;

import android.app.Activity;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.controller.MessagingListener;
import com.evledex.thinkmail.lib.mail.Message;

import java.util.List;

/**
 * A controller listener for a screen: it tells the screen when work starts and ends (to show
 * progress and a status), while the screen is resumed.
 */
public class ActivityListener extends MessagingListener {

    private int mRunning;
    private boolean mResumed;

    public void onResume(Activity activity) {
        mResumed = true;
        changed();
    }

    public void onPause(Activity activity) {
        mResumed = false;
    }

    /** Whether a sync or a search is running. */
    public boolean isRunning() {
        return mRunning > 0;
    }

    /** Shows or hides the screen's progress; does nothing until overridden. */
    public void enableProgressIndicator(boolean enable) {
    }

    /** Tells the user what is going on; does nothing until overridden. */
    public void informUserOfStatus() {
    }

    private void started() {
        mRunning++;
        changed();
    }

    private void ended() {
        mRunning = Math.max(0, mRunning - 1);
        changed();
    }

    private void changed() {
        if (mResumed) {
            enableProgressIndicator(isRunning());
            informUserOfStatus();
        }
    }

    @Override
    public void synchronizeMailboxStarted(Account account, String folder) {
        started();
    }

    @Override
    public void synchronizeMailboxFinished(Account account, String folder, int totalMessagesInMailbox,
            int numNewMessages) {
        ended();
    }

    @Override
    public void synchronizeMailboxFailed(Account account, String folder, String message) {
        ended();
    }

    @Override
    public void remoteSearchStarted(Account account, String folder) {
        started();
    }

    @Override
    public void remoteSearchFinished(Account account, String folder, int numResults, List<Message> extraResults) {
        ended();
    }

    @Override
    public void remoteSearchFailed(Account account, String folder, String err) {
        ended();
    }
}
