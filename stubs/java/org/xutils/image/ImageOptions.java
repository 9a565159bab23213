/*
 * A stand-in for xUtils3's org.xutils.image.ImageOptions (not served by any registry here): only the
 * scale type that the app sets through the Builder.
 */
package org.xutils.image;

import android.widget.ImageView;

public class ImageOptions {

    private ImageView.ScaleType imageScaleType;

    public ImageView.ScaleType getImageScaleType() {
        return imageScaleType;
    }

    public static class Builder {
        private final ImageOptions options = new ImageOptions();

        public Builder setImageScaleType(ImageView.ScaleType scaleType) {
            options.imageScaleType = scaleType;
            return this;
        }

        public ImageOptions build() {
            return options;
        }
    }
}
