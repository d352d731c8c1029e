/*
 * Feeds images into ImageViews through the shared Picasso instance and stores images on the
 * device. loadStoredImage and loadImage each pick one source (drawable resource, local file, URI
 * or scaled download link), apply the options' post-transform, then load into the view with the
 * options' callback. downloadImages works through a list one image per SaveImageTask, continuing
 * from that task's Handler reply and dismissing the current loading dialog when done or offline.
 * compressBitmap runs SaveBitmapTask and hands its Image, or null on failure, to an ImageCallback.
 */
package com.gardaria.android.f.image;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.Toast;

import com.gardaria.android.LooxApplication;
import com.gardaria.android.R;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.db.DatabaseTask;
import com.gardaria.android.core.model.Image;
import com.gardaria.android.core.model.StoredImage;
import com.gardaria.android.core.model.dao.ImageBusiness;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.dialog.LoadingDialogManager;
import com.gardaria.android.net.http.ImageLoaderCache;
import com.gardaria.android.util.DeviceUtil;
import com.gardaria.android.util.TranslationUtil;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.List;

/**
 * Handles image loading and downloading.
 */
public class ImageLoader {

    /**
     * Receives the result of compressBitmap: the Image from a successful save, or null.
     */
    public interface ImageCallback {

        void onImageLoaded(Image result);

    }

    /**
     * Drawables load by resource id; otherwise a scaled link is built from the options' height and
     * width, and an image with neither loads nothing.
     */
    public static void loadStoredImage(ImageView preview, StoredImage image, ImageOptions imageOptions) {
        if (imageOptions == null) {
            imageOptions = new ImageOptions.Builder().build();
        }

        if (image == null) {
            return;
        }

        Picasso picasso = ImageLoaderCache.getImageLoader();
        RequestCreator creator = null;

        if (image.isDrawable()) {
            creator = picasso.load(image.getResourceId());
        } else {
            if (image.getImageLink() != null) {
                ImageBusiness imageBiz = new ImageBusiness();
                creator = picasso.load(imageBiz.buildScaledLink(image, imageOptions.getHeight(), imageOptions.getWidth()));
            }
        }

        if (creator == null) {
            return;
        }

        if (imageOptions.getPostTransform() != null) {
            creator.transform(imageOptions.getPostTransform());
        }

        // The options' Callback, null unless setTransformation was used, goes to Picasso along
        // with the target view.
        creator.into(preview, imageOptions.getTransformation());
    }

    public static void loadImage(ImageView preview, Image image, ImageOptions imageOptions) {
        if (imageOptions == null) {
            imageOptions = new ImageOptions.Builder().build();
        }

        if (image == null) {
            return;
        }

        Picasso picasso = ImageLoaderCache.getImageLoader();
        RequestCreator creator = null;

        ImageBusiness imageBiz = new ImageBusiness();

        // A device-flagged image whose file is missing has its flag cleared and saved. Because the
        // next check is a separate if, the same call then falls through to loading the image from
        // its remote source.
        if(image.isStoredOnDevice()){
            String myImagePath = ImageBusiness.getImageDirectory();
            String localImageName = "";
            File localFile = null;
            try{
                localImageName = imageBiz.getImageFileName(image);
                localFile = new File(myImagePath, localImageName);

                if(localFile.exists()){
                    creator = picasso.load(localFile);
                }else{
                    image.setIsStoredOnDevice(false);
                    imageBiz.update(image);
                }
            }catch(Exception e){
                if(image != null){
                    TrackingLogger.logUntagged("Error loading image: "+localImageName+" in "+myImagePath+" file present: "+localFile+" image: "+image.getHash());
                }
                // Any failure while resolving the local file is logged and reported, and the view
                // is left untouched.
                TrackingLogger.reportException(e);
                return;
            }
        }

        if (!image.isStoredOnDevice()) {
            if (image.isDrawable()) {
                creator = picasso.load(image.getResourceId());
            } else if (image.getImageUri() != null) {
                creator = picasso.load(Uri.parse(image.getImageUri()));
            } else {
                // An image with no name but a database id is reloaded from storage so the link is
                // built from complete data; if the lookup finds nothing, the original object is
                // used.
                if (image.getImageName() == null && image.getId() > 0) {
                    Image storedImage = imageBiz.getById(image.getId());
                    if (storedImage != null) {
                        image = storedImage;
                    }
                }
                creator = picasso.load(imageBiz.buildScaledLink(image, imageOptions.getHeight(), imageOptions.getWidth()));
                // The padding option is used as a drawable resource id and shown in the view while
                // the remote request runs; running out of memory here is reported and loading
                // continues.
                if (imageOptions.getPadding() != 0) {
                    try {
                        preview.setImageDrawable(LooxApplication.getAppContext().getResources().getDrawable(imageOptions.getPadding()));
                    } catch (OutOfMemoryError e) {
                        TrackingLogger.reportException(e);
                    }
                }
            }
        }

        if (creator == null) {
            return;
        }

        if (!image.getIsCacheable()) {
            creator.skipMemoryCache();
        }

        if (imageOptions.getPostTransform() != null) {
            creator.transform(imageOptions.getPostTransform());
        }

        creator.into(preview, imageOptions.getTransformation());
    }

    /**
     * Downloads all contained images and saves them to device.
     */
    public static void downloadImages(final List<Image> imagesToDownload) {
        // The list is consumed from its end, so the caller's list shrinks as images finish; an
        // empty list ends the chain by dismissing the current loading dialog.
        if (imagesToDownload.size() == 0) {
            LoadingDialogManager.dismissCurrentDialog();
            return;
        }

        final Image image = imagesToDownload.remove(imagesToDownload.size() - 1);

        // Drawables need no download and are skipped at once; without a network the chain stops,
        // and any remaining images stay in the list.
        if (image.isDrawable()) {
            downloadImages(imagesToDownload);
        } else if (DeviceUtil.isNetworkConnected()) {
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    // A failed save still moves on to the next image, so one bad image does not
                    // stop the rest. Only success marks the image stored and saves it, and
                    // SaveImageTask also reports success for an image with no link.
                    if (message.what == DatabaseTask.MSG_SUCCESS) {
                        image.setIsStoredOnDevice(true);
                        ImageBusiness imageBusiness = new ImageBusiness();
                        imageBusiness.storeImage(image);
                        downloadImages(imagesToDownload);
                    } else {
                        downloadImages(imagesToDownload);
                    }
                }
            };

            // This value becomes the size in the download link SaveImageTask builds: with 200, a
            // link ending in pic.jpg is fetched as pic-200x-.jpg.
            int imageRes = DeviceUtil.dpToPixelsBoxed(image.getPreferredWidth());

            SaveImageTask saveImageTask = new SaveImageTask(handler, image, imageRes);
            saveImageTask.execute();
        } else {
            LoadingDialogManager.dismissCurrentDialog();
        }
    }

    /**
     * Short toast with the localized load-media text, shown on the activity from AppContextHolder.
     */
    public static void showLoadingToast() {
        Toast toast = Toast.makeText(AppContextHolder.getActivity(), TranslationUtil.getString(R.string.load_media), Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void compressBitmap(Bitmap bitmap, final ImageCallback callback, Bitmap.CompressFormat format) {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (message.what == DatabaseTask.MSG_SUCCESS) {
                    callback.onImageLoaded((Image) message.obj);
                } else {
                    callback.onImageLoaded(null);
                }
            }
        };

        SaveBitmapTask saveBitmapTask = new SaveBitmapTask(handler, bitmap, format);
        saveBitmapTask.execute();
    }
}
