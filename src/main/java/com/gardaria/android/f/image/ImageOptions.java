/*
 * Immutable settings for a Picasso image load, made only through Builder. The builder starts at
 * padding 0, width and height -1, no crop and radius 0. build turns the crop mode and radius into
 * the post-load transformation, and the other values are copied across unchanged.
 */
package com.gardaria.android.f.image;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Transformation;

public class ImageOptions {

    private final int padding;
    private final Callback transformation;
    private final Transformation postTransform;
    private final int width;
    private final int height;

    public Callback getTransformation() {
        return transformation;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPadding() {
        return padding;
    }

    public Transformation getPostTransform() {
        return postTransform;
    }

    /**
     * Only TOP and ALL lead to a transformation in build; NONE, BOTTOM, LEFT and RIGHT give none.
     */
    public enum CropMode {
        NONE, TOP, BOTTOM, LEFT, RIGHT, ALL
    }

    private ImageOptions(Builder builder) {
        this.padding = builder.padding;
        this.width = builder.width;
        this.height = builder.height;
        this.transformation = builder.transformation;

        final int radius = builder.radius;
        final CropMode cropOption = builder.cropMode;

        // Copied from the builder after build has set it, so the post-transform depends only on
        // crop mode and radius.
        this.postTransform = builder.postTransform;
    }

    /**
     * Sets optional parameters for the loading process.
     */
    public static class Builder {

        private int padding;
        private int width;
        private int height;
        private CropMode cropMode;
        private Transformation postTransform;
        private int radius;
        private Callback transformation;

        public Builder() {
            padding = 0;
            width = -1;
            height = -1;
            cropMode = CropMode.NONE;
            radius = 0;
        }

        /**
         * Set the crop mode for the image.
         */
        public ImageOptions.Builder setCropMode(CropMode cropMode) {
            this.cropMode = cropMode;
            return this;
        }

        /**
         * Set the corner radius for the image.
         */
        public ImageOptions.Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        /**
         * Set the padding size.
         */
        public ImageOptions.Builder setPadding(int padding) {
            this.padding = padding;
            return this;
        }

        /**
         * Example: TOP with radius 12 gives RoundedTransform(12, 0, true), which rounds only the
         * top corners; ALL rounds all four. Any other mode yields null, so the loaders apply no
         * transform.
         */
        private Transformation createCropTransform() {
            switch (this.cropMode) {
                case TOP:
                    return new RoundedTransform(radius, 0, true);
                case ALL:
                    return new RoundedTransform(radius, 0, false);
                default:
                    return null;
            }
        }

        public ImageOptions.Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public ImageOptions.Builder setTransformation(Callback transformation) {
            this.transformation = transformation;
            return this;
        }

        /**
         * Recomputes the crop transform on every call, so setters used between two builds affect
         * only the second object.
         */
        public ImageOptions build() {
            postTransform = createCropTransform();
            return new ImageOptions(this);
        }
    }
}
