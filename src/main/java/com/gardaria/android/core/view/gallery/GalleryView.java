/*
 * Builds a swipeable image gallery. It inflates an inline or a fullscreen layout into the parent,
 * fills the pager through a GalleryAdapter, and draws one dot per item, redrawn on every page
 * change. The options set the layout, dot visibility and dot style. With auto-scroll on, a tap on
 * a page toggles both the dots and the captions. Page changes update selectedIndex and, for the
 * EXECUTION action, log a swipe. When built with an OnboardingActivity context, settling on the
 * last page twice in a row opens the main activity.
 */
package com.gardaria.android.core.view.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.gardaria.android.LooxApplication;
import com.gardaria.android.R;
import com.gardaria.android.analytics.DocumentationEvents;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.core.view.OnboardingActivity;
import com.gardaria.android.callback.Action;
import com.gardaria.android.util.DeviceUtil;

import java.util.ArrayList;

public class GalleryView extends BaseWidget<ViewGroup> {

    private boolean dotsVisible = true;
    private int selectedIndex = 0;
    private boolean alternativeStyle = false;
    private ArrayList<GalleryItem> items;
    private final LinearLayout dotsContainer;
    private GalleryAdapter adapter;
    private int swipeCount = 0;

    private Context context;

    /**
     * context is assigned only after the other constructor returns, so it is null during setup. It
     * is read only later, in the scroll callback.
     */
    public GalleryView(Context context, ArrayList<GalleryItem> items, int initialSelectedIndex, ViewGroup parent,
                       GalleryOptions options) {
        this(items, initialSelectedIndex, parent, options);
        this.context = context;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public boolean isDotsVisible() {
        return dotsVisible;
    }

    public GalleryView(ArrayList<GalleryItem> items, int initialSelectedIndex, ViewGroup parent, GalleryOptions options) {
        this.items = items;
        selectedIndex = initialSelectedIndex;

        dotsVisible = options.isDotsVisible();
        alternativeStyle = options.isAlternativeStyle();

        // setup view
        int layoutId = R.layout.gallery_inline;
        // The fullscreen layout turns off fit-width on the pager.
        boolean fitWidth = true;
        switch (options.getDisplayMode()) {
            case FULLSCREEN:
                layoutId = R.layout.gallery_fullscreen;
                fitWidth = false;
                break;
        }

        // inflate
        view = inflateView(layoutId, parent);

        // apply layout options
        dotsContainer = view.findViewById(R.id.gallery_dots);
        // Runs before the adapter exists, because it needs only items and dotsContainer.
        updateDots(initialSelectedIndex);

        // setup view
        GalleryViewPager paginator = view.findViewById(R.id.gallery_pager);
        paginator.setFitWidth(fitWidth);

        // Page captions start shown exactly when dots are visible, and the adapter's fit-width
        // flag takes the captions option.
        adapter = new GalleryAdapter(options.getDisplayMode(), paginator.getContext(), items, dotsVisible);
        adapter.setFitWidth(options.isCaptionsEnabled());

        // Tap-to-toggle is on only with auto-scroll. The action keeps dotsVisible in step with the
        // container's actual visibility.
        adapter.setToggleOnTap(options.isAutoScroll(), new Action() {

            @Override
            public void perform() {
                if (options.isAutoScroll()) {
                    if (dotsContainer.getVisibility() == View.VISIBLE) {
                        dotsContainer.setVisibility(View.GONE);
                        dotsVisible = false;
                    } else {
                        dotsVisible = true;
                        dotsContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // After each image load, the dots container is shown or hidden to match dotsVisible. With
        // a single item it may become visible, but it is empty, so nothing appears.
        adapter.setDotsListener(new OnDotsUpdateListener() {
            @Override
            public void onUpdate() {
                if (dotsVisible)
                    dotsContainer.setVisibility(View.VISIBLE);
                else dotsContainer.setVisibility(View.GONE);
            }
        });
        paginator.setAdapter(adapter);

        // The starting page is set after the adapter, so that page exists.
        paginator.setCurrentItem(initialSelectedIndex);
        paginator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrollStateChanged(int i) {
                switch (i) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        // Counts idle settles on the last page. With 3 items, settling on index 2
                        // once makes the count 1; a second settle there, such as a swipe past the
                        // end, makes it 2, resets it and opens the main activity. Settling on
                        // index 0 or 1 resets the count.
                        if (paginator.getCurrentItem() < paginator.getAdapter().getCount() - 1) {
                            swipeCount = 0;
                        } else if (paginator.getCurrentItem() == paginator.getAdapter().getCount() - 1) {
                            swipeCount++;
                            if (swipeCount == 2) {
                                swipeCount = 0;
                                if (context != null && context instanceof OnboardingActivity) {
                                    ((OnboardingActivity) context).openMainActivity();
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            public void onPageSelected(int index) {

                if(options.getAction().equals(GalleryOptions.ItemAction.EXECUTION)){
                    DocumentationEvents.swipeGallery();
                }

                // The stored index follows the selected page, and the dots are rebuilt to
                // highlight it.
                selectedIndex = index;
                updateDots(index);
            }
        });
    }

    /**
     * Rebuilds every dot from scratch. For example, with 4 items and index 2 selected, the third
     * dot gets the active drawable. With 0 or 1 item the container is hidden, and this method
     * never shows it again.
     */
    protected void updateDots(int selectedIndex) {

        // destroy & re-create them
        final int count = items.size();
        dotsContainer.removeAllViews();

        if (count > 1) {
            LinearLayout dot;

            for (int i = 0; i < count; i++) {

                dot = new LinearLayout(LooxApplication.getAppContext());

                // 10 dp is applied as a left margin to space the dots apart.
                int bottom_margin = DeviceUtil.dpToPixelsBoxed(10);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(bottom_margin, 0, 0, 0);
                dot.setLayoutParams(params);

                if (i == selectedIndex) {
                    if (alternativeStyle)
                        dot.setBackgroundResource(R.drawable.gallery_dot_alternative_active);
                    else dot.setBackgroundResource(R.drawable.gallery_dot_active);

                } else {
                    if (alternativeStyle)
                        dot.setBackgroundResource(R.drawable.gallery_dot_alternative_inactive);
                    else dot.setBackgroundResource(R.drawable.gallery_dot_inactive);
                }

                dotsContainer.addView(dot);

            }
        } else dotsContainer.setVisibility(View.GONE);
    }

    // -----------------------

    public void setOnItemClickListener(OnItemClickListener listener) {

        adapter.setItemClickListener(listener);
    }

    // -----------------------

    public interface OnItemClickListener {

        void onItemClick(int item_index);
    }
    /**
     * GalleryAdapter calls this after each successful image load.
     */
    public interface OnDotsUpdateListener {
        void onUpdate();
    }
}
