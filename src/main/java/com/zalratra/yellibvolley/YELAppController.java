/*
 * Keeps a Volley request queue and an image loader for one context. Every request added here gets
 * a tag, so a group of them can be cancelled with RequestQueue.cancelAll(tag).
 */
package com.zalratra.yellibvolley;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One request queue and image loader per controller, both created on first use.
 */
public class YELAppController {

    public static final String TAG = "YELAppController";

    private Context mContext;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    public YELAppController(Context context) {
        mContext = context;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Volley.newRequestQueue also starts the queue's dispatcher threads.
            mRequestQueue = Volley.newRequestQueue(mContext);
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            // Building the loader creates the queue if needed and uses a YELLruBitmapCache as its
            // image cache.
            mImageLoader = new ImageLoader(getRequestQueue(), new YELLruBitmapCache());
        }
        return mImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }
}
