/*
 * Picasso transformation that redraws a bitmap through a clamped BitmapShader onto a new ARGB_8888
 * bitmap of the same size. Only the drawn shapes keep pixels and the rest is transparent. Either
 * all four corners are rounded inside the margin, or only the top ones.
 */
package com.gardaria.android.f.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class RoundedTransform implements Transformation {

    private final int radius;
    private final int margin;
    private final Boolean topOnly;

    /**
     * @param radius Corner radius in pixels
     * @param margin Outer margin in pixels
     */
    public RoundedTransform(final int radius, final int margin, final Boolean topOnly) {
        this.radius = radius;
        this.margin = margin;
        this.topOnly = topOnly;
    }

    @Override
    public Bitmap transform(final Bitmap source) {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        if (!topOnly) {
            canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin), radius,
                    radius, paint);
        } else {
            // Top-only mode overlaps two shapes: a plain rectangle from y = radius down, and a
            // rounded one ending radius above the bottom, so the lower rounded corners are covered
            // and only the top pair stays rounded. With 100x100, radius 10 and margin 0, this
            // draws rect 0,10 to 100,100 plus a rounded rect 0,0 to 100,90.
            canvas.drawRect(new RectF(0, radius, source.getWidth() - margin, source.getHeight() - margin),
                    paint);
            canvas.drawRoundRect(new RectF(0, 0, source.getWidth() - margin, source.getHeight() - margin - radius), radius,
                    radius, paint);
        }

        if (source != output) {
            source.recycle();
        }

        return output;
    }

    @Override
    public String key() {
        return "rounded";
    }
}
