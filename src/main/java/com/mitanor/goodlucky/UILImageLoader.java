/*
 * Adapts the chat library's image loader interface to Universal Image Loader's singleton, which
 * gets a default configuration from the engine activity's application context on first use. A
 * target size is passed only when both sides are positive, otherwise null, leaving the size to the
 * library. Asynchronous results go to the chat's listener, failures as the fail reason's cause.
 */
package com.mitanor.goodlucky;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.qiyukf.unicorn.api.UnicornImageLoader;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * The customer-service chat's image loader, on Universal Image Loader.
 */
public class UILImageLoader implements UnicornImageLoader {

    private static ImageLoader loader() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The init check makes every later call reuse the same configured instance.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(
                    Cocos2dxHelper.getActivity().getApplicationContext()));
        }
        return imageLoader;
    }

    private static ImageSize size(int width, int height) {
        // Example: 40 by 30 gives an ImageSize of 40 by 30, while 0 by 30 gives null.
        return width > 0 && height > 0 ? new ImageSize(width, height) : null;
    }

    @Override
    public Bitmap loadImageSync(String uri, int width, int height) {
        return loader().loadImageSync(uri, size(width, height));
    }

    @Override
    public void loadImage(String uri, int width, int height, final ImageLoaderListener listener) {
        loader().loadImage(uri, size(width, height), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onLoadComplete(loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                listener.onLoadFailed(failReason.getCause());
            }
        });
    }
}
