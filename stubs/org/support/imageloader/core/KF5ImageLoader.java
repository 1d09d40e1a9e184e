package org.support.imageloader.core;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/** Stands in for the help-desk SDK's repackaged image loader: hands on to universal-image-loader. */
public class KF5ImageLoader {
    private static final KF5ImageLoader INSTANCE = new KF5ImageLoader();

    public static KF5ImageLoader getInstance() {
        return INSTANCE;
    }

    /** A second init keeps the first configuration, as universal-image-loader does. */
    public void init(SupportImageLoaderConfiguration configuration) {
        ImageLoader.getInstance().init(configuration.configuration);
    }

    /** The loader, set up with the default configuration if no screen did it yet. */
    public ImageLoader loader(Context context) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return loader;
    }

    public void displayImage(String uri, ImageView imageView) {
        loader(imageView.getContext()).displayImage(uri, imageView);
    }
}
