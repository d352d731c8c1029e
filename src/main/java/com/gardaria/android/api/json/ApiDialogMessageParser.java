package com.gardaria.android.api.json;

import android.content.Context;

import com.gardaria.android.core.model.ApiDialogMessage;
import com.gardaria.android.core.model.Image;

import e.d.b.i_2;
import e.d.b.l_2;
import e.d.b.o;

public class ApiDialogMessageParser {

    /**
     * Parses a given JSON element from the api to a {@link com.gardaria.android.core.model.ApiDialogMessage}.
     */
    public static ApiDialogMessage parseDialogMessage(l_2 el, Context context) {

        // extract the data element from the json
        o oel = el.e();
        if (oel.e("data")) {
            oel = oel.a("data").e();
        }

        ApiDialogMessage dialogMessage = new ApiDialogMessage();

        if (oel.e("id")) {
            dialogMessage.setMessageId(oel.a("id").c());
        }
        if (oel.e("client_version")) {
            dialogMessage.setAppVersion(oel.a("client_version").g());
        }
        if (oel.e("type")) {
            dialogMessage.setType(oel.a("type").g());
        }
        if (oel.e("title")) {
            dialogMessage.setTitle(oel.a("title").g());
        }
        if (oel.e("body")) {
            dialogMessage.setBody(oel.a("body").g());
        }
        if (oel.e("buttontext")) {
            dialogMessage.setButtonText(oel.a("buttontext").g());
        }
        if (oel.e("link")) {
            dialogMessage.setLink(oel.a("link").g());
        }

        if (oel.e("background_image")) {
            Image image = ImageParser.parseImage(oel.a("background_image"));
            // Fixed preferred width of 294 for the dialog background.
            image.setPreferredWidth(294);
            dialogMessage.setBackgroundImage(image);
        }

        // Set on every parse, so a freshly parsed message always holds -1 here whatever the JSON
        // says.
        dialogMessage.setInfo_statusApiLastChecked(-1l);

        return dialogMessage;
    }

    /**
     * Passes no context, and parseDialogMessage does not read it. Returns null rather than an
     * empty array when no data array can be extracted.
     */
    public static ApiDialogMessage[] parseDialogMessages(l_2 element) {
        return parseDialogMessageArray(JsonUtils.extractDataArray(element), null);
    }

    private static ApiDialogMessage[] parseDialogMessageArray(i_2 dialogMessageDataArray, Context context) {
        ApiDialogMessage[] dialogMessages = null;
        if (dialogMessageDataArray != null) {
            dialogMessages = new ApiDialogMessage[dialogMessageDataArray.size()];
            // One message per JSON element, in the same order and in an array of the same length.
            for (int i = 0; i < dialogMessageDataArray.size(); i++) {
                dialogMessages[i] = parseDialogMessage(dialogMessageDataArray.get(i), context);
            }
        }
        return dialogMessages;
    }
}
