/*
 * Maps one user's profile, session token, terms-acceptance version and subscriptions onto the
 * ORMLite table "user", with one annotated field per column. The subscriptions come from a foreign
 * collection that ORMLite fills when the row is loaded. Login and acceptance state are not stored
 * as flags; they are derived from whether the token and version strings hold text. Some setters
 * return this so that calls can be chained, while others return nothing.
 */
package com.gardaria.android.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.gardaria.android.callback.Identifiable;
import com.gardaria.android.core.model.filter.TargetGender;
import com.gardaria.android.payment.model.Subscription;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Containing user data
 */
@DatabaseTable(tableName = "user")
public class User implements Identifiable, Serializable {

    /**
     * Key names for JSON payloads; nothing in this class reads them, and several, such as the
     * password keys, have no matching field here.
     */
    public static final String JSON_PROPERTY_CONTAINER_NAME = "user";

    public static final String JSON_PROPERTY_FIRST_NAME = "first_name";

    public static final String JSON_PROPERTY_LAST_NAME = "last_name";

    public static final String JSON_PROPERTY_BIRTHDAY = "birthday";

    public static final String JSON_PROPERTY_GENDER = "gender";

    public static final String JSON_PROPERTY_EMAIL = "email";

    public static final String JSON_PROPERTY_PASSWORD = "password";

    public static final String JSON_PROPERTY_CONFIRM_PASSWORD = "confirm_password";

    public static final String JSON_PROPERTY_OLD_PASSWORD = "old_password";

    public static final String JSON_PROPERTY_KOCHAVA_DEVICE_ID = "kochava_device_id";

    public static final String JSON_PROPERTY_NEWSLETTER_REQUESTED = "newsletter_requested";

    public static final String JSON_PROPERTY_AGB_ACCEPTED = "agb_accepted";

    public static final String JSON_PROPERTY_AGB_ACCEPTED_APP_VERSION = "agb_accepted_app_version";

    /**
     * ORMLite assigns the id when the row is inserted, so a User built in code reports 0 until it
     * has been created.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "mail")
    private String mail;

    @DatabaseField(columnName = "firstname")
    private String firstname;

    @DatabaseField(columnName = "lastname")
    private String lastname;

    @DatabaseField(columnName = "birthdate")
    private long birthdate;

    @DatabaseField(columnName = "newsletterActive")
    private boolean isNewsletterActive;

    @DatabaseField(columnName = "token")
    private String token;

    /**
     * The Java initializer covers objects built in code, and defaultValue only shapes the column
     * definition, so both must be kept in step by hand.
     */
    @DatabaseField(columnName = "gender", defaultValue = "-1")
    private int gender = TargetGender.NOTSET.getValue();

    @DatabaseField(columnName = "agbAcceptedAppVersion")
    private String agbAcceptedAppVersion;

    @DatabaseField(columnName = "height")
    private float height = 0f;

    /**
     * Eager loading fills the collection when the user is queried, which requires Subscription to
     * declare a foreign field back to User.
     */
    @ForeignCollectionField(eager = true)
    private Collection<Subscription> subscriptions;

    public TargetGender getGenderAsEnum() {
        return TargetGender.fromValue(gender);
    }

    /**
     * Passing null throws a NullPointerException because getValue is called on the argument.
     */
    public void setGenderAsEnum(TargetGender gender) {
        this.gender = gender.getValue();
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public long getBirthdate() {
        return birthdate;
    }

    public String getFirstname() {
        return firstname;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    @Override
    public int getId() {
        return id;
    }

    public String getLastname() {
        return lastname;
    }

    public String getMail() {
        return mail;
    }

    /**
     * Each call copies into a new list, so adding or removing items on the result never changes
     * the stored collection; a User whose collection was never loaded gets an empty list instead
     * of null.
     */
    public ArrayList<Subscription> getSubscriptions() {
        return subscriptions != null ? new ArrayList<>(subscriptions) : new ArrayList<Subscription>();
    }

    public void setSubscriptions(Collection<Subscription> subscriptions) {
        this.subscriptions = subscriptions;
    }

    public String getToken() {
        return token;
    }

    /**
     * Returns this so setters can be chained, as in setToken(t).setFirstname(n).
     */
    public User setToken(String token) {
        this.token = token;
        return this;
    }

    /**
     * Both null and "" count as logged out, so calling setToken("") logs the user out just as
     * setToken(null) does.
     */
    public boolean isLoggedIn() {
        return token != null && !token.isEmpty();
    }

    /**
     * Uses the same rule as isLoggedIn: acceptance is true only when a version string with at
     * least one character has been stored.
     */
    public boolean hasAgbAccepted() {
        return agbAcceptedAppVersion != null && !agbAcceptedAppVersion.isEmpty();
    }

    public String getAgbAcceptedAppVersion() {
        return agbAcceptedAppVersion;
    }

    public void setAgbAcceptedAppVersion(String agbAcceptedAppVersion) {
        this.agbAcceptedAppVersion = agbAcceptedAppVersion;
    }

    public boolean isNewsletterActive() {
        return isNewsletterActive;
    }

    public User setBirthdate(long birthdate) {
        this.birthdate = birthdate;
        return this;
    }

    public User setFirstname(String firstname) {
        this.firstname = firstname;
        return this;
    }

    public User setIsNewsletterActive(boolean isNewsletterActive) {
        this.isNewsletterActive = isNewsletterActive;
        return this;
    }

    public User setLastname(String lastname) {
        this.lastname = lastname;
        return this;
    }

    /**
     * Returns void, unlike setFirstname and the other chaining setters, so it cannot sit inside a
     * chain.
     */
    public void setMail(String mail) {
        this.mail = mail;
    }
}
