/*
 * Stand-in for the image loader of the app's volley fork, which no registry serves. It comes before
 * the served volley jar on the class path and replaces that jar's ImageLoader: it answers from the
 * app's memory cache when it can, else fetches the image with the jar's ImageRequest through the
 * queue and keeps it in that cache. In the fork an ImageListener is a CommonListener, so it also
 * takes the request's errors and progress.
 */
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;

public class ImageLoader {

    /** The memory cache of decoded images, by address and size. */
    public interface ImageCache {
        Bitmap getBitmap(String url);

        void putBitmap(String url, Bitmap bitmap);
    }

    /**
     * Told once at once (with the cached image, or none yet), then once more when a fetched image
     * arrives; errors and progress come through the CommonListener calls.
     */
    public interface ImageListener extends Response.CommonListener {
        void onResponse(ImageContainer response, boolean isImmediate);
    }

    /** The image of one get: null until it is there. */
    public class ImageContainer {
        private Bitmap bitmap;

        ImageContainer(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    private final RequestQueue queue;
    private final ImageCache cache;

    public ImageLoader(RequestQueue queue, ImageCache cache) {
        this.queue = queue;
        this.cache = cache;
    }

    /** maxWidth and maxHeight bound the decoded size; 0 leaves a side as it is. */
    public ImageContainer get(String url, final ImageListener listener, int maxWidth, int maxHeight) {
        final String key = maxWidth + "x" + maxHeight + " " + url;
        final ImageContainer container = new ImageContainer(cache.getBitmap(key));
        listener.onResponse(container, true);
        if (container.bitmap == null) {
            queue.add(new ImageRequest(url, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    cache.putBitmap(key, bitmap);
                    container.bitmap = bitmap;
                    listener.onResponse(container, false);
                }
            }, maxWidth, maxHeight, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, listener));
        }
        return container;
    }
}
