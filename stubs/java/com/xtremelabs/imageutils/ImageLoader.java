// Small working replacement for the image utils library (not served): loads URLs into ImageViews through
// Picasso's shared instance, tagging the requests with this loader so destroy() cancels them. Without a
// listener Picasso sets the image; with one the listener gets the Bitmap (the view shows the placeholder,
// or the error image on failure). The memory cache size is left to Picasso's shared cache.
package com.xtremelabs.imageutils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.util.HashMap;
import java.util.Map;

public class ImageLoader {
    private Options defaultOptions = new Options();
    private Picasso picasso;
    // Picasso keeps targets only weakly, so pending ones are held here.
    private final Map<ImageView, Target> targets = new HashMap<>();

    public static class Options {
        public int placeholderImageResourceId;
        public int unsuccessfulLoadResourceId;
    }

    public static ImageLoader buildImageLoaderForActivity(Activity activity) {
        return new ImageLoader();
    }

    public static ImageLoader buildImageLoaderForSupportFragment(Fragment fragment) {
        return new ImageLoader();
    }

    public void setMaximumMemCacheSize(long bytes) {
    }

    public void setDefaultOptions(Options options) {
        defaultOptions = options;
    }

    public void loadImage(ImageView imageView, String url) {
        request(imageView, url).into(imageView);
    }

    public void loadImage(final ImageView imageView, final String url, final ImageLoaderListener listener) {
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                targets.remove(imageView);
                listener.onImageAvailable(imageView, bitmap, ImageReturnedFrom.valueOf(from.name()));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                targets.remove(imageView);
                if (errorDrawable != null) {
                    imageView.setImageDrawable(errorDrawable);
                }
                listener.onImageLoadError("Failed to load " + url);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                if (placeHolderDrawable != null) {
                    imageView.setImageDrawable(placeHolderDrawable);
                }
            }
        };
        RequestCreator request = request(imageView, url);
        Target previous = targets.put(imageView, target);
        if (previous != null) {
            picasso.cancelRequest(previous);
        }
        request.into(target);
    }

    public void destroy() {
        if (picasso != null) {
            picasso.cancelTag(this);
        }
        targets.clear();
    }

    private RequestCreator request(ImageView imageView, String url) {
        picasso = Picasso.with(imageView.getContext());
        RequestCreator request = picasso.load(url).tag(this);
        if (defaultOptions.placeholderImageResourceId != 0) {
            request.placeholder(defaultOptions.placeholderImageResourceId);
        }
        if (defaultOptions.unsuccessfulLoadResourceId != 0) {
            request.error(defaultOptions.unsuccessfulLoadResourceId);
        }
        return request;
    }
}
