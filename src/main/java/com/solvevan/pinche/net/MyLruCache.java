/*
 * An LruCache of bitmaps that counts each entry by its bytes. It hands every removed bitmap to the
 * soft-reference map it shares with GlobalImageMemCache.
 */
package com.solvevan.pinche.net;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;

class MyLruCache extends LruCache<String, Bitmap> {

    LinkedHashMap<String, SoftReference<Bitmap>> mSoftCache;


    public MyLruCache(int maxSize, LinkedHashMap<String, SoftReference<Bitmap>> softCache) {
        super(maxSize);
        this.mSoftCache = softCache;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // For example, 400 row bytes times a height of 300 counts 120,000 against maxSize.
        return value != null ? value.getRowBytes() * value.getHeight() : 0;
    }

    /**
     * Because evicted is not checked, this runs for evictions, explicit removes and replacements
     * alike.
     */
    @Override
    protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {

        // 每删除一个对象，都将其加入到软缓存中
        if (oldValue != null) {
            mSoftCache.put(key, new SoftReference<Bitmap>(oldValue));
        }
    }

}
