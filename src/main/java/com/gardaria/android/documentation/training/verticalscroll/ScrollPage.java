/*
 * One page of the vertically scrolling documentation input. Its container layout is inflated
 * lazily on the first getView, with the page content from inflateViewAs for the constructor's
 * position, and sized to DocumentationInputFragment.contentHeight in a posted step. Tapping the
 * footer text area reports an analytics event chosen by the footer's text and scrolls the parent
 * to the next page. Subclasses supply the phase type and timed state that startTimer reports.
 * setExpanded resets the scroll of the wrapper and scroll child when a page collapses.
 */
package com.gardaria.android.documentation.training.verticalscroll;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.analytics.DocumentationEvents;
import com.gardaria.android.core.model.filter.TimerType;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.documentation.training.DocumentationInputFragment;
import com.gardaria.android.util.DeviceUtil;
import com.gardaria.android.util.TranslationUtil;

abstract public class ScrollPage extends BaseWidget<ViewGroup> {
    protected ScrollViewParent parent;
    private int position;
    protected ScrollViewChild scrollChild;
    protected boolean expanded = false;
    private View wrapper;
    private boolean inflated = false;
    protected boolean scrollEnabled = true;

    protected ScrollPage(
            final int pos,
            final ScrollViewParent parent
    ) {
        super();
        this.position = pos;
        this.parent = parent;
    }

    public ScrollViewChild getScrollChild() {
        return this.scrollChild;
    }

    public View getWrapper() {
        return this.wrapper;
    }

    public abstract void onViewReady();

    /**
     * Returns the timer type of the wrapped element (exercise or pause time).
     * @return the type of time, that this page is representing.
     */
    public abstract TimerType getPhaseType();

    public abstract void onPhaseChanged();

    public abstract boolean isTimed();

    /**
     * Requires the view to exist, as after getView. INVISIBLE keeps the controls' space in the
     * layout, so the page height does not change.
     */
    public void hideBottomControls() {
        view.findViewById(R.id.scrollview_bottomArrow)
                .setVisibility(View.INVISIBLE);
        view.findViewById(R.id.scrollview_textArea)
                .setVisibility(View.INVISIBLE);
        view.findViewById(R.id.scrollview_footer)
                .setVisibility(View.INVISIBLE);
    }

    public void hideTopControls() {
        view.findViewById(R.id.scrollview_topArrow).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.scrollview_header).setVisibility(View.INVISIBLE);
    }

    /**
     * Marks the page inflated before inflating. The page content goes in at index 0, ahead of any
     * children the container already holds.
     */
    public void initViews() {
        inflated = true;
        final ViewGroup rt = inflateView(
                R.layout.docu_input_scrollview_child,
                parent
        );
        view = rt;
        final ViewGroup t = view.findViewById(R.id.scrollview_content);
        t.addView(
                this.inflateViewAs(this.position, view, ViewGroup.class),
                0
        );
        this.scrollChild = view.findViewById(
                R.id.scrollview_child
        );
        this.wrapper = view.findViewById(
                R.id.scrollview_wrapper
        );
        // Sizing is posted to a later pass on the UI thread, and getLayoutParams must be non-null
        // by then. Example: contentHeight 1500 with a 120-tall arrow and a 200-tall text area
        // gives a minimum content height of 1180. With the arrow hidden, the minimum is
        // contentHeight less 80 dp; with no arrow view, none is set.
        view.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams lparams = view.getLayoutParams();
                lparams.height = DocumentationInputFragment.contentHeight;
                view.setLayoutParams(lparams);

                View arrow = view.findViewById(R.id.scrollview_bottomArrow);
                View footer = view.findViewById(R.id.scrollview_textArea);

                int minHeight;
                if (arrow != null) {

                    minHeight = arrow.getVisibility() == View.VISIBLE
                            ? DocumentationInputFragment.contentHeight - arrow.getLayoutParams().height - footer.getLayoutParams().height
                            : DocumentationInputFragment.contentHeight - DeviceUtil.dpToPixelsBoxed(80);
                    t.setMinimumHeight(
                           minHeight
                    );
                }
            }
        });
        view.findViewById(R.id.scrollview_textArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The footer text and the translated labels are upper-cased before comparing, so
                // case is ignored. Text matching none of them logs no click event but still
                // scrolls.
                final String footerText = ((TextView) view.findViewById(R.id.scrollview_footer_text)).getText().toString();

                final String exerciseStartText = TranslationUtil.getStringMaybeUpper(R.string.exercise_start, false);
                final String documentationText = TranslationUtil.getStringMaybeUpper(R.string.value_input, true);
                final String nextSetText = TranslationUtil.getStringMaybeUpper(R.string.next_set, true);

                // startTimer runs before the click event and the scroll, so its phase event is
                // reported first.
                startTimer();

                if (footerText.toUpperCase().equals(exerciseStartText.toUpperCase())) {
                    DocumentationEvents.clickTrainingStart();
                } else if (footerText.toUpperCase().equals(documentationText.toUpperCase())) {
                    DocumentationEvents.clickDocumentation();
                } else if (footerText.toUpperCase().equals(nextSetText.toUpperCase())) {
                    DocumentationEvents.clickContinue();
                }

                // The target is the parent's current item plus one; no bounds check is made here.
                parent.scrollToPage(parent.getCurrentItem() + 1);
            }
        });

        // Scrolls like the text area does, but without any analytics events.
        view.findViewById(R.id.ui_test_gotoNextPage_helper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                parent.scrollToPage(parent.getCurrentItem() + 1);
            }
        });
    }

    public boolean isInflated() {
        return inflated;
    }

    public void disableScrolling() {
        // Only sets the protected flag; nothing in this class reads it.
        scrollEnabled = false;
    }

    /**
     * Only reports analytics. Break and exercise phases log their ignored-timer event with
     * isTimed; any other phase logs nothing. getPhaseType must not return null.
     */
    public void startTimer() {
        if (getPhaseType().equals(TimerType.BREAK_TIMER)) {
            DocumentationEvents.pauseTimerIgnored(isTimed());
        } else if (getPhaseType().equals(TimerType.EXERCISE_TIMER)) {
            DocumentationEvents.timerIgnored(isTimed());
        }
    }

    @Override
    public ViewGroup getView() {
        if (this.view == null) {
            this.initViews();
        }
        return super.getView();
    }

    public void setExpanded(final boolean expanded) {
        // Calls with an unchanged value do nothing. Collapsing scrolls the wrapper and child back
        // to the top, a step skipped before inflation while those views are still null.
        if (expanded == this.expanded) {
            return;
        }
        if (!expanded) {
            if (this.getWrapper() != null && this.getScrollChild() != null) {
                this.getWrapper().scrollTo(0, 0);
                this.getScrollChild().scrollTo(0, 0);
            }
        }
        this.expanded = expanded;
    }
}
