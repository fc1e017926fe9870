/*
 * Downloads images into a file cache under FileUtils.IMAGE_CACHE_PATH, naming each file by a
 * caller's key plus ".jpg", and reads them back as Drawables. loadAsynImageFromUrl starts a
 * LoadimgTask, which saves the download in doInBackground, then loads the file in onPostExecute
 * and hands it to an OnLoadListener. loadImageFromUrl does the same work synchronously: it reuses
 * an existing file and streams straight from the network when no sd card exists. saveToFile
 * deletes a file whose copy failed, so later calls never reuse a truncated image.
 */
package com.solvevan.pinche.net;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.solvevan.pinche.utils.FileUtils;
import com.solvevan.pinche.utils.StringUtils;
import com.solvevan.pinche.utils.ThreadBlockingTask;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class HttpImagePool {

    private final static String LOG_TAG = "ImageGetFromHttp";
    /**
     * The value is 45,000 ms and is applied to connecting and to each read.
     */
    public final static int TIMEOUTS = 45000;


    /**
     * With a blank URL or a null listener no task starts, and the listener is never called.
     */
    public static void loadAsynImageFromUrl(String url, String filename,
                                            OnLoadListener listener) throws IOException {
        if (StringUtils.isNotBlank(url) && listener != null) {
            new LoadimgTask(url, filename, listener).execute();
        }
    }


    static class LoadimgTask extends ThreadBlockingTask<Void, Void, Void> {

        String url;
        /**
         * Holds the cache file name key passed as filename.
         */
        String author;
        OnLoadListener listener;

        LoadimgTask(String url, String author, OnLoadListener listener) {
            this.url = url;
            this.author = author;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Without an sd card nothing is downloaded. onPostExecute still runs and passes null
            // to the listener, because loadSdcardImg finds no card either.
            if (FileUtils.isSdcardExist()) {
                String path = FileUtils.IMAGE_CACHE_PATH;
                FileUtils.createDirFile(path);
                path += author + ".jpg";
                File file = new File(path);
                // Each download gets its own client, which the finally block shuts down on every
                // path.
                HttpClient client = new DefaultHttpClient();
                HttpGet getRequest = new HttpGet(url);
                try {
                    // 设置连接超时时间
                    HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUTS);
                    HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUTS);

                    HttpResponse response = client.execute(getRequest);

                    int statusCode = response.getStatusLine().getStatusCode();
                    // Returns before writing, so the listener later gets whatever file already
                    // exists under this key, or null.
                    if (statusCode != HttpStatus.SC_OK) {
                        Log.w(LOG_TAG,
                                "Error " + statusCode + " while retrieving bitmap from " + url);
                        return null;
                    }

                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        InputStream inputStream = null;
                        try {
                            inputStream = entity.getContent();
                            // Overwrites any existing file for this key.
                            saveToFile(new DataInputStream(inputStream), file);
                        } finally {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            // Runs after the stream is closed, even when saving throws, to release
                            // the entity.
                            entity.consumeContent();
                        }
                    }
                } catch (IOException e) {
                    // Aborting drops a connection left part way through a response.
                    getRequest.abort();
                    Log.w(LOG_TAG, "I/O error while retrieving bitmap from " + url, e);
                } catch (IllegalStateException e) {
                    getRequest.abort();
                    Log.w(LOG_TAG, "Incorrect URL: " + url);
                } catch (Exception e) {
                    getRequest.abort();
                    Log.w(LOG_TAG, "Error while retrieving bitmap from " + url, e);
                } finally {
                    client.getConnectionManager().shutdown();
                }
            }

            return null;
        }

        /**
         * Reads the result back from disk rather than receiving it from the background step. On an
         * IOException the trace is printed and the listener is not called.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (listener != null) {
                try {
                    Drawable drawable = loadSdcardImg(author);
                    listener.complete(drawable);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public interface OnLoadListener {

        void complete(Drawable drawable);
    }


    /**
     * Returns null when there is no sd card or no file for the key. Drawable.createFromStream also
     * gives null for data it cannot decode.
     */
    public static Drawable loadSdcardImg(String author) throws IOException {
        Drawable d = null;
        if (FileUtils.isSdcardExist()) {
            String path = FileUtils.IMAGE_CACHE_PATH;
            FileUtils.createDirFile(path);

            File file = new File(path + author + ".jpg");
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                try {
                    d = Drawable.createFromStream(fis, "src");
                } finally {
                    fis.close();
                }
            }
        }
        return d;
    }

    /**
     * On a cache miss it saves the download and calls itself once. The second call finds the file
     * and decodes it. A failed save throws out of saveToFile, so the method cannot recurse again.
     */
    public static Drawable loadImageFromUrl(String url, String author) throws IOException {
        Drawable d;
        if (FileUtils.isSdcardExist()) {
            String path = FileUtils.IMAGE_CACHE_PATH;
            FileUtils.createDirFile(path);

            File file = new File(path + author + ".jpg");
            if (!file.exists()) {
                URL m = new URL(url);
                InputStream i = (InputStream) m.getContent();
                DataInputStream in = new DataInputStream(i);
                try {
                    saveToFile(in, file);
                } finally {
                    closeQuietly(in);
                }
                d = loadImageFromUrl(url, author);
            } else {
                FileInputStream fis = new FileInputStream(file);
                try {
                    d = Drawable.createFromStream(fis, "src");
                } finally {
                    fis.close();
                }
            }
        } else {
            // With no sd card the image is decoded straight from the network and nothing is
            // cached.
            URL m = new URL(url);
            InputStream i = (InputStream) m.getContent();
            try {
                d = Drawable.createFromStream(i, "src");
            } finally {
                i.close();
            }
        }

        return d;
    }

    /** Copies in to file; a copy that fails part way leaves no file behind. */
    private static void saveToFile(InputStream in, File file) throws IOException {
        @SuppressWarnings("resource")
        FileOutputStream out = new FileOutputStream(file);
        // Set only after both streams close, so a failure in out.close also deletes the file.
        boolean done = false;
        try {
            byte[] buffer = new byte[1024];
            int byteread = 0;
            while ((byteread = in.read(buffer)) != -1) {
                out.write(buffer, 0, byteread);
            }
            // Closes the caller's stream as well, so the caller's own close repeats it.
            in.close();
            out.close();
            done = true;
        } finally {
            if (!done) {
                closeQuietly(out);
                file.delete();
            }
        }
    }

    /**
     * Logs close errors instead of throwing, so cleanup cannot replace an exception already in
     * flight.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                Log.w(LOG_TAG, "Error while closing stream", e);
            }
        }
    }

}
