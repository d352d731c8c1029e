/*
 * Stores subscriptions through SubscriptionDao and keeps two dialog flags in SettingsPrefs. It
 * computes a SHA-256 checksum over the current user's mail hash, a fixed decoded token, a UTC day
 * and a hash of the subscription list. It finds the active subscription as the non-expired one
 * with the latest future expiry, and it decides whether a subscription is expiring soon. The
 * expired and expire-soon flags are raised by the two setShow methods. clearDialogFlags lowers
 * them together, only while an active subscription exists.
 */
package com.gardaria.android.payment.subscription;

import com.gardaria.android.settings2.SettingsPrefs;
import com.gardaria.android.core.model.User;
import com.gardaria.android.core.model.dao.BaseDao;
import com.gardaria.android.core.model.dao.UserRepository;
import com.gardaria.android.core.model.dao2.SubscriptionDao;
import com.gardaria.android.payment.model.Subscription;
import com.gardaria.android.util.DateUtil;
import com.gardaria.android.util.FormatUtil;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import lombok.SneakyThrows;

public class SubscriptionRepository extends BaseDao<Subscription> {

    private static final String ABO_EXPIRED_DIALOG_FLAG = "show_dialog_abo_expired";
    private static final String ABO_EXPIRE_SOON_DIALOG_FLAG = "show_dialog_abo_expire_soon";

    public SubscriptionRepository() {
        super(SubscriptionDao.getInstance());
    }

    /**
     * midnight contributes only its UTC calendar day, so any two instants in the same UTC day give
     * the same checksum for the same list. List order matters because serializeSubscriptions keeps
     * it.
     */
    public static String computeChecksum(DateTime midnight, List<Subscription> subscriptions) {
        User user = new UserRepository().getCurrentUser();

        // The mail is lower-cased before hashing, so addresses that differ only in case give the
        // same prefix. getCurrentUser must return a user, because getMail is called on it
        // directly.
        String serialize = new String(Hex.encodeHex(DigestUtils.md5(StringUtils.lowerCase(user.getMail()))))
                + FormatUtil.decodeXor("XAcCMQR0VAc=", "nc1Wc2mS")
                + DateFormatUtils.format(midnight.getMillis(), "yyyyMMdd", TimeZone.getTimeZone("UTC"))
                + serializeSubscriptions(subscriptions);
        return new String(Hex.encodeHex(DigestUtils.sha256(serialize)));
    }

    private static String serializeSubscriptions(List<Subscription> subscriptions) {
        StringBuilder sb = new StringBuilder();
        // A null list serializes as "[]", the same as an empty one. Each entry becomes
        // {productId:originExpirationDate:status}, and the whole string is reduced to its hex MD5.
        sb.append('[');
        if (subscriptions != null) {
            for (Subscription subscription : subscriptions) {
                sb.append('{');
                sb.append(subscription.getProductId());
                sb.append(':');
                sb.append(subscription.getOriginExpirationDate());
                sb.append(':');
                sb.append(subscription.getStatus());
                sb.append('}');
            }
        }
        sb.append(']');
        return new String(Hex.encodeHex(DigestUtils.md5(sb.toString())));
    }

    public void setShowExpiredDialog() {
        SettingsPrefs.setBoolean(ABO_EXPIRED_DIALOG_FLAG, true);
    }

    public void setShowExpireSoonDialog() {
        SettingsPrefs.setBoolean(ABO_EXPIRE_SOON_DIALOG_FLAG, true);
    }

    /**
     * Does nothing while no active subscription is stored. Otherwise both flags are reset, but
     * only when the expired flag is currently true, so an expire-soon flag set on its own stays
     * set.
     */
    public void clearDialogFlags() {
        Subscription activeSubscription = findActiveSubscription();
        if (activeSubscription == null) {
            return;
        }
        if (shouldShowExpiredDialog()) {
            SettingsPrefs.setBoolean(ABO_EXPIRE_SOON_DIALOG_FLAG, false);
            SettingsPrefs.setBoolean(ABO_EXPIRED_DIALOG_FLAG, false);
        }
    }

    /**
     * A missing key is written as false on first read, so hasKey is true afterwards. The
     * expire-soon check below does the same.
     */
    public boolean shouldShowExpiredDialog() {
        if (SettingsPrefs.hasKey(ABO_EXPIRED_DIALOG_FLAG)) {
            return SettingsPrefs.getBoolean(ABO_EXPIRED_DIALOG_FLAG);
        }
        SettingsPrefs.setBoolean(ABO_EXPIRED_DIALOG_FLAG, false);
        return false;
    }

    public boolean shouldShowExpireSoonDialog() {
        if (SettingsPrefs.hasKey(ABO_EXPIRE_SOON_DIALOG_FLAG)) {
            return SettingsPrefs.getBoolean(ABO_EXPIRE_SOON_DIALOG_FLAG);
        }
        SettingsPrefs.setBoolean(ABO_EXPIRE_SOON_DIALOG_FLAG, false);
        return false;
    }

    /**
     * Replaces the whole table: all rows are deleted before the new set is saved, so an empty
     * collection leaves nothing stored.
     */
    public void updateSubscriptions(Collection<Subscription> subscriptions) {
        dao.clearTable();
        saveAll(new ArrayList<>(subscriptions));
    }

    @SneakyThrows
    public long parseZuluTime(String timeString) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.GERMAN);
        sdf.setTimeZone(TimeZone.getTimeZone("Zulu"));
        Date d = sdf.parse(timeString);
        return d.getTime();
    }

    public Subscription findLatestSubscription(List<Subscription> subscriptions) {
        Subscription subscription = null;
        for (Subscription s : subscriptions) {
            if (subscription == null || subscription.getExpirationDate() < s.getLastUpdated()) {
                subscription = s;
            }
        }
        return subscription;
    }

    /**
     * Skips entries with status expired and entries not after DateUtil.todayDateTime(). Of the
     * rest, the one with the latest expiration wins, and on a tie the earlier entry stays because
     * isBefore is strict. Returns null for a null or empty table.
     */
    public Subscription findActiveSubscription() {
        List<Subscription> subscriptions = dao.findAll();
        Subscription activeSubscription = null;
        if (subscriptions != null && !subscriptions.isEmpty()) {
            for (Subscription subscription : subscriptions) {
                DateTime today = DateUtil.todayDateTime();
                DateTime dateTime = new DateTime(subscription.getExpirationDate());
                if ("expired".equals(subscription.getStatus())) {
                    continue;
                }
                if (dateTime.isAfter(today)) {
                    if (activeSubscription == null || new DateTime(activeSubscription.getExpirationDate()).isBefore(dateTime)) {
                        activeSubscription = subscription;
                    }
                }
            }
        }
        return activeSubscription;
    }

    /**
     * Example: for an expiry at E, the window runs from E minus 172,800,000 ms (two days) to E,
     * both ends exclusive. The evaluation product is tested against this window whatever its
     * status. Other products are tested only when their status is cancelled, so any other status
     * returns false.
     */
    public boolean isExpiringSoon(Subscription subscription) {
        long subscriptionExpiration = subscription.getExpirationDate();
        long twoDaysBefore = subscriptionExpiration - TimeUnit.DAYS.toMillis(2);
        long now = DateUtil.todayDateTime().getMillis();
        if ("com.gardaria.fitness_planer.iap.evaluation".equals(subscription.getProductId())) {
            return (twoDaysBefore < now) && (now < subscriptionExpiration);
        } else {
            if ("cancelled".equals(subscription.getStatus())) {
                return (twoDaysBefore < now) && (now < subscriptionExpiration);
            } else {
                return false;
            }
        }
    }


}
