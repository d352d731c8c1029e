/*
 * A click is tracked first and then dispatched on linkType to a screen shown in the current
 * MainActivity, the store page or a purchase restore. Types without a case, such as 3, do nothing
 * beyond the tracking.
 */
package com.gardaria.android.core.view.element;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.gardaria.android.analytics.PiwikTracker;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.features.FeaturesListFragment;
import com.gardaria.android.menu.pages.LegalPagesFragment;
import com.gardaria.android.payment.PurchaseFragment;
import com.gardaria.android.util.AppUtil;

/**
 * A clickable part of a text that opens the target its type names: 0 and 2 the terms, 1 and 8 the
 * privacy page, 4 the store page, 5 restores the purchases on the purchase screen, 6 and 7 the
 * LOOXplus features. The label is what the click is tracked under.
 */
public class LinkSpan extends ClickableSpan {

    private final Context context;
    private final int linkType;
    private final String trackingLabel;

    public LinkSpan(Context context, int linkType, String trackingLabel) {
        this.context = context;
        this.linkType = linkType;
        this.trackingLabel = trackingLabel;
    }

    @Override
    public void onClick(View widget) {
        // Tracked before the activity check, so a click is counted even when nothing opens.
        PiwikTracker.trackEvent("Link", "Click", "@Target: " + trackingLabel);
        MainActivity activity = AppContextHolder.getActivity();
        // With no current activity held, the click has no target and is dropped.
        if (activity == null) {
            return;
        }
        switch (linkType) {
            case 0:
            case 2:
                activity.showFragment(LegalPagesFragment.newInstance("agb_page", false));
                break;
            case 1:
            case 8:
                activity.showFragment(LegalPagesFragment.newInstance("privacy_page", false));
                break;
            case 4:
                // The only type that needs no activity screen, though it is still reached only
                // when an activity is held.
                AppUtil.openPlayStore();
                break;
            case 5:
                // Restoring only works while the purchase screen is the current fragment; from
                // anywhere else type 5 does nothing.
                Fragment current = activity.getCurrentFragment();
                if (current instanceof PurchaseFragment) {
                    ((PurchaseFragment) current).restorePurchases();
                }
                break;
            case 6:
            case 7:
                activity.showFragment(FeaturesListFragment.newInstance());
                break;
            default:
                break;
        }
    }
}
