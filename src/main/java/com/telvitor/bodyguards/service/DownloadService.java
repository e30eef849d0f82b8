/*
 * Downloads a list of image URLs in the background, decodes each into a Bitmap and scales it to a
 * fixed width of 252 pixels. Every result goes to a DownloadListener through onFinish or onFailed.
 * The executor is static and single-threaded, so downloads from all DownloadService instances run
 * one at a time, in submission order.
 */
package com.telvitor.bodyguards.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class DownloadService {
    /**
     * Shared by every instance; with one thread, a slow URL delays every URL queued after it.
     */
    static final ExecutorService DEFAULT_EXECUTOR = Executors.newFixedThreadPool(1);
    final String TAG = getClass().getSimpleName();
    final int BUFFER_SIZE = 1024;
    private List<String> mUrlList;
    private DownloadListener mListener;

    public DownloadService(List<String> urlList, DownloadListener listener) {
        mUrlList = urlList;
        mListener = listener;
    }

    /**
     * Only queues the work and returns at once; listener callbacks arrive later on the executor
     * thread, not on the caller's thread.
     */
    public void download() {
        try {
            for (final String url : mUrlList) {
                DEFAULT_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        downloadImage(url);
                    }
                });
            }
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        }
    }

    private void downloadImage(String urlStr) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            int rspCode = conn.getResponseCode();
            if (rspCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                // A 200 response that does not decode to an image is reported through onFailed,
                // with "200" as the error text.
                if (bitmap == null) {
                    // 响应内容无法解码为图片
                    if (mListener != null) {
                        mListener.onFailed(urlStr, String.valueOf(rspCode));
                    }
                    conn.disconnect();
                    return;
                }
                // Height-to-width ratio used to keep the aspect; for example, 1000x500 gives 0.5,
                // so the result is 252x126 (the cast truncates any fraction).
                float scale = ((float) bitmap.getHeight()) / ((float) bitmap.getWidth());
                int dstWidth = 252;
                bitmap = Bitmap.createScaledBitmap(bitmap, dstWidth, (int)(dstWidth * scale), false);
                if (mListener != null) {
                    mListener.onFinish(urlStr, bitmap);
                }
            } else {
                // Any status other than 200 (redirects included) is reported as the numeric code
                // in text form.
                if (mListener != null) {
                    mListener.onFailed(urlStr, String.valueOf(rspCode));
                }
            }
        } catch (MalformedURLException e) {
            if (mListener != null) {
                mListener.onFailed(urlStr, e.getMessage());
            }
        } catch (IOException e) {
            if (mListener != null) {
                mListener.onFailed(urlStr, e.getMessage());
            }
        }
        // Reached after success, after a non-200 status and after either caught exception, so the
        // connection is released on each of those paths.
        if (conn != null) {
            conn.disconnect();
        }
    }

    public interface DownloadListener {
        void onFinish(String url, Bitmap bitmap);
        void onFailed(String url, String err);
    }
}
