package com.alnedex.common.manager.init;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import org.androidannotations.annotations.EBean;

/**
 * Shared set-up of the image loader's display options.
 */
@EBean(scope = EBean.Scope.Singleton)
public class InitManager {

    /**
     * Display options for an image: defaultImageRes (0 for none) while loading, for an empty
     * address and on failure; kept in memory, and on disk when cacheOnDisk.
     */
    public DisplayImageOptions.Builder getOptionBuilder(int defaultImageRes, boolean cacheOnDisk) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(cacheOnDisk)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
        if (defaultImageRes != 0) {
            builder.showImageOnLoading(defaultImageRes)
                    .showImageForEmptyUri(defaultImageRes)
                    .showImageOnFail(defaultImageRes);
        }
        return builder;
    }
}
