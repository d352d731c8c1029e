package com.gardaria.android.f.image;

import android.net.SSLCertificateSocketFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.db.DatabaseTask;
import com.gardaria.android.core.model.Image;
import com.gardaria.android.core.model.dao.ImageBusiness;
import com.gardaria.android.util.AppUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Downloads the size variant of the image link into the image directory under the image name;
 * posts 1 on success, 0 on failure.
 */
public class SaveImageTask extends DatabaseTask<Void, Void, Integer> {

    private final String TAG = SaveImageTask.class.getSimpleName();

    private final Handler handler;
    private final Image image;
    private final int size;

    private int result;

    public SaveImageTask(Handler handler, Image image, int size) {
        this.handler = handler;
        this.image = image;
        this.size = size;
    }

    /**
     * Override this method to perform a computation on a background thread. The
     * specified parameters are the parameters passed to {@link #execute}
     * by the caller of this task. This method can call {@link #publishProgress}
     * to publish updates on the UI thread.
     *
     * @param params The parameters of the task.
     * @return A result, defined by the subclass of this task.
     * @see #onPreExecute()
     * @see #onPostExecute
     * @see #publishProgress
     */
    @Override
    protected Integer doInBackground(Void... params) {
        // Stays 0 until the copy finishes.
        result = MSG_ERROR;

        String link = image.getImageLink();

        if (link != null) {
            String extension;
            int dot = link.lastIndexOf(".");
            String basename = link.substring(0, dot);
            extension = link.substring(dot, link.length());
            String targetLink = basename + "-" + size + "x-" + extension;

            // Case-sensitive; any other extension returns 0 without a request.
            if(extension.equals(".png") || extension.equals(".jpg") || extension.equals(".jpeg")){
                //valid file ending. lets continue

            } else {
                return result;
            }

            URL url;

            try {
                url = new URL(targetLink);
            } catch (MalformedURLException e) {
                TrackingLogger.logMessage(Log.ERROR, "SaveImageToStorageAsyncTask", "Can not create URL for: " + targetLink);
                TrackingLogger.reportException(e);
                return result;
            }

            try {
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // Before Lollipop, HTTPS uses SSLCertificateSocketFactory.getDefault(0, null): no
                // handshake timeout and no session cache.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && urlConnection instanceof HttpsURLConnection) {
                    ((HttpsURLConnection) urlConnection).setSSLSocketFactory(SSLCertificateSocketFactory.getDefault(0, null));
                }
                urlConnection.setDoInput(true);
                urlConnection.connect();
                try (InputStream in = urlConnection.getInputStream()) {
                    ImageBusiness imageBiz = new ImageBusiness();
                    String myImagePath = ImageBusiness.getImageDirectory();

                    File mFile = new File(myImagePath);
                    // Result ignored; an existing directory is fine.
                    mFile.mkdirs();
                    File myImage = new File(mFile, image.getImageName());
                    // writing to file
                    try (FileOutputStream storagePick = new FileOutputStream(myImage)) {
                        // Copies 1024-byte chunks until read returns -1.
                        byte[] buf = new byte[1024];
                        int byteCount;

                        while ((byteCount = in.read(buf)) != -1) {
                            storagePick.write(buf, 0, byteCount);
                        }
                        storagePick.flush();
                    }
                }

            } catch (Exception e) {
                TrackingLogger.logUntagged("Image could not save to filesystem! " + image.getHash());
                AppUtil.logNetworkError(TAG, e);
                return result;
            }

            result = MSG_SUCCESS;
            return result;
        }
        // A null link counts as success with nothing downloaded.
        result = MSG_SUCCESS;
        return result;
    }

    /**
     * <p>Runs on the UI thread after {@link #doInBackground}. The
     * specified result is the value returned by {@link #doInBackground}.</p>
     * <p/>
     * <p>This method won't be invoked if the task was cancelled.</p>
     *
     * @param result The result of the operation computed by {@link #doInBackground}.
     * @see #onPreExecute
     * @see #doInBackground
     * @see #onCancelled(Object)
     */
    @Override
    protected void onPostExecute(Integer result) {
        // ImageLoader reads what 1 as success; any other value moves on without storing.
        Message msg = Message.obtain();
        msg.what = result;
        handler.sendMessage(msg);
    }
}
