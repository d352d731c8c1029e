package com.gardaria.android.core.model.dao;

import com.gardaria.android.LooxApplication;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.model.BaseImage;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.Image;
import com.gardaria.android.core.model.dao2.ImageDao;
import com.gardaria.android.exception.ValidationException;
import com.gardaria.android.f.image.ImageLoader;
import com.gardaria.android.util.DeviceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Business layer over ImageDao. It keeps image records and files in the app's image directory in
 * step.
 */
public class ImageBusiness extends BaseDao<Image> {

    public ImageBusiness() {
        super(ImageDao.getInstance());
    }

    /**
     * Collect the .jpg, .jpeg and .png files in the directory and its subdirectories
     *
     * @param directory directory to search
     * @return list of image files
     */
    private ArrayList<File> collectImageFiles(File directory) {
        // Recurses into subdirectories. The extension match is case-sensitive, so ".PNG" files are
        // not collected. An unreadable directory yields an empty list.
        ArrayList<File> files = new ArrayList<File>();
        File[] allFiles = directory.listFiles();
        if (allFiles != null) {
            for (File file : allFiles) {
                if (file.isDirectory()) {
                    files.addAll(collectImageFiles(file));
                } else {
                    if (file.getName().endsWith(".jpg") || file.getName().endsWith(".jpeg") || file.getName().endsWith(".png"))
                        files.add(file);
                }
            }
        }
        return files;
    }

    /**
     * get the images folder in the files directory of the Application
     *
     * @return String absolute filepath
     */
    public static String getImageDirectory() {
        // The trailing slash lets a file name be appended directly.
        return LooxApplication.getAppContext().getFilesDir().getAbsolutePath() + "/images/";
    }

    /**
     * Delete the image file from the image directory
     *
     * @param imageName name of the file, not the path
     */
    public void deleteImageFile(String imageName) {
        // A null or empty name is ignored, so the path never names the image directory itself.
        if ((null != imageName) && (imageName.length() > 0)) {
            StringBuilder sb = new StringBuilder(getImageDirectory());
            sb.append(imageName);
            new File(sb.toString()).delete();
        }
    }

    /**
     * Check the image directory for the existence of the image file
     *
     * @param imageName name of the file
     * @return true if the file exists
     */
    public boolean hasImageFile(String imageName) {
        String homeDirectory = getImageDirectory();
        // Only the top level of the directory is listed, and names must match exactly. A missing
        // directory gives false.
        String[] files = (new File(homeDirectory)).list();
        if (files != null) {
            for (String fileName : files) {
                if (fileName.equals(imageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * get the file name of a given image
     *
     * @param img the image
     * @return String file name
     */
    public String getImageFileName(Image img) {
        return img.getImageName();
    }

    public ArrayList<Image> loadImagesNotStoredOnDevice() {
        // Returns only the images not yet stored on the device.
        return ((ImageDao) dao).findNotStoredOnDevice();
    }

    /**
     * get all images in the image table
     */
    public ArrayList<Image> listImages() {
        return dao.findAll();
    }

    private boolean hasImageRecords(Image img) {
        List<Image> similarImages = ((ImageDao) dao).findByImageName(img.getImageName());
        // Several records can share one file name, so any match counts.
        return similarImages != null && similarImages.size() > 0;
    }

    /**
     * Delete the image files that no image in the image table has as file name
     */
    public void removeOrphanFiles() {
        // Every file is checked against every record. If the image table is empty, every collected
        // image file is deleted.
        ArrayList<File> fileImages = collectImageFiles(new File(ImageBusiness.getImageDirectory()));
        ArrayList<Image> dbImages = listImages();
        ArrayList<File> removeableFiles = new ArrayList<File>();
        for (File fileImage : fileImages) {
            boolean isMatched = false;
            for (Image dbImage : dbImages) {
                if (fileImage.getName().equals(getImageFileName(dbImage))) {
                    isMatched = true;
                    break;
                }
            }
            if (!isMatched) {
                removeableFiles.add(fileImage);
            }
        }
        for (File imageFile : removeableFiles) {
            deleteImageFile(imageFile.getName());
        }
    }

    /**
     * Mark the images of the exercises whose file already exists as stored on the device and save them,
     * and hand the other images to the ImageLoader for download
     */
    public void downloadImages(ArrayList<Exercise> exerciseList) {
        ArrayList<Image> allImages = new ArrayList<Image>();
        ArrayList<Image> alreadyDownloadedImages = new ArrayList<Image>();

        Iterator<Exercise> exs = exerciseList.iterator();
        while (exs.hasNext()) {
            List<Image> imgs = exs.next().getAllImageEntities();
            for (Image img : imgs) {
                // Images whose file already exists are only flagged and saved. Only the missing
                // ones go to the loader.
                if (hasImageFile(getImageFileName(img))) {
                    img.setIsStoredOnDevice(true);
                    alreadyDownloadedImages.add(img);
                } else {
                    allImages.add(img);
                }
            }
        }

        if (alreadyDownloadedImages.size() > 0) {
            saveAll(alreadyDownloadedImages);
        }

        // The toast and the download happen only when something is missing.
        if (allImages.size() > 0) {
            ImageLoader.showLoadingToast();
            ImageLoader.downloadImages(allImages);
        }
    }

    /**
     * Take the link of the image and the scaled dimensions to produce a link of the form
     * <name>-<width>x<height><ext>, or null if the extension is not .png, .jpg or .jpeg.
     * This method does not modify the given image object
     *
     * @param image         image
     * @param widthPixels   width or -1 for any
     * @param heightPixels  height or -1 for any
     * @return the scaled link or null
     */
    public String buildScaledLink(BaseImage image, int widthPixels, int heightPixels) {
        String rawLink = image.getImageLink();
        String scaledLink = null;

        if (rawLink != null && rawLink.length() > 0) {
            // The last dot splits the link. For example, "pic.jpg" with width 100 and height -1
            // gives "pic-" + the pixel value + "x-.jpg". With both -1, "pic.png" gives
            // "pic--x-.png".
            int extensionPos = rawLink.lastIndexOf(".");
            String suffix = rawLink.substring(extensionPos, rawLink.length());
            String prefix = rawLink.substring(0, extensionPos);
            StringBuilder scaledLinkBuilder = new StringBuilder();
            scaledLinkBuilder.append(prefix);
            scaledLinkBuilder.append("-");
            scaledLinkBuilder.append(widthPixels == -1 ? "-" : DeviceUtil.dpToPixelsBoxed(widthPixels));
            scaledLinkBuilder.append("x");
            scaledLinkBuilder.append(heightPixels == -1 ? "-" : DeviceUtil.dpToPixelsBoxed(heightPixels));
            scaledLinkBuilder.append(suffix);
            scaledLink = scaledLinkBuilder.toString();

            // The suffix is checked after the link is built and compared case-sensitively. A dot
            // inside a directory name, as in "a.b/c", also yields null.
            if (!suffix.equals(".png") && !suffix.equals(".jpg") && !suffix.equals(".jpeg")) {
                scaledLink = null;
            }
        }

        return scaledLink;
    }

    public boolean isCacheEmpty() {
        // True when no image is waiting to be downloaded.
        return ((ImageDao) dao).countNotStoredOnDevice() == 0;
    }

    /**
     * Delete the file of the image if no image record with its name exists any more
     *
     * @param image
     */
    public void storeImage(Image image) {
        if (null != image) {
            ImageBusiness imageBusiness = new ImageBusiness();
            String imageName = imageBusiness.getImageFileName(image);

            // The file is kept while any record still uses its name.
            if (!hasImageRecords(image)) {
                imageBusiness.deleteImageFile(imageBusiness.getImageFileName(image));
            }

        }
    }

    /**
     * Return a copy of the image, loading the image first if it is stored on the device but has no link
     *
     * @param image image to copy
     * @return the copy, or null if image is null
     */
    public Image copyImage(Image image) {
        if (null != image) {
            // A stored image without a link is reloaded by id, and the reload is reported.
            if (image.isStoredOnDevice() && image.getImageLink() == null) {
                image = getById(image.getId());
                TrackingLogger.reportException(new ValidationException("Image was not filled correct, needed to load (lazy loading?), data now: " + image.getImageLink()));
            }

            Image copyImage = new Image();
            copyImage.setPreferredWidth(image.getPreferredWidth());
            copyImage.setCaption(image.getCaption());
            copyImage.setCreationDate(image.getCreationDate());
            copyImage.setImageLink(image.getImageLink());
            copyImage.setImageName(image.getImageName());
            copyImage.setImageURI(image.getImageUri());
            copyImage.setIsCachable(image.getIsCacheable());
            // The storage flag is recomputed from the file's presence, not copied. The id is not
            // copied either.
            copyImage.setIsStoredOnDevice(hasImageFile(getImageFileName(image)));
            copyImage.setApiId(image.getApiId());
            copyImage.setIsDrawable(image.isDrawable());
            copyImage.setResourceId(image.getResourceId());
            return copyImage;

        } else {
            return null;
        }
    }
}
