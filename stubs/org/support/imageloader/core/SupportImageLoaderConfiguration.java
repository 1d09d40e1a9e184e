package org.support.imageloader.core;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/** Stands in for the help-desk SDK's repackaged image loader configuration: universal-image-loader's. */
public class SupportImageLoaderConfiguration {
    final ImageLoaderConfiguration configuration;

    private SupportImageLoaderConfiguration(ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    public static SupportImageLoaderConfiguration createDefault(Context context) {
        return new SupportImageLoaderConfiguration(ImageLoaderConfiguration.createDefault(context));
    }
}
