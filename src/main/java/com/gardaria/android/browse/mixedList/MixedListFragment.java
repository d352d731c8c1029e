/*
 * Screen that shows a titled list of mixed plan and expert features. newInstance stores the title
 * and a copy of the features in the arguments bundle. onCreateView inflates the recycler layout
 * and finds the RecyclerView. initFragment then reads the arguments back and sets up the adapter,
 * layout manager and divider. initFragment depends on recyclerView having been set in
 * onCreateView.
 */
package com.gardaria.android.browse.mixedList;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardaria.android.R;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.browse.model.Feature;
import com.gardaria.android.core.view.AbstractFragment;

import java.util.ArrayList;
import java.util.List;

public class MixedListFragment extends AbstractFragment<RelativeLayout> {

    private RecyclerView recyclerView;

    private void findRecyclerView() {
        recyclerView = contentView.findViewById(R.id.recycler_view);
    }

    @Override
    protected void initFragment() {
        // These keys must match the ones written in newInstance.
        String titleString = arguments.getString("arg.title");

        // Line breaks become spaces, so a title with a break between "Top" and "Plans" becomes
        // "Top Plans"; a null title stays null.
        titleString = titleString != null ? titleString.replace("\n", " ") : titleString;
        viewController.setTitle(titleString);

        ArrayList<Feature> features = arguments.getParcelableArrayList("arg.elements");

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        // Replaces the decoration's default divider with the black bottom-line drawable.
        dividerItemDecoration.setDrawable(getContext().getResources().getDrawable(R.drawable.divider_list_bottom_black_line));

        MixedListAdapter mixedListAdapter = new MixedListAdapter(getContext(), features);

        recyclerView.setAdapter(mixedListAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void refreshContent() {
        // A refresh only logs the mixed-list screen event; the list is not reloaded.
        ScreenEvents.logMixedListScreen();
    }

    @Override
    public RelativeLayout onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        contentView = inflateView(R.layout.base_recycler_view, container);
        findRecyclerView();

        return contentView;
    }

    public static MixedListFragment newInstance(String title, List<Feature> features) {

        MixedListFragment fragment = new MixedListFragment();
        Bundle arguments = new Bundle();

        arguments.putString("arg.title", title);
        // The list is copied into an ArrayList because the bundle stores parcelable array lists;
        // each Feature goes through its writeToParcel when the bundle is parcelled.
        arguments.putParcelableArrayList("arg.elements",
                new ArrayList<Feature>(features));

        fragment.setArguments(arguments);

        return fragment;
    }

}
