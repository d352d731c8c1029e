package com.gardaria.android.rights;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gardaria.android.R;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.dialog.LoadingDialogManager;
import com.gardaria.android.core.view.AbstractAreaFragment;
import com.gardaria.android.core.view.element.DividerView;
import com.gardaria.android.menu.pages.LegalPagesFragment;
import com.gardaria.android.util.TranslationUtil;

/**
 * Lists the legal pages (imprint, license, privacy, terms) and opens the selected one.
 */
public class RightsOverviewFragment extends AbstractAreaFragment<LinearLayout> {

    /**
     * Instantiates a new {@link RightsOverviewFragment} object.
     *
     * @return Returns a new {@link RightsOverviewFragment} object.
     */
    public static RightsOverviewFragment newInstance() {
        return new RightsOverviewFragment();
    }

    /**
     * Opens the legal page belonging to the clicked item's tag
     *
     * @param view The clicked view
     */
    @Override
    public void onClick(View view) {
        // Unboxes the tag, so every clickable item needs an Integer tag; a null tag throws
        // NullPointerException.
        int tag = (int) view.getTag();

        LegalPagesFragment pageFragment = null;
        // Tags are 1 imprint, 2 privacy, 3 terms, 4 license; they must match the tags passed to
        // createAreaElement in initFragment.
        switch (tag) {
            case 1:
                pageFragment = LegalPagesFragment.newInstance("imprint_page", true);
                break;
            case 2:
                pageFragment = LegalPagesFragment.newInstance("privacy_page", true);
                break;
            case 3:
                pageFragment = LegalPagesFragment.newInstance("agb_page", true);
                break;
            case 4:
                pageFragment = LegalPagesFragment.newInstance("license_page", true);
                break;
        }

        AppContextHolder.getActivity().showFragment(pageFragment);
    }

    /**
     * Initializes the {@link RightsOverviewFragment} view with title and one item per legal page.
     */
    @Override
    protected void initFragment() {
        // hide loading
        LoadingDialogManager.hideLoading();

        // title
        viewController.setTitle(TranslationUtil.getStringMaybeUpper(R.string.title_rights_overview, true));

        // top image
        contentView.findViewById(R.id.filling_page__toparea).setVisibility(View.GONE);

        // area elements
        final ViewGroup itemContainer = (ViewGroup) contentView.findViewById(R.id.filling_page__itemcontainer);
        // Cleared first so that running initFragment again does not add the items twice.
        itemContainer.removeAllViews();

        // Display order is imprint, license, privacy, terms, so tags 1, 4, 2, 3 appear in that
        // sequence.
        LinearLayout areaElement = createAreaElement(contentView, R.layout.filling_page__item, LinearLayout.class, 1);
        bindAreaText(areaElement, R.id.filling_page__item__title, R.string.title_imprint);
        itemContainer.addView(areaElement);
        // A divider follows every item except the last.
        itemContainer.addView(new DividerView(contentView).create());

        areaElement = createAreaElement(contentView, R.layout.filling_page__item, LinearLayout.class, 4);
        bindAreaText(areaElement, R.id.filling_page__item__title, R.string.title_license);
        itemContainer.addView(areaElement);
        itemContainer.addView(new DividerView(contentView).create());

        areaElement = createAreaElement(contentView, R.layout.filling_page__item, LinearLayout.class, 2);
        bindAreaText(areaElement, R.id.filling_page__item__title, R.string.title_privacy);
        itemContainer.addView(areaElement);
        itemContainer.addView(new DividerView(contentView).create());

        areaElement = createAreaElement(contentView, R.layout.filling_page__item, LinearLayout.class, 3);
        bindAreaText(areaElement, R.id.filling_page__item__title, R.string.title_terms);
        itemContainer.addView(areaElement);
    }

    /**
     * Logs the screen view.
     */
    @Override
    public void refreshContent() {
        // ANALYTICS
        ScreenEvents.logRightsOverview();
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the item {@link LayoutParams}s
     *                           returned by {@link ViewGroup#getLayoutParams}.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Returns the instantiated view of {@link RightsOverviewFragment}.
     */
    @Override
    public LinearLayout onCreateView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        // The view returned by the super call is not used; contentView is replaced with the
        // inflated page layout.
        super.onCreateView(inflater, container, savedInstanceState);

        contentView = inflateView(R.layout.filling_page, container);
        return contentView;
    }

}  // RightsOverviewFragment
