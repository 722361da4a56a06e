/*
 * Keeps one process-wide list of LocalContact entries, the object itself being the ArrayList, and
 * tells observers when it changes. loadData fills it in two stages: a background read of the
 * database cache while the list is empty, then a fresh device read that replaces the list and
 * rewrites the database. Each stage posts an empty message whose handler callback notifies every
 * registered Observer. The constructor registers a contacts ContentObserver and starts loading
 * only when LibCommon.is139MailTyep() is true; otherwise the list stays empty until loadData is
 * called.
 */
package com.evledex.thinkmail.lib.mail.contact.LocalContact.logic;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;

import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.mail.contact.LocalContact.entity.LocalContact;
import com.evledex.thinkmail.lib.mail.contact.LocalContact.entity.PhoneContactInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class LocalContactMemoryCache extends ArrayList<LocalContact>
{
    private final String TAG = LocalContactMemoryCache.class.getSimpleName();

    private static LocalContactMemoryCache instance;

    public synchronized static LocalContactMemoryCache getInstance()
    {
        if (instance == null)
        {
            instance = new LocalContactMemoryCache();
        }
        return instance;
    }

    /**
     * True from the start of loadData until the device read finishes; the database stage does not
     * reset it.
     */
    private boolean                        isLoading;

    private final Notifier                       notifier;

    private final  Handler handler;

    private LocalContactMemoryCache()
    {
        // This handler and the ContentObserver's handler bind to the main Looper, so the first
        // caller may be any thread (the name replacement's worker too); observers are notified on
        // the main thread.
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                notifier.dataChangeNotify();
                return true;
            }
        });
        notifier = new Notifier();
        // 注册通讯录联系人数据变更监听器
        if (LibCommon.is139MailTyep())
        {
            ContentResolver cr = ThinkMailSDKManager.instance.getApplication().getContentResolver();
            cr.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, new ContentObserver(new Handler(Looper.getMainLooper()))
            {
                // 联系人信息变更回调
                @Override
                public void onChange(boolean selfChange)
                {
                    Log.d(TAG, "contact data change");
                    // Any change in device contacts reruns the whole of loadData.
                    loadData();

                }
            });
            loadData();
        }
    }

    public void loadData()
    {
        Log.d(TAG, "load data");
        isLoading = true;
        // 首先加载本地缓存
        if (this.isEmpty())
        {
            // The database read runs only while the list is empty, so on later reloads only the
            // device read happens.
            new Thread(new Runnable()
            {
                public void run()
                {
                    LocalContactLocalCache lcc = new LocalContactLocalCache(ThinkMailSDKManager.instance.getApplication());
                    Collection<? extends LocalContact> stored = lcc.query();
                    synchronized (LocalContactMemoryCache.this)
                    {
                        // Skip stored entries when the device read has already filled the list.
                        if (isEmpty())
                        {
                            addAll(stored);
                        }
                    }
                    // The message carries no data; its only effect is the observer notification in
                    // handleMessage.
                    Message msg = handler.obtainMessage();
                    msg.sendToTarget();
                }
            }).start();
        }

        // 同步联系人

        ContactProvider cp = new ContactProvider(ThinkMailSDKManager.instance.getApplication());
        // With false, this listener runs on the AsyncTask worker thread, so clearing, refilling
        // and persisting all happen there while holding this cache's monitor.
        cp.loadInAsyn(new ContactProvider.ContactObtainCompleteListener()
        {
            @Override
            public void onContactObtainComplete(List<PhoneContactInfo> pcis)
            {
                synchronized (LocalContactMemoryCache.this)
                {
                    if (!isEmpty())
                    {
                        clear();
                    }
                    LocalContactHelper.fillData(pcis, LocalContactMemoryCache.this);

                    LocalContactLocalCache lcc = new LocalContactLocalCache(ThinkMailSDKManager.instance.getApplication());
                    // Passes the cache itself; because insert skips empty lists, a device read
                    // that yields no entries leaves the old database rows in place.
                    lcc.insert(LocalContactMemoryCache.this);
                }
                Message msg = handler.obtainMessage();
                msg.sendToTarget();
                isLoading = false;
            }
        }, false);
    }

    public boolean isLoading()
    {
        return isLoading;
    }

    /**
     * 添加数据变更监听器
     * 
     * @param observer
     */
    public void addObserver(Observer observer)
    {
        notifier.addObserver(observer);
    }

    public void deleteObserver(Observer observer)
    {
        notifier.deleteObserver(observer);
    }

    /**
     * Observable.setChanged is protected, so this subclass calls it before notifyObservers, which
     * notifies nothing unless the changed flag is set.
     */
    private class Notifier extends Observable
    {
        public void dataChangeNotify()
        {
            setChanged();
            notifyObservers();
        }
    }
}
