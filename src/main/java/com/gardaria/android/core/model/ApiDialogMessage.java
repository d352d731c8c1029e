/*
 * Holds one dialog message, persisted by ORMLite in the api_dialog_message table, with its title,
 * body, link, button text, app version, type code and an optional background image. Most setters
 * return this so calls can be chained, but setAppVersion and setType return void. The type is
 * stored as a raw string and turned into an UpdateType only when read.
 */
package com.gardaria.android.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.gardaria.android.callback.Identifiable;
import com.gardaria.android.core.model.filter.UpdateType;

@DatabaseTable(tableName = "api_dialog_message")
public class ApiDialogMessage implements Identifiable {

    /**
     * The database assigns this on insert, so it stays at the int default 0 until the row is
     * saved.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField()
    private Long info_statusApiLastChecked = 0L;

    @DatabaseField()
    private int message_id;

    @DatabaseField()
    private String appVersion;

    @DatabaseField()
    private String title = "";

    @DatabaseField()
    private String body = "";

    @DatabaseField()
    private String link = "";

    @DatabaseField()
    private String type;

    /**
     * With foreignAutoCreate, saving this row also creates the Image row when the image has no id
     * yet. With foreignAutoRefresh, querying this row loads the image's fields as well, not just
     * its id.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private Image backgroundImage;

    @DatabaseField()
    private String buttonText = "";

    /**
     * Converts the stored code on every call rather than caching it, so a later setType is
     * reflected right away.
     */
    public UpdateType getApiMessageType() {
        return UpdateType.fromCode(this.type);
    }

    public String getAppVersion() {
        return appVersion;
    }


    public Image getBackgroundImage() {
        return backgroundImage;
    }


    public String getBody() {
        return body;
    }


    public String getButtonText() {
        return buttonText;
    }

    @Override
    public int getId() {
        return id;
    }

    public Long getInfo_statusApiLastChecked() {
        return info_statusApiLastChecked;
    }


    public String getLink() {
        return link;
    }


    public int getMessageId() {
        return message_id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public ApiDialogMessage setBackgroundImage(Image backgroundImage) {
        this.backgroundImage = backgroundImage;
        return this;
    }

    public ApiDialogMessage setBody(String body) {
        this.body = body;
        return this;
    }

    public ApiDialogMessage setButtonText(String buttonText) {
        this.buttonText = buttonText;
        return this;
    }

    public ApiDialogMessage setInfo_statusApiLastChecked(Long info_statusApiLastChecked) {
        this.info_statusApiLastChecked = info_statusApiLastChecked;
        return this;
    }

    public ApiDialogMessage setLink(String link) {
        this.link = link;
        return this;
    }

    public ApiDialogMessage setMessageId(int message_id) {
        this.message_id = message_id;
        return this;
    }

    public ApiDialogMessage setTitle(String title) {
        this.title = title;
        return this;
    }

    public void setType(String type) {
        this.type = type;
    }
}
