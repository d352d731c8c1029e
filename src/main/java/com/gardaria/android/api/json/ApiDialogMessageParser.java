/*
 * Turns API JSON into ApiDialogMessage objects. parseDialogMessages pulls the data array out
 * through JsonUtils.extractDataArray and passes each element to parseDialogMessage by way of
 * parseDialogMessageArray. An element may wrap its fields in a data object. Every key is optional,
 * so a missing key leaves that property at the model's default. An optional background image is
 * parsed by ImageParser.
 */
package com.gardaria.android.api.json;

import android.content.Context;

import com.gardaria.android.core.model.ApiDialogMessage;
import com.gardaria.android.core.model.Image;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ApiDialogMessageParser {

    /**
     * Parses a given JSON element from the api to a {@link com.gardaria.android.core.model.ApiDialogMessage}.
     */
    public static ApiDialogMessage parseDialogMessage(JsonElement el, Context context) {

        // extract the data element from the json
        JsonObject oel = el.getAsJsonObject();
        // A single-message response nests its fields under data, while a list element is read as
        // it is; unwrapping here lets both shapes share the mapping below.
        if (oel.has("data")) {
            oel = oel.get("data").getAsJsonObject();
        }

        ApiDialogMessage dialogMessage = new ApiDialogMessage();

        if (oel.has("id")) {
            dialogMessage.setMessageId(oel.get("id").getAsInt());
        }
        if (oel.has("client_version")) {
            dialogMessage.setAppVersion(oel.get("client_version").getAsString());
        }
        if (oel.has("type")) {
            dialogMessage.setType(oel.get("type").getAsString());
        }
        if (oel.has("title")) {
            dialogMessage.setTitle(oel.get("title").getAsString());
        }
        if (oel.has("body")) {
            dialogMessage.setBody(oel.get("body").getAsString());
        }
        if (oel.has("buttontext")) {
            dialogMessage.setButtonText(oel.get("buttontext").getAsString());
        }
        if (oel.has("link")) {
            dialogMessage.setLink(oel.get("link").getAsString());
        }

        if (oel.has("background_image")) {
            Image image = ImageParser.parseImage(oel.get("background_image"));
            // The background image gets a preferred width of 294 before it is stored on the
            // message.
            image.setPreferredWidth(294);
            dialogMessage.setBackgroundImage(image);
        }

        // Every parsed message leaves here with -1 as its last-checked value, whatever the JSON
        // holds.
        dialogMessage.setInfo_statusApiLastChecked(-1l);

        return dialogMessage;
    }

    public static ApiDialogMessage[] parseDialogMessages(JsonElement element) {
        // Returns null, not an empty array, when the element carries no data array.
        return parseDialogMessageArray(JsonUtils.extractDataArray(element), null);
    }

    private static ApiDialogMessage[] parseDialogMessageArray(JsonArray dialogMessageDataArray, Context context) {
        ApiDialogMessage[] dialogMessages = null;
        // The result array has exactly one slot per JSON element, filled in the same order.
        if (dialogMessageDataArray != null) {
            dialogMessages = new ApiDialogMessage[dialogMessageDataArray.size()];
            for (int i = 0; i < dialogMessageDataArray.size(); i++) {
                dialogMessages[i] = parseDialogMessage(dialogMessageDataArray.get(i), context);
            }
        }
        return dialogMessages;
    }
}
