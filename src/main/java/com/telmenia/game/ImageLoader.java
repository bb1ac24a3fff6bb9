/*
 * Shows images from URLs in ImageViews, checking three places in turn. First is an in-memory map
 * keyed by URL, then files in cacheDir named by AppUtils.hashName(url) plus ".jpg", and last a
 * download on a new thread that fills both caches. initCacheDir must run first so that reads and
 * writes use the Images folder. Every display goes through showBitmap, which posts to the UI
 * thread.
 */
package com.telmenia.game;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import lib.sdk.util.AppUtils;
import lib.sdk.util.Logger;

public class ImageLoader {
    // Download threads write while the UI thread reads.
    private static Map<String, Bitmap> bitmapCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    private static String cacheDir = "";

    public static int dpToPx(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5
        // + 0.5, so 28.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Returns null when the file is missing or can't be decoded, which sends loadImage on to the
     * network.
     */
    public static Bitmap loadCachedBitmap(String url) {
        //尝试从本地加载文件
        String fileName = AppUtils.hashName(url);
        Bitmap bitmap = BitmapFactory.decodeFile(cacheDir + "/" + fileName + ".jpg");
        return bitmap;
    }

    public static void initCacheDir(Application app) {
        ImageLoader.cacheDir = AppUtils.getAppDir(app) + "/Images";
        File file = new File(ImageLoader.cacheDir);
        // mkdir creates only the last folder and its result is ignored; a folder that already
        // exists is fine.
        file.mkdir();
    }

    public static void loadImage(final Activity activity, final ImageView imageView, final String url) {
        //首先从内存缓存中加载内容
        Bitmap bitmap = ImageLoader.bitmapCache.get(url);
        if (bitmap != null) {
            showBitmap(activity, imageView, bitmap);
            return;
        }
        // A disk hit is put in memory so later calls skip the file read.
        bitmap = loadCachedBitmap(url);
        if (bitmap != null) {
            ImageLoader.bitmapCache.put(url, bitmap);
            showBitmap(activity, imageView, bitmap);
            Logger.debug("UITools", "显示本地图片");
            return;
        }

        //从网络中加载图片
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL address = new URL(url);
                    InputStream in = address.openStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // Data that is no image, such as an error page, is neither kept nor shown.
                    if (bitmap == null) {
                        return;
                    }
                    ImageLoader.bitmapCache.put(url, bitmap);
                    // The image is shown before it is saved, so the file write does not delay
                    // display.
                    showBitmap(activity, imageView, bitmap);
                    saveBitmap(url, bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Always writes JPEG at quality 100 whatever the source format was, to the same path that
     * loadCachedBitmap reads.
     */
    public static void saveBitmap(String url, Bitmap bitmap) {
        //文件被保存到cacheDir里面
        String fileName = AppUtils.hashName(url);
        fileName = ImageLoader.cacheDir + "/" + fileName + ".jpg";
        try (FileOutputStream outStream = new FileOutputStream(fileName)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
            Logger.debug("UITools", "保存图片到本地成功");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setVisible(View view, boolean visible) {
        // INVISIBLE keeps the view's layout space, unlike GONE.
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Needed because the download thread may not touch views; the bitmap is applied on the UI
     * thread.
     */
    public static void showBitmap(final Activity activity, final ImageView imageView, final Bitmap bitmap)    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageView.setImageBitmap(bitmap);
            }
        });
    }
}
