/*
 * Saves a list of images through ImageBusiness in the task's background step, then sends a result
 * code to the given Handler.
 */
package com.gardaria.android.core.db;

import android.os.Handler;
import android.os.Message;

import com.gardaria.android.core.model.Image;
import com.gardaria.android.core.model.dao.ImageBusiness;

import java.util.ArrayList;

public class SaveImagesTask extends DatabaseTask<Void, Void, Boolean> {

    private Handler handler;
    private Boolean result;
    private ArrayList<Image> images;

    public SaveImagesTask(Handler handler, ArrayList<Image> images) {
        this.handler = handler;
        this.images = images;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        result = true;

        ImageBusiness imageBusiness = new ImageBusiness();
        imageBusiness.saveAll(images);

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Message msg = Message.obtain();
        // The message carries only the code in what; no object is attached.
        if (result == true) {
            msg.what = MSG_SUCCESS;
        } else {
            msg.what = MSG_ERROR;
        }

        this.handler.sendMessage(msg);
    }
}
