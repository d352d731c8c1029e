/*
 * Hosts the newsfeed site in a WebView that the base fragment holds as contentView. initFragment
 * configures that view and wires in NewsfeedWebViewClient with its own NewsfeedLoader, so site
 * requests go through the app's HTTP client. It then loads the start URL and maps the back key to
 * in-page history. Between onPause and onResume, the fragment's argument bundle holds the WebView
 * state.
 */
package com.gardaria.android.feed;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.gardaria.android.R;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.dialog.LoadingDialogManager;
import com.gardaria.android.core.view.AbstractFragment;
import com.gardaria.android.feed.model.loader.NewsfeedLoader;
import com.gardaria.android.feed.web.NewsfeedWebViewClient;

/**
 * Shows the newsfeed site in a WebView. contentView is used without null checks in onPause() and
 * initFragment, so it must be assigned in onCreateView.
 */
public class NewsfeedFragment extends AbstractFragment<WebView> {

    public static Fragment newInstance() {
        NewsfeedFragment fragment = new NewsfeedFragment();
        // The bundle onPause and onResume keep the WebView state in.
        fragment.setArguments(new Bundle());
        return fragment;
    }


    /**
     * Hides the header and subtitle views of the shared view controller and shows a center image
     * in their place.
     */
    private void hideHeaderViews() {
        viewController.getHeaderView().setVisibility(View.GONE);
        viewController.getSubtitleView().setVisibility(View.GONE);

        viewController.setCenterImage(R.drawable.defaultbild_liste, true);
    }

    // Stores the WebView state in the fragment's bundle
    @Override
    public void onPause() {
        super.onPause();
        // Unlike onResume(), this assumes contentView is already set.
        contentView.saveState(getArguments());
    }

    // Restores the WebView state from the fragment's bundle
    @Override
    public void onResume() {
        super.onResume();
        if (contentView != null) {
            contentView.restoreState(getArguments());
        }
    }

    @Override
    protected void initFragment() {
        // The dialog is hidden again at the end of this method, right after loadUrl returns, not
        // when the page finishes loading, because loadUrl only starts the load.
        LoadingDialogManager.showLoadingOnMain();
        hideHeaderViews();

        NewsfeedLoader feedLoader = new NewsfeedLoader();
        // The client fetches site requests with headers built from this loader's user, which is
        // read once at construction.
        contentView.setWebViewClient(new NewsfeedWebViewClient(feedLoader));
        contentView.getSettings().setJavaScriptEnabled(true);
        contentView.getSettings().setDomStorageEnabled(true);
        contentView.getSettings().setLoadsImagesAutomatically(true);
        contentView.getSettings().setBuiltInZoomControls(true);
        contentView.getSettings().setDisplayZoomControls(false);

        contentView.loadUrl(NewsfeedLoader.NEWSFEED_URL);
        // Back presses step back through the WebView history while there is any; returning false
        // otherwise leaves the press to the activity.
        contentView.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
                    && contentView.canGoBack()) {
                    contentView.goBack();
                    return true;
            } else {
                return false;
            }
        });

        LoadingDialogManager.hideLoading();
    }

    @Override
    public void refreshContent() {
        // Only logs an analytics screen event; the page is not reloaded here.
        ScreenEvents.logWebViewJournal();
    }

    @Override
    public WebView onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        contentView = inflateView(R.layout.news_feed_fragment, container);
        return contentView;
    }
}
