package com.gardaria.android.payment.model;

import com.gardaria.android.payment.subscription.SubscriptionRepository;

import java.util.List;

import org.joda.time.DateTime;

/**
 * This class holds a list of subscriptions and a checksum.
 */
public class SubscriptionsAndChecksum {

    private List<Subscription> subscriptions;

    private String checksum;

    /**
     * Set once in the constructor; the checksum is checked against this timestamp, so it must be
     * the one used when the checksum was computed.
     */
    private long lastUpdated;

    public SubscriptionsAndChecksum(final long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public String getChecksum() {
        return this.checksum;
    }

    public List<Subscription> getSubscriptions() {
        return this.subscriptions;
    }

    /**
     * Computes a new checksum and compares to the existing one
     *
     * @return Returns if checksum is valid
     */
    public boolean isValid() {
        final String calculatedCheckSum = SubscriptionRepository.computeChecksum(new DateTime(this.lastUpdated), this.subscriptions);
        // A checksum that was never set always counts as invalid.
        return this.checksum != null && this.checksum.equals(calculatedCheckSum);
    }

    public void setChecksum(final String sum) {
        this.checksum = sum;
    }

    public void setSubscriptions(final List<Subscription> subscriptions) {
        this.subscriptions = subscriptions;
    }
}
