package com.gardaria.android.core.exercise;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gardaria.android.R;
import com.gardaria.android.analytics.DocumentationEvents;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.model.Image;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.core.view.element.GlobalLayoutListener;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.f.image.ImageLoader;
import com.gardaria.android.f.image.ImageOptions;
import com.gardaria.android.util.DeviceUtil;

import com.squareup.picasso.Callback;

public class VideoElementView extends BaseWidget<FrameLayout> {

    /**
     * URL passed to the constructor; the click listener reads the finalURL copy made at
     * construction.
     */
    private String videoUrl;

    /**
     * Holds the background ImageView as its only child, which resizeImage reads back with
     * getChildAt(0).
     */
    private ViewGroup imageContainer;


    public VideoElementView(String url, Image image, ViewGroup parent) {

        this.videoUrl = url;
        view = inflateView(R.layout.video_element, parent);

        // The cast requires that this id is a RelativeLayout in R.layout.video_element.
        imageContainer = (RelativeLayout) view.findViewById(R.id.video_element__background_image);

        // With a null image the container keeps its inflated content and resizeImage is never
        // triggered.
        if (image != null) {

            ImageView backgroundImage = new ImageView(context);
            backgroundImage.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            backgroundImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Images are requested at screen-width height; the onSuccess callback triggers resizeImage,
            // while onError does nothing.
            ImageOptions imageOptions = (new ImageOptions.Builder()).setPadding(0).setHeight(DeviceUtil.getScreenWidthPx()).setTransformation(new Callback() {
                @Override
                public void onSuccess() {
                    resizeImage();
                }
                @Override
                public void onError() {
                }
            }).build();

            // Clearing first makes the new ImageView child 0, which is the child resizeImage casts
            // and measures.
            imageContainer.removeAllViews();
            imageContainer.addView(backgroundImage);

            ImageLoader.loadImage(backgroundImage, image, imageOptions);
        }

        // The anonymous listener reads this copy, so it always opens the URL given to the
        // constructor.
        final String finalURL = videoUrl;

        view.findViewById(R.id.video_element__play_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DocumentationEvents.clickPlay();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(finalURL), "video/*");

                // With no current activity the click only records the analytics event and opens
                // nothing.
                if(AppContextHolder.getActivity() != null) {
                    try {
                        AppContextHolder.getActivity().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        TrackingLogger.logUntagged("no activity found for video/*");
                    }
                }
            }
        });
    }

    /**
     * Defers work to a GlobalLayoutListener so view.getWidth() is measured, then sets the
     * container width to that width and its height to width divided by the drawable's intrinsic
     * aspect ratio. Example: a 1600x900 drawable gives ratio 1.777…; with a 1080 px wide view the
     * height is (int)(1080 / 1.777…) = 607.
     */
    protected void resizeImage() {
        if (imageContainer != null) {
            final ImageView backgroundImage = (ImageView) imageContainer.getChildAt(0);
            if (backgroundImage != null) {
                backgroundImage.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(backgroundImage) {
                    @Override
                    public void onLayoutReady() {
                        float aspectRatio = (float) backgroundImage.getDrawable().getIntrinsicWidth() / (float) backgroundImage.getDrawable().getIntrinsicHeight();
                        float containerWidth = view.getWidth();
                        // The cast requires the container's parent to be a FrameLayout, since
                        // these layout params come from that parent.
                        android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) imageContainer.getLayoutParams();
                        params.width = (int) containerWidth;
                        params.height = (int) (containerWidth / aspectRatio);
                        imageContainer.setLayoutParams(params);
                    }
                });
            }
        }
    }
}
