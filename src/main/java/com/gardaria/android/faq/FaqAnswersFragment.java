/*
 * Shows one list of question-and-answer pairs in a scrolling container, read from a string-array
 * resource whose id and page title arrive as fragment arguments. newInstance packs the title and
 * array id into the argument bundle, onCreateView inflates the scrollable layout into contentView,
 * and initFragment then uses both to set the title and rebuild the item container. Each array
 * entry becomes one non-clickable area followed by a divider.
 */
package com.gardaria.android.faq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.dialog.LoadingDialogManager;
import com.gardaria.android.core.view.AbstractAreaFragment;
import com.gardaria.android.core.view.element.DividerView;

import java.util.regex.Pattern;

/**
 * The "Help" fragment.
 */
public class FaqAnswersFragment extends AbstractAreaFragment<ScrollView> {

    /**
     * Resource id of the string array, copied from the arguments in initFragment and 0 until then.
     */
    private int arrayResId = 0;

    @Override
    protected void initFragment() {
        LoadingDialogManager.hideLoading();

        String title = getArguments().getString("arg_title_ref");
        // Upper-cases the title, then puts back the mixed-case spelling of one brand word that the
        // upper-casing flattened.
        title = title.toUpperCase().replace("ACMEPLUS", "ACMEplus");
        viewController.setTitle(title);

        arrayResId = getArguments().getInt("arg_array_ref");
        String[] array = AppContextHolder.getActivity().getResources().getStringArray(arrayResId);
        ViewGroup lic = (ViewGroup) contentView.findViewById(com.gardaria.android.R.id.listview__itemcontainer);
        // Clearing first stops a repeated initFragment call from appending a second copy of every
        // item.
        lic.removeAllViews();

        // Each entry must hold at least one '|', or helpItem[1] is out of range. Pattern.quote is
        // needed because split takes a regex, and a bare "|" would split between every character,
        // turning "Q|A" into Q, |, A. Any text after a second '|' is ignored.
        for (int i = 0; i < array.length; i++) {
            // each entry is "question|answer"
            String[] helpItem = array[i].split(Pattern.quote("|"));
            final LinearLayout area = createAreaElement(contentView, com.gardaria.android.R.layout.faq_page__list_item_answers, LinearLayout.class, i);
            // Forces wrap-content height so each area sizes to its own question and answer text.
            area.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            bindUpperAndHtml(area, com.gardaria.android.R.id.faq_page__list_item_question, helpItem[0], com.gardaria.android.R.id.faq_page__list_item_answer,
                    helpItem[1]);
            // Answers only display text, so the area takes no taps, which fits the empty onClick.
            area.setClickable(false);
            lic.addView(area);

            // A divider follows every item, including the last.
            lic.addView(new DividerView(contentView).getView());
        }
    }

    @Override
    public void refreshContent() {
        ScreenEvents.logSettings();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Instantiates the fragment.
     */
    public static FaqAnswersFragment newInstance(String title, int arrayId) {
        // These keys must match the ones initFragment reads back.
        final Bundle bundle = new Bundle();
        bundle.putString("arg_title_ref", title);
        bundle.putInt("arg_array_ref", arrayId);
        final FaqAnswersFragment areaFragment = new FaqAnswersFragment();
        areaFragment.setArguments(bundle);
        return areaFragment;
    }

    @Override
    public ScrollView onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        contentView = inflateView(com.gardaria.android.R.layout.listview_scrollable, container);
        return contentView;
    }

}
