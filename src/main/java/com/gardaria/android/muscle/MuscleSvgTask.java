/*
 * Renders a muscle diagram off the main thread. The background SVG is read from the theme's asset
 * folder and scaled to the screen height minus 100 dp. It is then drawn into a bitmap, and one SVG
 * per affected muscle is drawn on top. The bitmap is wrapped in an ImageView. The result code and
 * the list of views go back to the caller's Handler as one Message, with arg1 holding the code and
 * obj the list. Asset and memory failures are logged and reported rather than thrown. Only a
 * second out-of-memory error yields 0; every other path yields 1.
 */
package com.gardaria.android.muscle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gardaria.android.LooxApplication;
import com.gardaria.android.R;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.model.filter.AffectedMuscle;
import com.gardaria.android.util.DeviceUtil;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MuscleSvgTask extends AsyncTask<Void, Void, Integer> {

    private final Handler handler;
    private final List<AffectedMuscle> muscles;

    private String assetFolder;
    private ArrayList<View> views;

    public MuscleSvgTask(Handler handler, List<AffectedMuscle> muscles, MuscleNavigatorView.Theme theme) {

        // Each theme maps to its own asset folder, and both enum values are covered, so the folder
        // is set for any non-null theme.
        switch (theme) {
            case DARK:
                this.assetFolder = "svg/muscles_dark";
                break;
            case LIGHT:
                this.assetFolder = "svg/muscles_light";
                break;
        }
        this.handler = handler;
        this.muscles = muscles;
    }


    /**
     * Returns null after logging when the asset cannot be read or parsed; doInBackground then
     * draws nothing and leaves the views list empty.
     */
    private SVG loadBackground() {
        final Context context = LooxApplication.getContext();
        final String assetPath = this.assetFolder + "/muscle.svg";

        SVG recognizedVector = null;
        try {
            recognizedVector = SVG.getFromAsset(context.getAssets(), assetPath);
        }
        catch (SVGParseException e) {
            TrackingLogger.logMessage(Log.ERROR, "MuscleNavigatorSVGAsnycTask", "Could not parse background asset to SVG: " + assetPath);
            TrackingLogger.reportException(e);
        }
        catch (IOException e) {
            TrackingLogger.logMessage(Log.ERROR, "MuscleNavigatorSVGAsnycTask", "Could not read asset: " + assetPath);
            TrackingLogger.reportException(e);
        }

        return recognizedVector;
    }

    @Override
    protected Integer doInBackground(Void... params) {

        // Created before any early exit, so onPostExecute always sends a non-null list, even when
        // the background failed to load.
        this.views = new ArrayList<>();

        SVG backgroundSvg = loadBackground();
        // When getDocumentWidth() returns -1, nothing is drawn, views stay empty and the result is still 1.
        if (backgroundSvg != null && backgroundSvg.getDocumentWidth() != -1) {

            // scale the svg background to the available height
            int maxHeight = DeviceUtil.getScreenHeightPx() - DeviceUtil.dpToPixels(100);
            // The height is the screen height minus 100 dp. For example, on a 1920 px screen where
            // 100 dp converts to 300 px, the document height becomes 1620.
            backgroundSvg.setDocumentHeight(maxHeight);

            // create background bitmap + canvas to draw on
            Canvas canvas = null;
            // Both start null so the code below can tell whether allocation succeeded before
            // drawing.
            Bitmap bitmap = null;
            try {
                // Bitmap sizes are getDocumentWidth() and getDocumentHeight() rounded up, so 300.2 becomes 301.
                bitmap = Bitmap.createBitmap((int)Math.ceil(backgroundSvg.getDocumentWidth()), (int)Math.ceil(backgroundSvg.getDocumentHeight()), Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
            }
            catch (OutOfMemoryError e) {
                // The retry uses RGB_565, which has 2 bytes per pixel instead of 4. A 600 by 1620
                // bitmap drops from 3,888,000 to 1,944,000 bytes. Because this format has no
                // alpha, it is filled with a light grey first.
                try {
                    TrackingLogger.logUntagged("Out of memory in MuscleNavigatorSVG draw bitmap Bitmap.Config.ARGB_4444: " + String.valueOf(e));
                    TrackingLogger.reportException(e);

                    bitmap = Bitmap.createBitmap((int)Math.ceil(backgroundSvg.getDocumentWidth()), (int)Math.ceil(backgroundSvg.getDocumentHeight()), Bitmap.Config.RGB_565);
                    canvas = new Canvas(bitmap);
                    canvas.drawColor(LooxApplication.getContext().getResources().getColor(R.color.loox_grey_light));

                }
                catch (OutOfMemoryError e2) {
                    TrackingLogger.logUntagged("Out of memory in MuscleNavigatorSVG draw bitmap Bitmap.Config.RGB_565: " + String.valueOf(e2));
                    TrackingLogger.reportException(e2);
                    // A second out-of-memory error ends the task with 0, so the view hides the
                    // container; the views list stays empty.
                    return 0;
                }
            }
            catch (Exception e) {
                // Other exceptions are logged and execution continues. If the canvas is still
                // null, nothing is drawn, but the image view below is still added.
                TrackingLogger.logUntagged("Exception was thrown in MuscleNavigatorSVGAsyncTask " + String.valueOf(e));
                TrackingLogger.reportException(e);
            }

            // The background is rendered first, so the muscle layers drawn afterwards appear on
            // top of it.
            if (canvas != null) {
                // draw background svg
                backgroundSvg.renderToCanvas(canvas);

                // draw muscles
                List<SVG> muscleSvgs = buildMuscleSvgs(this.muscles);
                // Muscles whose asset failed to load were already dropped, and the getDocumentWidth() check skips
                // the rest.
                for (SVG muscleSvg : muscleSvgs) {
                    if (muscleSvg.getDocumentWidth() != -1) {
                        muscleSvg.renderToCanvas(canvas);
                    }
                }
            }

            // Added whenever the background loaded, even if nothing was drawn, and the result is
            // still 1.
            ImageView musculatureImageView = createMuscleImageView();
            musculatureImageView.setImageBitmap(bitmap);
            this.views.add(musculatureImageView);
        }

        return 1;
    }

    /**
     * Keeps the input order and drops muscles whose asset failed; an empty input list gives an
     * empty result.
     */
    private List<SVG> buildMuscleSvgs(List<AffectedMuscle> affectedMuscles) {
        List<SVG> muscleSvgs = new ArrayList<SVG>();

        for (AffectedMuscle affectedMuscle : affectedMuscles) {
            SVG muscleSvg = loadMuscleSvg(affectedMuscle);
            if (muscleSvg != null) {
                muscleSvgs.add(muscleSvg);
            }
        }

        return muscleSvgs;
    }

    private SVG loadMuscleSvg(AffectedMuscle muscle) {
        final Context context = LooxApplication.getContext();
        // For a muscle with id 7 and the dark theme, the path is svg/muscles_dark/muscle_7.svg.
        final String assetPath = this.assetFolder + "/muscle_" + muscle.getId() + ".svg";

        SVG muscleSvg = null;
        try {
            muscleSvg = SVG.getFromAsset(context.getAssets(), assetPath);
        }
        catch (SVGParseException e) {
            TrackingLogger.logMessage(Log.ERROR, "MuscleNavigatorSVGAsnycTask", "Could not parse asset to SVG: " + assetPath);
            TrackingLogger.reportException(e);
        }
        catch (IOException e) {
            TrackingLogger.logMessage(Log.ERROR, "MuscleNavigatorSVGAsnycTask", "Could not read asset: " + assetPath);
            TrackingLogger.reportException(e);
        }

        return muscleSvg;
    }

    private ImageView createMuscleImageView() {
        ImageView musculatureImageView = new ImageView(LooxApplication.getContext());

        // CENTER shows the bitmap at its own pixel size, centered, with no scaling.
        musculatureImageView.setScaleType(ImageView.ScaleType.CENTER);
        ViewGroup.LayoutParams imageViewLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        musculatureImageView.setLayoutParams(imageViewLayout);

        return musculatureImageView;
    }

    @Override
    protected void onPostExecute(Integer loaded) {
        // Loading the bitmap is done so we notify the handler to process the result
        Message msg = Message.obtain();
        // onPostExecute runs on the UI thread. arg1 carries the result code and obj the views
        // list, which the view's handler casts back to ArrayList<View>.
        msg.arg1 = loaded.intValue();
        msg.obj = this.views;
        this.handler.sendMessage(msg);
    }
}
