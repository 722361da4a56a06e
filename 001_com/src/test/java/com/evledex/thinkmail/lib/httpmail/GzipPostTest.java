package com.evledex.thinkmail.lib.httpmail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evledex.thinkmail.AppHost;
import com.evledex.thinkmail.MailTestHost;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.controller.MessagingListener;
import com.evledex.thinkmail.lib.controller.impl.MessagingController;
import com.evledex.thinkmail.lib.httpmail.control.BaseRequestControl;
import com.evledex.thinkmail.lib.httpmail.control.SendMessageControl;
import com.evledex.thinkmail.lib.httpmail.control.entity.UploadAttachment;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.store.LocalStore;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class GzipPostTest {

    private MailTestHost host;

    @After
    public void stopServer() {
        host.stop();
    }

    @Test
    public void aSentMessageIsPostedGzippedWithItsProgressAndArrivesWhole() throws Exception {
        host = new MailTestHost();
        host.signIn(MailTestHost.PASSWORD);
        Context context = RuntimeEnvironment.getApplication();
        Account account = Preferences.getPreferences(context).getAccountByEmail(MailTestHost.USER);
        String subject = "周报 gzip";
        StringBuilder content = new StringBuilder("<p>第一段");
        Random random = new Random(8);
        for (int i = 0; i < 1000; i++) {
            content.append(' ').append(Long.toHexString(random.nextLong()));
        }
        content.append("</p>");
        ArrayList<UploadAttachment> none = new ArrayList<UploadAttachment>();

        final List<String> heard = new CopyOnWriteArrayList<String>();
        HttpMailController.getInstance(context).requestSendMessage(context, account, "c1", MailTestHost.USER,
                MailTestHost.USER, "", "", subject, content.toString(), none, new Observer() {
                    @Override
                    public void update(Observable observable, Object data) {
                        heard.add(((BaseRequestControl.Result) data).getMsg());
                    }
                });
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !heard.isEmpty() && !heard.get(heard.size() - 1).startsWith("process:");
            }
        });

        // the progress counts the gzipped body, in more than one piece, up to all of it
        int gzipped = SendMessageControl.preBuildBodyLength(context, account, "c1", MailTestHost.USER,
                MailTestHost.USER, "", "", subject, content.toString(), none);
        assertTrue(heard.toString(), heard.size() > 2);
        assertEquals("process:" + gzipped, heard.get(heard.size() - 2));

        MessagingController controller = MessagingController.getInstance(context);
        Heard synced = new Heard();
        controller.synchronizeMailbox(account, LocalStore.INBOX, synced, (Folder) null);
        synced.await();
        LocalStore.HttpMimeMessage sent = account.getLocalStore().getMessages(LocalStore.INBOX).get(0);
        assertEquals(subject, sent.getSubject());
        Heard opened = new Heard();
        controller.loadMessageForView(account, LocalStore.INBOX, sent.getUid(), opened);
        opened.await();
        assertEquals(content.toString(), ((LocalStore.HttpMimeMessage) opened.message).getContent().trim());
    }

    private static class Heard extends MessagingListener implements Callable<Boolean> {
        volatile boolean done;
        volatile Message message;

        @Override
        public void synchronizeMailboxFinished(Account account, String folder, int total, int numNewMessages) {
            done = true;
        }

        @Override
        public void loadMessageForViewFinished(Account account, String folder, String uid, Message message) {
            this.message = message;
            done = true;
        }

        @Override
        public Boolean call() {
            return done;
        }

        void await() throws Exception {
            AppHost.waitUntil(this);
        }
    }
}
