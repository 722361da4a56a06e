/*
 * Resolves an email address to a contact's display name from LocalContactMemoryCache and hands the
 * result back to the requester. excute queues a NameReplaceTask only if its isReplace() returns
 * true. A single worker thread takes tasks in FIFO order, scans the cache for an entry whose email
 * equals obtainEmail(), and posts a message with the found name, or null, plus the source address.
 * The handler callback passes that name through setRealName and calls task.replace(src, name) on
 * the handler's thread.
 */
package com.evledex.thinkmail.lib.mail.contact.LocalContact.logic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.util.Log;

import com.evledex.thinkmail.lib.mail.contact.LocalContact.entity.LocalContact;

import java.util.LinkedList;
import java.util.Queue;

public class LocalContactNameReplace
{
    public static String TAG = "LocalContactNameReplace";

    public interface NameReplaceTask
    {
        public boolean isReplace();
        public String obtainEmail();
        public void replace(String src, String des);
    }

    private final Queue<NameReplaceTask> queue;

    private final  WrokThread[] workThread;

    /**
     * Created without an explicit Looper, so it binds to the Looper of the thread that first calls
     * getInstance; that thread must have one, or the Handler constructor throws.
     */
    private final Handler handler;

    private static LocalContactNameReplace       instance;

    public synchronized static LocalContactNameReplace getInstance()
    {
        if (instance == null)
        {
            instance = new LocalContactNameReplace();
        }
        return instance;
    }

    private LocalContactNameReplace()
    {
        queue = new LinkedList<NameReplaceTask>();
        // One worker only, so lookups run one at a time in queue order.
        workThread = new WrokThread[1];
        handler = new Handler(new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                NameReplaceTask task = (NameReplaceTask)msg.obj;
                Bundle bundle = msg.getData();
                String name = setRealName(bundle.getString("name"));
                String src = bundle.getString("src");
                // When no cache entry matched, name is null and the task receives null as des.
                task.replace(src,name);
                return false;
            }
        });
        int len = workThread.length;
        for (int i = 0; i < len; i++)
        {
            workThread[i] = new WrokThread();
            workThread[i].start();
        }
    }

    public void excute(NameReplaceTask task)
    {
        if (task.isReplace())
        {
            synchronized (queue)
            {
                queue.offer(task);
                // Wakes the waiting worker; notify requires holding the queue's monitor, which
                // this block supplies, the same monitor the worker waits on.
                queue.notify();
            }
        }
    }

    private class WrokThread extends Thread
    {

        @Override
        public void run()
        {
            while (true)
            {
                try
                {
                    NameReplaceTask task;
                    synchronized (queue)
                    {
                        if (queue.isEmpty())
                        {
                            // Waits only when the queue is empty at this moment, then takes the
                            // head task.
                            queue.wait();
                        }
                        task = queue.poll();
                    }

                    boolean found = false;
                    String src = task.obtainEmail();
                    LocalContactMemoryCache cache = LocalContactMemoryCache.getInstance();
                    int size = cache.size();
                    // The size is read once and entries are fetched by index without locking the
                    // cache, which a device reload may clear and refill meanwhile.
                    for (int i = 0; i < size; i++)
                    {
                        LocalContact lc;
                        try
                        {
                            lc = cache.get(i);
                        } catch (IndexOutOfBoundsException e)
                        {
                            // The cache shrank while it was being read; stop and answer as not found.
                            break;
                        }
                        String email = lc.getEmail();
                        // Exact, case-sensitive match; the first entry with that email wins, so
                        // later entries with the same email are ignored.
                        if (src.equals(email))
                        {
                            Log.d(TAG, "[for]" + lc.getName());
                            Message msg = handler.obtainMessage();
                            msg.obj = task;
                            Bundle data = new Bundle();
                            data.putString("name", lc.getName());
                            data.putString("src", src);
                            msg.setData(data);
                            msg.sendToTarget();
                            found = true;
                            break;
                        }
                    }
                    if (!found)
                    {
                        Log.d(TAG, "[src]" + src);
                        Message msg = handler.obtainMessage();
                        msg.obj = task;
                        Bundle data = new Bundle();
                        data.putString("name", null);
                        data.putString("src", src);
                        msg.setData(data);
                        msg.sendToTarget();
                    }
                } catch (InterruptedException e)
                {
                    // An interrupt is only printed; the loop goes on, so the worker never ends.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null for null or blank input; otherwise takes the first RFC 822 token and returns
     * its name, else the part before "@", else the whole address, so "x <y@z>" gives "x" and "y@z"
     * gives "y".
     */
    public String setRealName(String string){
        // first, tokenize the address, which is in rfc822 format
        Rfc822Token token;
        String personal = null;
        String email = null;
        if(string== null || string.trim().equals("")){
        }else{
            if (string!=null){
                Rfc822Token[] tokens =  Rfc822Tokenizer.tokenize(string);
                token = tokens[0];
                personal=token.getName();
                email = token.getAddress();
            }
            if(personal == null){
                String[] emailArr = email.split("@", 2);
                if(emailArr !=null && emailArr.length >1){
                    personal = emailArr[0];
                }
            }

            if (TextUtils.isEmpty(personal)) {
                personal = email;
            }
        }
        return personal;
    }
}
