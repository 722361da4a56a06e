package com.evledex.thinkmail.lib.controller.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evledex.thinkmail.AppHost;
import com.evledex.thinkmail.MailTestHost;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.controller.MessagingListener;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.lib.mail.store.LocalStore.HttpMimeMessage;
import com.evledex.thinkmail.lib.provider.CacheInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MessagingControllerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MailTestHost host;
    private Account account;
    private MessagingController controller;

    /** Records what the controller tells a screen. */
    private static class Heard extends MessagingListener {
        volatile boolean done;
        volatile String failure;
        volatile int newMessages = -1;
        volatile Message message;

        @Override
        public void synchronizeMailboxFinished(Account account, String folder, int total, int numNewMessages) {
            newMessages = numNewMessages;
            done = true;
        }

        @Override
        public void synchronizeMailboxFailed(Account account, String folder, String message) {
            failure = message;
            done = true;
        }

        @Override
        public void loadMessageForViewFinished(Account account, String folder, String uid, Message message) {
            this.message = message;
            done = true;
        }

        @Override
        public void loadMessageForViewFailed(Account account, String folder, String uid, Throwable t) {
            failure = String.valueOf(t);
            done = true;
        }
    }

    @Before
    public void signIn() throws Exception {
        host = new MailTestHost();
        host.signIn(MailTestHost.PASSWORD);
        account = Preferences.getPreferences(RuntimeEnvironment.getApplication()).getAccountByEmail(MailTestHost.USER);
        controller = MessagingController.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        host.stop();
    }

    private void await(final Heard heard) throws Exception {
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return heard.done;
            }
        });
        assertEquals(null, heard.failure);
    }

    private Heard synchronizeInbox() throws Exception {
        Heard heard = new Heard();
        controller.synchronizeMailbox(account, LocalStore.INBOX, heard, (Folder) null);
        await(heard);
        return heard;
    }

    @Test
    public void olderMailIsFetchedOnDemandAfterTheNewestThirty() throws Exception {
        File older = tmp.newFolder();
        for (int i = 1; i <= 29; i++) {
            Files.write(new File(older, String.format("old%02d.eml", i)).toPath(), String.format(
                    "From: b@example.com\r\nSubject: old %02d\r\nDate: Thu, 01 Oct 2026 10:%02d:00 +0000\r\n\r\nold\r\n",
                    i, i).getBytes("UTF-8"));
        }
        host.server.deliverEml(older, MailTestHost.USER);

        assertEquals(30, synchronizeInbox().newMessages);
        Heard more = new Heard();
        controller.loadMoreMessages(account, LocalStore.INBOX, more);
        await(more);

        assertEquals(2, more.newMessages);
        assertEquals(32, account.getLocalStore().getMessages(LocalStore.INBOX).size());
    }

    @Test
    public void moreMailOfAFolderTheStoreDoesNotKnowIsAFailure() throws Exception {
        synchronizeInbox();
        final Heard more = new Heard();
        controller.loadMoreMessages(account, "Gone", more);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return more.done;
            }
        });

        assertEquals("no folder Gone", more.failure);
    }

    @Test
    public void anOpenedMessageKeepsItsBodyInTheStoreAndTheCache() throws Exception {
        synchronizeInbox();
        String uid = account.getLocalStore().getMessages(LocalStore.INBOX).get(1).getUid();

        Heard heard = new Heard();
        controller.loadMessageForView(account, LocalStore.INBOX, uid, heard);
        await(heard);

        assertEquals("<p>Meeting at ten.</p>", ((HttpMimeMessage) heard.message).getContent().trim());
        assertEquals("<p>Meeting at ten.</p>", account.getLocalStore().getMessage(uid).getContent().trim());
        assertTrue(CacheInfoManager.getInstance(RuntimeEnvironment.getApplication()).isCacheMessageExist(uid));
    }

    @Test
    public void theLabelOfAReplyIsAmongTheLabelsOfItsConversation() throws Exception {
        host.server.deliverEml(new File(getClass().getResource("/eml9/1.eml").toURI()).getParentFile(),
                MailTestHost.USER);
        String label = host.server.addLabel(MailTestHost.USER, "Work");
        final boolean[] listed = new boolean[1];
        controller.listFolders(account, true, new MessagingListener() {
            @Override
            public void listFolders(Account account, Folder[] folders) {
                listed[0] = true;
            }
        });
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listed[0];
            }
        });
        synchronizeInbox();
        LocalStore store = account.getLocalStore();
        String budget = null;
        String reply = null;
        for (HttpMimeMessage message : store.getMessages(LocalStore.INBOX)) {
            if ("Budget".equals(message.getSubject())) {
                budget = message.getUid();
            } else if ("Re: Budget".equals(message.getSubject())) {
                reply = message.getUid();
            }
        }
        store.updateMessagesLabel(new ArrayList<String>(Collections.singletonList(reply)), ";" + label + ";");

        List<HashMap<String, String>> labels = store.getThreadMessageLabels((int) store.getThreadRoot(budget), 0, 0);
        assertEquals(1, labels.size());
        assertEquals("Work", labels.get(0).get("name"));
    }

    @Test
    public void aDroppedSessionIsSignedInAgainAndTheRequestSentAgain() throws Exception {
        host.server.dropSessions();

        assertEquals(3, synchronizeInbox().newMessages);
    }
}
