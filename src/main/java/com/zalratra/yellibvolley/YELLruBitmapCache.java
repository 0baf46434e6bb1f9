/*
 * Keeps decoded bitmaps in memory for Volley's ImageLoader, keyed by URL, evicting the least
 * recently used ones once their total size in kilobytes passes the limit.
 */
package com.zalratra.yellibvolley;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class YELLruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache
{
    public static int getDefaultLruCacheSize() {
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        return maxMemory / 8;
    }

    public YELLruBitmapCache() {
        this(getDefaultLruCacheSize());
    }

    public YELLruBitmapCache(int sizeInKiloBytes) {
        super(sizeInKiloBytes);
    }

    
    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Weighs each bitmap in whole kilobytes to match the constructor's limit: 4000 row bytes ×
        // 1000 rows gives 3906.
        return value.getRowBytes() * value.getHeight() / 1024;
    }

    
    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    
    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }

}
