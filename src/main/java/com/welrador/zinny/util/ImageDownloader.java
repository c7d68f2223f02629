/*
 * Wraps the shared Universal Image Loader instance. initialize sets it up with the default
 * configuration, and displayImage then loads a URL into a view through it.
 */
package com.welrador.zinny.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Loads images into views through Universal Image Loader.
 */
public class ImageDownloader {

    private ImageDownloader() {}

    public static void initialize(Context context) {
        // Repeated calls keep the first configuration. displayImage relies on this having run
        // first.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    public static void displayImage(String url, ImageView view, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, view, listener);
    }
}
