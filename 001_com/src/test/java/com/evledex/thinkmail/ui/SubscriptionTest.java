package com.evledex.thinkmail.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.evledex.thinkmail.AppHost;
import com.evledex.thinkmail.MailTestHost;
import com.evledex.thinkmail.lib.helper.Mail139SharedPreferences;
import com.evledex.thinkmail.ui.mpost.subcrible.SubScribleContentActivity;
import com.evledex.thinkmail.ui.mpost.subcrible.SubScribleContentListActivity;
import com.suning.SNEmail.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** A subscription mail's row opens its articles, each fetched from the subscription server the setting names. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    private MailTestHost host;

    @After
    public void stopServer() {
        host.stop();
    }

    @Test
    public void aSubscriptionRowOpensItsArticlesFromTheSubscriptionServer() throws Exception {
        host = new MailTestHost("/eml9sub");
        final Activity main = AppHost.next(host.signIn(MailTestHost.PASSWORD));
        Mail139SharedPreferences.getInstance().put(main, SubScribleContentListActivity.SUBSCRIPTION_SERVER_KEY,
                "http://127.0.0.1:" + host.server.getPort());
        final ListView list = (ListView) main.findViewById(R.id.list);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() - list.getFooterViewsCount() == 1;
            }
        });
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Daily News", ((android.widget.TextView) row.findViewById(R.id.address_text)).getText().toString());

        list.performItemClick(row, 0, 0);
        final Activity articles = AppHost.next(main);
        assertEquals(SubScribleContentListActivity.class, articles.getClass());
        final ListView titles = (ListView) articles.findViewById(R.id.subscrible_list);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return titles.getCount() == 2;
            }
        });
        assertEquals("Rain in the north", titles.getItemAtPosition(0));

        titles.performItemClick(null, 0, 0);
        final Activity article = AppHost.next(articles);
        assertEquals(SubScribleContentActivity.class, article.getClass());
        final WebView page = (WebView) article.findViewById(R.id.subcrible_webView);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(page).getLastLoadDataWithBaseURL() != null;
            }
        });
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Heavy rain is expected"));

        // an article whose title names a tag shows that title as text
        titles.performItemClick(null, 1, 1);
        final WebView second = (WebView) AppHost.next(articles).findViewById(R.id.subcrible_webView);
        AppHost.waitUntil(() -> shadowOf(second).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(second).getLastLoadDataWithBaseURL().data.contains("<h3>What &lt;br&gt; does to a line</h3>"));
    }
}
