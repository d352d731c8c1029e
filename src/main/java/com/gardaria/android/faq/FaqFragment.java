/*
 * Lists FAQ topics from a string-array resource and opens the matching answers page when a topic
 * is tapped. Each array entry holds a title, a description and the resource name of a second
 * string array. A tap resolves that name to an id at runtime through getResourceId and hands the
 * title and id to FaqAnswersFragment.newInstance. newInstance stores the topic array id in the
 * arguments, onCreateView inflates the filling-page layout, and initFragment builds the list after
 * both.
 */
package com.gardaria.android.faq;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.dialog.LoadingDialogManager;
import com.gardaria.android.core.view.AbstractAreaFragment;
import com.gardaria.android.core.view.element.DividerView;
import com.gardaria.android.util.TranslationUtil;

import java.util.regex.Pattern;

/**
 * The "Help" fragment.
 */
public class FaqFragment extends AbstractAreaFragment<LinearLayout> {

    private int arrayResId = 0;

    @Override
    protected void initFragment() {

        LoadingDialogManager.hideLoading();
        // The title comes from a fixed string resource, upper-cased because of the true flag.
        String titleName = TranslationUtil.getStringMaybeUpper(com.gardaria.android.R.string.title_faq_overview, true);
        viewController.setTitle(titleName);

        LinearLayout fillingLayout = contentView;
        // Only the item container of the filling-page layout is used, so its top area is hidden.
        fillingLayout.findViewById(com.gardaria.android.R.id.filling_page__toparea).setVisibility(View.GONE);
        ViewGroup container = (ViewGroup) contentView.findViewById(com.gardaria.android.R.id.filling_page__itemcontainer);
        container.removeAllViews();
        arrayResId = getArguments().getInt("arg_array_ref");

        // Only Resources.NotFoundException is caught. If the array id is unknown, getStringArray
        // throws before any item is added, and the page stays empty after the error is reported.
        try {
            String[] array = AppContextHolder.getActivity().getResources().getStringArray(arrayResId);
            // Each entry needs at least two '|' separators, because helpItem[2] is read on tap.
            // Quoting the pipe stops split from treating it as regex alternation.
            for (int i = 0; i < array.length; i++) {
                // each entry is "title|description|name of the answers array"
                final String[] helpItem = array[i].split(Pattern.quote("|"));
                final LinearLayout area = createAreaElement(contentView, com.gardaria.android.R.layout.filling_page__item, LinearLayout.class, i);
                bindUpperAndHtml(area, com.gardaria.android.R.id.filling_page__item__title, helpItem[0], com.gardaria.android.R.id.filling_page__item__description,
                        helpItem[1]);

                // The name lookup runs on each tap, not once per build. The lambda captures this
                // row's helpItem, which is why it is final.
                area.setOnClickListener(view -> {
                    // getIdentifier gives 0 for an unknown name, and that 0 is passed on to
                    // FaqAnswersFragment as its array id.
                    int answerArrayId = getResourceId(helpItem[2], "array", AppContextHolder.getActivity().getPackageName());
                    AppContextHolder.getActivity().showFragment(FaqAnswersFragment.newInstance(helpItem[0], answerArrayId));
                });

                container.addView(area);
                container.addView(new DividerView(contentView).getView());
            }
        } catch (Resources.NotFoundException exception) {
            TrackingLogger.reportException(exception);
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
     * Resolves a resource name of the given type in the given package to its id, such as
     * ("some_name", "array", package) giving the matching R.array id. Any exception from the
     * lookup is reported and becomes -1, which differs from the 0 that getIdentifier returns for a
     * name it cannot find.
     */
    public static int getResourceId(String pVariableName, String pResourcename, String pPackageName) {
        try {
            return AppContextHolder.getActivity().getResources().getIdentifier(pVariableName, pResourcename, pPackageName);
        } catch (Exception e) {
            TrackingLogger.reportException(e);
            return -1;
        }
    }

    /**
     * Instantiates the fragment.
     */
    public static FaqFragment newInstance(int faqarray) {
        // This key must match the one initFragment reads.
        final Bundle bundle = new Bundle();
        bundle.putInt("arg_array_ref", faqarray);
        final FaqFragment areaFragment = new FaqFragment();
        areaFragment.setArguments(bundle);
        return areaFragment;
    }

    @Override
    public LinearLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        contentView = inflateView(com.gardaria.android.R.layout.filling_page, container);
        return contentView;
    }

}
