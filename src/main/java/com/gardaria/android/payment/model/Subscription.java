/*
 * ORMLite entity for one row of the subscription table. It holds the server-given product id, the
 * status and the expiration, the last both as milliseconds and as the original text, plus the time
 * the list was received and the owning user. The no-argument constructor lets ORMLite create
 * instances when it reads rows.
 */
package com.gardaria.android.payment.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.gardaria.android.callback.Identifiable;
import com.gardaria.android.core.model.User;

import java.io.Serializable;

/**
 * One subscription of the user as the server reports it, stored in the subscription table
 * (Migration31 creates it, Migration32 adds origin_expiration_date).
 */
@DatabaseTable(tableName = "subscription")
public class Subscription implements Identifiable, Serializable {

    /**
     * Assigned by the database on insert; it is 0 until then.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * PaymentController compares this with its evaluation product id to tell the evaluation apart
     * from other subscriptions.
     */
    @DatabaseField(columnName = "product_id")
    private String productId;

    /**
     * Expiration in milliseconds.
     */
    @DatabaseField(columnName = "expiration_date")
    private long expirationDate;

    /**
     * The expiration date as the server sent it, "yyyy-MM-dd".
     */
    @DatabaseField(columnName = "origin_expiration_date")
    private String originExpirationDate;

    @DatabaseField(columnName = "status")
    private String status;

    /**
     * Time the subscription list was received, in milliseconds.
     */
    @DatabaseField(columnName = "last_updated")
    private long lastUpdated;

    /**
     * Owner; the other side of User's foreign collection.
     */
    @DatabaseField(foreign = true, columnName = "user_id")
    private User user;

    public Subscription() {
    }

    /**
     * Sets only the receive time; every other field keeps its default until the setters run.
     */
    public Subscription(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    /**
     * The generated database id, exposed through Identifiable.
     */
    @Override
    public int getId() {
        return id;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public long getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(long expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getOriginExpirationDate() {
        return originExpirationDate;
    }

    public void setOriginExpirationDate(String originExpirationDate) {
        this.originExpirationDate = originExpirationDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    /**
     * Only a setter exists for the owner; ORMLite stores the user's id in the user_id column.
     */
    public void setUser(User user) {
        this.user = user;
    }
}
