/*
 * Compresses a bitmap into a new file in the image directory and records it through ImageBusiness,
 * then posts the outcome to a Handler. doInBackground builds the Image, writes the file and stores
 * the record, keeping the Image in a field. onPostExecute then sends a Message whose what is the
 * returned result code and whose obj is that same Image.
 */
package com.gardaria.android.f.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.gardaria.android.core.db.DatabaseTask;
import com.gardaria.android.core.model.Image;
import com.gardaria.android.core.model.dao.ImageBusiness;
import com.gardaria.android.util.DateUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class SaveBitmapTask extends DatabaseTask<Void, Void, Integer> {

    private int result;
    private final Handler handler;
    private Image image;
    private Bitmap.CompressFormat format;
    private Bitmap bitmap;

    public SaveBitmapTask(Handler handler, Bitmap bitmap, Bitmap.CompressFormat format) {
        this.handler = handler;
        this.bitmap = bitmap;
        this.format = format;
    }


    @Override
    protected void onPostExecute(Integer result) {
        Message message = Message.obtain();
        message.what = result;
        message.obj = this.image;
        this.handler.sendMessage(message);
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        // Preset to the error code so any early return reports failure; it only becomes
        // MSG_SUCCESS after the record is stored.
        result = MSG_ERROR;

        // add the correct fileending.
        String fileEnding = ".jpg";
        // Only PNG gets ".png"; every other format keeps ".jpg".
        if (format.equals(Bitmap.CompressFormat.PNG)) {
            fileEnding = ".png";
        }

        // build the image object
        image = new Image();
        // The name is "img_", then the current milliseconds, then the file ending.
        String imageName = "img_" + DateUtil.currentMillis() + fileEnding;
        image.setImageName(imageName);

        // store it in the image directory
        String imageDir = new ImageBusiness().getImageDirectory();

        File dir = new File(imageDir);
        dir.mkdirs();
        File fileImage = new File(dir, image.getImageName());

        try (FileOutputStream os = new FileOutputStream(fileImage);
             BufferedOutputStream s = new BufferedOutputStream(os, 8192)) {
            // Quality 85 matters only for lossy formats. Try-with-resources closes the buffered
            // stream first, then the file stream.
            bitmap.compress(format, 85, s);
            s.flush();
        } catch (Exception e) {
            // A failure to create the directory or to write the file lands here. No database
            // record is made, yet onPostExecute still posts the Image, which has a name but no
            // link.
            return result;
        }
        // also store it in the db.
        image.setImageLink(dir + "/" + image.getImageName());
        image.setCreationDate(DateUtil.todayDateTime().toDate());
        image.setIsStoredOnDevice(true);
        new ImageBusiness().storeImage(image);
        result = MSG_SUCCESS;
        return result;
    }
}
