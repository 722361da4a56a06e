package com.evledex.thinkmail.ui.mpost.subcrible;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.MessageReference;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.controller.MessagingListener;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.helper.Mail139SharedPreferences;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.suning.SNEmail.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.util.ArrayList;

/**
 * The articles of a subscription mail (extras "messageId", "title" = "address;name" of its
 * column, "prefrence"): the mail's links, each opened in the article view. The articles live on
 * the subscription server; the setting {@link #SUBSCRIPTION_SERVER_KEY} points the links at
 * another host.
 */
public class SubScribleContentListActivity extends Activity {

    /** The setting that replaces the subscription server's address, such as http://127.0.0.1:8025. */
    public static final String SUBSCRIPTION_SERVER_KEY = "subscription_server";

    private final ArrayList<RssData> mArticles = new ArrayList<RssData>();
    private ArrayAdapter<String> mAdapter;
    private String mColumnName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscrible_content_list);
        String title = getIntent().getStringExtra("title");
        String[] column = title == null ? new String[0] : title.split(";", 2);
        mColumnName = column.length > 1 && column[1].length() > 0 && !"null".equals(column[1]) ? column[1] : column.length > 0 ? column[0] : "";
        ((TextView) findViewById(R.id.subscrible_top_title)).setText(mColumnName);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = (ListView) findViewById(R.id.subscrible_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SubScribleContentListActivity.this, SubScribleContentActivity.class);
                intent.putExtra("info", new WrapedRssContentInfo(mArticles, position, mColumnName));
                startActivity(intent);
            }
        });
        MessageReference reference = getIntent().getParcelableExtra("prefrence");
        Account account = Preferences.getPreferences(this).getAccount(reference.accountUuid);
        String uid = getIntent().getStringExtra("messageId");
        try {
            LocalStore.HttpMimeMessage message = account.getLocalStore().getMessage(uid);
            if (message.getContent() != null) {
                show(message.getContent());
                return;
            }
            IMessagingControllerFactory.create(account, this).loadMessageForView(account,
                    message.getFolder().getName(), uid, new MessagingListener() {
                        @Override
                        public void loadMessageForViewFinished(Account account, String folder, String uid,
                                Message message) {
                            show(((LocalStore.HttpMimeMessage) message).getContent());
                        }
                    });
        } catch (MessagingException e) {
            finish();
        }
    }

    /** Lists the links of the mail's text as articles, on the subscription server the setting names. */
    private void show(String content) {
        String server = Mail139SharedPreferences.getInstance().get(this, SUBSCRIPTION_SERVER_KEY);
        mArticles.clear();
        mAdapter.clear();
        for (Element link : Jsoup.parse(content == null ? "" : content).select("a[href]")) {
            String href = link.attr("href");
            if (server != null && server.length() > 0) {
                Uri uri = Uri.parse(href);
                href = server + uri.getEncodedPath() + (uri.getEncodedQuery() == null ? "" : "?" + uri.getEncodedQuery());
            }
            mArticles.add(new RssData(link.text(), href));
            mAdapter.add(link.text());
        }
    }
}
