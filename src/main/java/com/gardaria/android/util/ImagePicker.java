/*
 * Lets the user pick an image from a gallery app or take a photo, then loads the result as a
 * bitmap scaled to about screen size and rotated upright. createImageSourceChooser builds one
 * chooser over every app that handles picking or capturing, and camera output goes to a fixed file
 * in the external cache. loadResultBitmap is later called with the activity result and reads that
 * same temp file, so the two calls share it. A result counts as a camera shot when no data URI
 * came back or the URI is the temp file. The image is decoded with a power-of-two sample size,
 * with coarser retries on failure. It is rotated by its EXIF orientation for camera shots, or by
 * the media store orientation column for gallery picks.
 */
package com.gardaria.android.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.gardaria.android.R;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.exception.ValidationException;

import java.io.File;
import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;

public class ImagePicker {

    private static final String LOG_TAG = "f";

    public static Intent createImageSourceChooser(final Context context) {
        List<Intent> allIntents = new ArrayList<>();
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.putExtra("return-data", true);

        // Camera apps write the full-size photo to this fixed cache file, so each capture
        // overwrites the previous one.
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempImageFile(context)));

        // Adds one explicit copy of each intent per handling app, gallery apps first and camera
        // apps last.
        allIntents = addResolvedIntents(context, allIntents, galleryIntent);
        allIntents = addResolvedIntents(context, allIntents, captureIntent);

        Intent chooserIntent = null;
        if (allIntents.size() > 0) {
            // The last collected intent (a camera app if one exists) is removed and becomes the
            // chooser's main target, so it is not listed twice. The others are passed as initial
            // intents. With no handlers at all, null is returned, and callers have to check for
            // it.
            chooserIntent = Intent.createChooser(allIntents.remove(allIntents.size() - 1), TranslationUtil.getString(R.string.select_image_source));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[]{}));
        }
        return chooserIntent;
    }

    private static File getTempImageFile(final Context context) {
        // The file name is always the same within the external cache directory, and mkdirs creates
        // the directory if needed.
        File cache = context.getExternalCacheDir();
        File file = new File(cache, "tempImage");
        file.getParentFile().mkdirs();
        return file;
    }

    public static int queryOrientation(Context context, Uri uri) {
        String[] projection = {MediaStore.Images.ImageColumns.ORIENTATION};
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(uri, projection, null, null, null);

        // A null cursor is treated as orientation 0.
        if (cursor == null) {
            return 0;
        } else {
            cursor.moveToFirst();
            int orientationColumnIndex = cursor.getColumnIndex(
                    projection[0]);
            return cursor.getInt(orientationColumnIndex);
        }
    }

    private static int readExifRotation(Context context, Uri selectedImage) {
        int rotate = 0;
        try {
            context.getContentResolver().notifyChange(selectedImage, null);
            // EXIF is read directly from the URI's path. This fits the file URI of the camera temp
            // file, which is the only case that calls this method.
            ExifInterface exif = new ExifInterface(selectedImage.getPath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // Only the three plain rotations are mapped to degrees; for example,
            // ORIENTATION_ROTATE_90 gives 90. Normal, mirrored and missing tags all leave 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
        } catch (Exception e) {
            // A read error is logged and results in no rotation, so the image still loads.
            TrackingLogger.logMessage(Log.ERROR, LOG_TAG, "Error while getting rotation from camera.");
            TrackingLogger.logException(e);
        }
        return rotate;
    }

    /**
     * Adds to the given list one copy of source per resolved activity, each pinned to that app's
     * package, and returns the same list.
     */
    private static List<Intent> addResolvedIntents(final Context context, final List<Intent> allIntents, final Intent source) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> listCam = packageManager.queryIntentActivities(source, 0);
        for (ResolveInfo res : listCam) {
            String packageName = res.activityInfo.packageName;
            Intent finalIntent = new Intent(source);
            finalIntent.setPackage(packageName);
            allIntents.add(finalIntent);
        }
        return allIntents;
    }

    public static Bitmap loadResultBitmap(final Context context, final int resultCode, final Intent data) {
        final int rotationAngle;
        final File tempImageFile = getTempImageFile(context);
        Bitmap bitmap = null;
        if (resultCode == Activity.RESULT_OK) {
            // A null intent, a null data URI, or a URI pointing at the temp file all count as a
            // camera result. Anything else is treated as a gallery URI.
            final boolean isCamera = (data == null || data.getData() == null || data.getData().equals(Uri.fromFile(tempImageFile)));

            final Uri selectedImageUri = isCamera ? Uri.fromFile(tempImageFile) : data.getData();

            // Rotation is attempted only after a successful decode. A non-OK result code or a
            // failed decode gives null.
            bitmap = loadBitmapSafely(context, selectedImageUri);
            if (bitmap != null) {
                rotationAngle = readRotation(context, selectedImageUri, isCamera);
                bitmap = rotateBitmap(bitmap, rotationAngle);
            }
        }
        return bitmap;
    }

    /**
     * Opens a new read descriptor for each call and decodes with the given sample size. Any
     * exception is reported and gives null.
     */
    private static Bitmap decodeSampled(final Context context, Uri uri, int inSampleSize) {
        Bitmap bitmap = null;

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;

        // Decode bitmap with inSampleSize set
        try (AssetFileDescriptor assetFileDescriptor = context.getContentResolver().openAssetFileDescriptor(uri, "r")) {
            bitmap = BitmapFactory.decodeFileDescriptor(assetFileDescriptor.getFileDescriptor(), null, options);
        } catch (Exception e) {
            TrackingLogger.reportException(e);
            return null;
        }

        return bitmap;
    }

    private static Bitmap loadBitmapSafely(final Context context, final Uri selectedImageUri) {

        int calculatedSampleSize = 1;
        // If the bounds cannot be read, the sample size stays at 1.
        try (AssetFileDescriptor assetFileDescriptor = context.getContentResolver().openAssetFileDescriptor(selectedImageUri, "r")) {
            // the bounds have to be read while the descriptor is still open
            calculatedSampleSize = calculateSampleSize(assetFileDescriptor.getFileDescriptor());
        } catch (Exception e) {
            TrackingLogger.reportException(e);
        }

        // These options only track the growing sample size. decodeSampled builds its own options
        // from the number it is passed.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize= calculatedSampleSize;
        options.inJustDecodeBounds = false;

        Bitmap bitmap;
        // Requests a garbage collection before each attempt, to free memory for the decode.
        System.gc();
        bitmap = decodeSampled(context, selectedImageUri, calculatedSampleSize);
        // Up to three retries follow, each doubling the sample size. Starting from 4, the attempts
        // use 4, 8, 16 and 32.
        if (bitmap == null) {
            System.gc();
            options.inSampleSize *= 2;
            bitmap = decodeSampled(context, selectedImageUri, options.inSampleSize);
        }

        if (bitmap == null) {
            System.gc();
            options.inSampleSize *= 2;
            bitmap = decodeSampled(context, selectedImageUri, options.inSampleSize);
        }

        if (bitmap == null) {
            System.gc();
            options.inSampleSize *= 2;
            bitmap = decodeSampled(context, selectedImageUri, options.inSampleSize);
        }

        // After four failed attempts, the user sees an error toast and null is returned.
        if (bitmap == null) {
            Toast.makeText(context, TranslationUtil.getString(R.string.take_photo_error), Toast.LENGTH_LONG).show();
            TrackingLogger.reportException(new ValidationException("Bitmap was still null with inSampleSize " + options.inSampleSize));
        }

        return bitmap;
    }

    /**
     * Decodes the bounds only, then doubles the sample size until the longer image side divided by
     * it is no larger than the shorter screen side. For a 4000 px image on a 1080 px-wide screen:
     * 4000/1 = 4000 and 4000/2 = 2000 are too large, 4000/4 = 1000 fits, so the result is 4. If
     * the bounds cannot be read, they are -1 and the result stays 1.
     */
    private static int calculateSampleSize(FileDescriptor fd) {
        int inSampleSize = 1;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fd, null, options);

        int maxImageSize = Math.max(options.outWidth, options.outHeight);
        int minState = DeviceUtil.getScreenWidthPx();

        if (minState > DeviceUtil.getScreenHeightPx()) {
            minState = DeviceUtil.getScreenHeightPx();
        }

        while(maxImageSize / inSampleSize > minState){
            inSampleSize *= 2;
        }

        return inSampleSize;
    }

    private static int readRotation(final Context context, final Uri selectedImageUri, final boolean isCamera) {
        return isCamera ? readExifRotation(context, selectedImageUri) : queryOrientation(context, selectedImageUri);
    }

    private static Bitmap rotateBitmap(final Bitmap bitmap, final int rotation) {
        Bitmap result = bitmap;
        // A rotation of 0 returns the same instance. Otherwise a filtered, rotated copy is made,
        // and if creating it throws, the unrotated bitmap is returned.
        if (rotation != 0) {
            try {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } catch (Exception e) {
                result = bitmap;
            }
        }
        return result;
    }
}
