/*
 * Creates React image views inside row containers and applies image source maps
 * ({src: [{uri: ...}]}) to them through React Native's own image view manager.
 */
package com.alremex.widgets;

import android.view.ViewGroup;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.views.image.ReactImageManager;
import com.facebook.react.views.image.ReactImageView;

public class ImageViewUtils {

    /**
     * Views are created in this themed context, so they belong to the React view tree that owns
     * it.
     */
    private final ThemedReactContext context;
    private final ReactImageManager imageManager;

    public ImageViewUtils(ThemedReactContext context, ReactImageManager imageManager) {
        this.context = context;
        this.imageManager = imageManager;
    }

    public ReactImageView imageView(ViewGroup container) {
        // New views come from the same ReactImageManager that later receives their props, so they
        // are set up like image views React creates itself.
        ReactImageView imageView = imageManager.createViewInstance(context);
        // The image fills its container in both directions.
        container.addView(imageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    public void updateProperties(ReactImageView imageView, ReadableMap source) {
        // The whole source map is wrapped as a props diff, so every key in it, not only src, is
        // applied as an image view prop.
        imageManager.updateProperties(imageView, new ReactStylesDiffMap(source));
    }
}
