/*
 * A two-level in-memory bitmap cache keyed by URL, created lazily as one shared instance. A
 * MyLruCache holds strong references up to a quarter of the app's memory class. Every bitmap it
 * drops moves into an access-ordered map of soft references that keeps at most 25 entries. Lookups
 * try the LRU first, then move a live soft hit back into the LRU.
 */
package com.solvevan.pinche.net;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.solvevan.pinche.PincheApplication;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class GlobalImageMemCache {

    private static final int SOFT_CACHE_SIZE = 25;
    private static GlobalImageMemCache instance = null;
    private LinkedHashMap<String, SoftReference<Bitmap>> mSoftCache;
    private MyLruCache mLruCache;

    /**
     * Created on first call, using the application context from PincheApplication.
     */
    public static GlobalImageMemCache getInstance() {
        if (instance == null) {
            instance = new GlobalImageMemCache(PincheApplication.getInstance());
        }
        return instance;
    }

    private GlobalImageMemCache(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memClass = am.getMemoryClass();
        // The memory class is in megabytes. For example, 64 gives 67,108,864 bytes, and the LRU
        // gets a quarter, 16,777,216 bytes, as counted by MyLruCache.sizeOf.
        final int maxMemory = 1024 * 1024 * memClass;
        final int mCacheSize = maxMemory / 4;

        // The true flag selects access order, so the least recently read entry is the one dropped
        // once size passes 25.
        mSoftCache = new LinkedHashMap<String, SoftReference<Bitmap>>(SOFT_CACHE_SIZE, 0.75f,
                true) {
            private static final long serialVersionUID = 6040103833179403725L;

            @Override
            protected boolean removeEldestEntry(
                    Map.Entry<String, SoftReference<Bitmap>> eldest) {
                if (size() > SOFT_CACHE_SIZE) {
                    return true;
                }
                return false;
            }
        };

        mLruCache = new MyLruCache(mCacheSize, mSoftCache);
    }

    public Bitmap getBitmapFromCache(String url) {

        Bitmap bitmap = null;

        if (url != null) {
            synchronized (mLruCache) {
                bitmap = mLruCache.get(url);
                if (bitmap != null) {
                    // Removing and re-putting the bitmap marks it most recent. The remove also
                    // fires entryRemoved, which copies the bitmap into the soft map.
                    mLruCache.remove(url);
                    mLruCache.put(url, bitmap);
                    return bitmap;
                }
            }

            // The garbage collector may have cleared a soft referent, and a cleared entry is
            // removed here.
            synchronized (mSoftCache) {
                // 如果一级缓存中没有，则到二级缓存中找
                SoftReference<Bitmap> bitmapReference = mSoftCache.get(url);
                if (bitmapReference != null) {
                    // 从二级缓存中后去到图片
                    bitmap = bitmapReference.get();
                    if (bitmap != null) {
                        // 将图片移回一级缓存
                        mLruCache.put(url, bitmap);
                        mSoftCache.remove(url);
                        return bitmap;
                    } else {
                        mSoftCache.remove(url);
                    }
                }
            }

        }

        return null;
    }

    /**
     * Null bitmaps are ignored, and a null url makes LruCache.put throw.
     */
    public void addBitmapToCache(String url, Bitmap bitmap) {
        if (bitmap != null) {
            synchronized (mLruCache) {
                mLruCache.put(url, bitmap);
            }
        }
    }

    /**
     * Empties only the soft level; strong entries in the LRU remain.
     */
    public void clearCache() {
        mSoftCache.clear();
    }
}
