/*
 * Keeps one process-wide Volley RequestQueue and ImageLoader in static fields that are created
 * lazily. initConnect or getGloableQueue must run before addRequest or cancelAllRequest, and
 * getGloableLoader must run before loadImage, because those methods use the fields directly.
 * getImageListener builds callbacks that show an ImageView's default, loaded or error image.
 */
package com.evledex.thinkmail.lib.helper.net;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;

import java.io.File;

/**
 * 〈Volley 管理类〉
 */
public class VolleyConnectManager {

    private static RequestQueue sRequestQueue;
    private static ImageLoader sImageLoader;
    /**
     * Each newRequestQueue call replaces this field, so getCachedImageFile reads the disk cache of
     * the most recently built queue.
     */
    private static DiskBasedCache mDiskCache;
    /**
     * Memory-cache size in bytes, set to a quarter of the memory class, which ActivityManager
     * reports in megabytes; a class of 64 gives 1024*1024*64/4 = 16777216. Because it is computed
     * at class load, ThinkMailSDKManager.instance must already hold its application.
     */
    private static final int MEM_CACHE_SIZE = 1024 * 1024 * ((ActivityManager) ThinkMailSDKManager.instance.getApplication().getSystemService("activity"))
            .getMemoryClass() / 4;


    public static void initConnect(Context context) {
        getGloableQueue(context);
    }

    /**
     * Builds the queue only on the first call and returns the same instance after that; the log
     * tag is set on every call.
     */
    public static RequestQueue getGloableQueue(Context context) {
        if (sRequestQueue == null) {
            sRequestQueue = newRequestQueue(context);
        }
        VolleyLog.setTag("Volley[ThinkMail]");
        return sRequestQueue;
    }

    /**
     * Builds and starts a new queue whose disk cache lives in CacheUtils' external cache
     * directory. A null stack falls back to HurlStack, and start() launches the dispatchers, so
     * the queue accepts work at once.
     */
    public static RequestQueue newRequestQueue(Context context, HttpStack stack) {
        File file = CacheUtils.getExternalCacheDir(ThinkMailSDKManager.instance.getApplication());
        HttpStack newStack = stack;
        if (newStack == null) {
            newStack = new HurlStack();
        }
        Network network = new BasicNetwork(newStack);
        mDiskCache = new DiskBasedCache(file);
        RequestQueue queue = new RequestQueue(mDiskCache, network);
        queue.start();
        return queue;
    }

    public static RequestQueue newRequestQueue(Context context) {
        return newRequestQueue(context, null);
    }

    /**
     * Creates the shared queue too if needed; the in-memory cache is limited to MEM_CACHE_SIZE.
     */
    public static ImageLoader getGloableLoader(Context context) {
        if (sImageLoader == null) {
            sImageLoader = new ImageLoader(getGloableQueue(context), new BitmapLruCache(MEM_CACHE_SIZE));
        }
        return sImageLoader;
    }

    /**
     * A null tag keeps any tag the request already has. Tagged requests can later be cancelled
     * together with cancelAllRequest(tag).
     */
    public static Request addRequest(Request<?> request, Object tag) {
        if (tag != null) {
            request.setTag(tag);
        }
        request = sRequestQueue.add(request);
        return request;
    }

    public static Request addRequest(Request<?> request) {
        return addRequest(request, null);
    }

    public static void cancelAllRequest(RequestQueue.RequestFilter filter) {
        sRequestQueue.cancelAll(filter);
    }


    public static void cancelAllRequest(Object requestTag) {
        sRequestQueue.cancelAll(requestTag);
    }

    /**
     * Returns the path the disk cache uses for this key without checking that the file exists.
     */
    public static File getCachedImageFile(String requestUrl) {
        return mDiskCache.getFileForKey(requestUrl);
    }

    public static ImageLoader.ImageContainer loadImage(String requestUrl, ImageLoader.ImageListener imageListener) {
        return loadImage(requestUrl, imageListener, 0, 0);
    }

    /**
     * A maxWidth or maxHeight of 0 means no size limit on that side.
     */
    public static ImageLoader.ImageContainer loadImage(String requestUrl, ImageLoader.ImageListener imageListener,
                                                       int maxWidth, int maxHeight) {
        return sImageLoader.get(requestUrl, imageListener, maxWidth, maxHeight);
    }


    public static ImageLoader.ImageListener getImageListener(final ImageView view,
                                                             final Drawable defaultImageDrawable, final Drawable errorImageDrawable, final boolean visible) {
        return new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // visible true shows the view with the error drawable, if one was given; false
                // hides it.
                if (visible) {
                    view.setVisibility(View.VISIBLE);
                    if (errorImageDrawable != null) {
                        view.setImageDrawable(errorImageDrawable);
                    }
                } else {
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // ImageLoader calls this immediately, possibly with a null bitmap, and again when
                // the bitmap arrives; isImmediate tells these calls apart.
                view.setVisibility(View.VISIBLE);
                if (response.getBitmap() != null) {
                    // The 100 ms cross-fade from the default drawable runs only for bitmaps that
                    // arrive later; cached hits are set directly.
                    if (!isImmediate && defaultImageDrawable != null) {
                        final TransitionDrawable td = new TransitionDrawable(
                                new Drawable[]{
                                        defaultImageDrawable,
                                        new BitmapDrawable(ThinkMailSDKManager.instance.getApplication().getResources(),response.getBitmap())
                                });
                        td.setCrossFadeEnabled(true);
                        view.setImageDrawable(td);
                        td.startTransition(100);
                    } else {
                        view.setImageBitmap(response.getBitmap());
                    }
                } else if (defaultImageDrawable != null) {
                    if (visible) {
                        view.setVisibility(View.VISIBLE);
                        view.setImageDrawable(defaultImageDrawable);
                    } else {
                        view.setVisibility(View.GONE);
                    }
                }
            }
             @Override
            public void onProccessResponse(int progress) {

            }

            @Override
            public void onProccessPost(int total, int currentProgress) {

            }
        };
    }


}
