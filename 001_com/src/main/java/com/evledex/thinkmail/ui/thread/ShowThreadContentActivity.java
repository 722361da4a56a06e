package com.evledex.thinkmail.ui.thread;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.ui.util.ReadMailUtil;

/** A message's body on the whole screen, under its sender's name (a double tap on the body opens it). */
public class ShowThreadContentActivity extends Activity {

    public static void showThreadContent(Activity activity, Message message, String accountUuid, String displayName) {
        Intent intent = new Intent(activity, ShowThreadContentActivity.class);
        intent.putExtra("uuid", accountUuid);
        intent.putExtra("uid", message.getUid());
        intent.putExtra("name", displayName);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("name"));
        WebView body = new WebView(this);
        setContentView(body);
        Account account = Preferences.getPreferences(this).getAccount(getIntent().getStringExtra("uuid"));
        try {
            String text = account.getLocalStore().getMessage(getIntent().getStringExtra("uid")).getContent();
            String page = ReadMailUtil.buildContentFromTemplate(ReadMailUtil.getReadmailHtmlTemplate(this),
                    ReadMailUtil.insertThinkmailQuoteHtmlButton(text));
            body.loadDataWithBaseURL("http://", page, "text/html", "utf-8", null);
        } catch (MessagingException e) {
            finish();
        }
    }
}
