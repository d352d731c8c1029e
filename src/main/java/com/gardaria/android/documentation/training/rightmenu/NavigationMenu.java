/*
 * Slide-in side menu listing a header row plus one row per set number, moved horizontally by
 * translationX between MENU_WIDTH (shifted right, closed) and 0 (fully shown). Touches on the
 * in-page handle feed recordTouchDown, dragMenu and, on release, settleMenu then handleTap; these
 * share the touch-down fields and the opened flag. openMenu and closeMenu animate the view, rotate
 * the arrow and toggle a close area beside the menu. Row clicks close the menu and report the row
 * index to the MenuSelectionListener, and selectEntry highlights a row and scrolls to it.
 */
package com.gardaria.android.documentation.training.rightmenu;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gardaria.android.R;
import com.gardaria.android.analytics.DocumentationEvents;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.ExerciseSet;
import com.gardaria.android.core.model.dao.ExerciseContainerBusiness;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.ui.animation.AnimationController;
import com.gardaria.android.util.DateUtil;
import com.gardaria.android.util.DeviceUtil;
import com.gardaria.android.util.TranslationUtil;

import java.util.ArrayList;
import java.util.List;

public class NavigationMenu extends BaseWidget<RelativeLayout> {

    private final LinearLayout contentArea;
    private final View inPageArea;
    private final View arrowView;

    /**
     * Holds the state that the last open or close was started for, not the live drag position;
     * settleMenu snaps relative to it.
     */
    private boolean opened = false;
    private ExerciseContainer exerciseContainer;
    private List<MenuEntry> entries;

    /**
     * Touch-down raw coordinates, time and the translation at that moment; dragMenu offsets from
     * startTranslation, and handleTap measures tap distance and duration from these fields.
     */
    private float touchDownX;
    private float touchDownY;
    private long touchDownTime;
    private float startTranslation;

    private View closeArea;
    private MenuSelectionListener listener;
    /**
     * Pixel thresholds from dp: a tap must move less than 10 dp, the menu slides 205 dp, and a
     * drag must leave its resting position by more than 20 dp to switch state.
     */
    private static final float TAP_SLOP = DeviceUtil.dpToPixelsFloat(10);
    private static final float MENU_WIDTH = DeviceUtil.dpToPixelsFloat(205);
    private static final float SNAP_DISTANCE = DeviceUtil.dpToPixelsFloat(20);

    /**
     * Receives the tag index of the clicked row: 0 for the header, n for set n.
     */
    public abstract static class MenuSelectionListener {
        public abstract void onEntrySelected(int entryId);
    }

    public NavigationMenu(final ExerciseContainer exerciseContainer, final ViewGroup wrapperView) {
        this.exerciseContainer = exerciseContainer;

        view = inflateView(R.layout.docu_navigation_menu, wrapperView);
        inPageArea = view.findViewById(R.id.docu_navigation_menu__inpageArea);
        contentArea = (LinearLayout) view.findViewById(R.id.docu_navigation_menu__contentArea);
        arrowView = view.findViewById(R.id.docu_navigation_menu__inpageArea_arrow);

        // Starts shifted right by the full menu width, i.e. closed, matching opened = false.
        view.setTranslationX(MENU_WIDTH);

        populateEntries();
        setupTouchListeners();
        setupCloseArea();
    }

    private void setupTouchListeners() {
        // On release settleMenu runs before handleTap, so a plain tap first snaps back to the
        // current state and then toggleMenu flips it; a tap on a closed menu calls closeMenu and
        // then openMenu.
        inPageArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        recordTouchDown(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        dragMenu(event);
                        break;
                    case MotionEvent.ACTION_UP:
                        settleMenu();
                        handleTap(event);
                        break;
                }
                return false;
            }
        });

        // Returning true claims every touch on the scroll wrapper, so none of those touches get
        // past this listener.
        view.findViewById(R.id.docu_navigation_menu__scroll_wrapper).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                //consume touch events
                return true;
            }
        });
    }

    /**
     * The number of set rows follows the first exercise's set count, so the container must hold at
     * least one exercise. Row i (counting from 1) gets the list that getSetsAtIndex returns for
     * index i - 1.
     */
    private void populateEntries() {
        final ArrayList<Exercise> exercises = exerciseContainer.getExercises();
        final Exercise exercise = exercises.get(0);
        final int setCount = exercise.getSets().size();

        entries = new ArrayList<>();
        MenuEntry entry = new MenuEntry(contentArea, TranslationUtil.getStringMaybeUpper(R.string.right_menu_title, true), null);
        contentArea.addView(entry.getView());
        entries.add(entry);

        for (int i = 1; i <= setCount; i++) {
            final ExerciseContainerBusiness ecBusiness = new ExerciseContainerBusiness();
            final List<ExerciseSet> sets = ecBusiness.getSetsAtIndex(exerciseContainer, i - 1);
            entry = new MenuEntry(contentArea, TranslationUtil.getStringMaybeUpper(R.string.exercise_set, true) + " " + i, sets);
            contentArea.addView(entry.getView());
            entries.add(entry);
        }

        // Each row's tag is its position in entries, and onClick casts it back to Integer; a
        // listener must be set through setSelectionListener before any row is clicked.
        for (int i = 0; i < entries.size(); i++) {
            entry = entries.get(i);
            entry.getView().setTag(i);
            entry.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeMenu();
                    listener.onEntrySelected((Integer) v.getTag());
                }
            });
        }
    }

    /**
     * Snaps toward a state with a 20 dp threshold. From closed, translation 180 dp is 25 dp from
     * 205 and opens, while 190 dp is only 15 dp away and closes again. From open, the same test is
     * made against 0.
     */
    private void settleMenu() {
        if (!opened) {
            if (Math.abs(view.getTranslationX() - MENU_WIDTH) > SNAP_DISTANCE) {
                openMenu();
                DocumentationEvents.swipeSideNavi();
            } else {
                closeMenu();
            }
        } else {
            if (Math.abs(view.getTranslationX() - 0f) > SNAP_DISTANCE) {
                closeMenu();
            } else {
                openMenu();
            }
        }
    }

    /**
     * Animates translationX to MENU_WIDTH over 250 ms and turns the arrow from 180 to 360 degrees,
     * the second half of the turn that openMenu starts; fillAfter keeps the final angle.
     */
    private void closeMenu() {
        final AnimationController animationController = new AnimationController(view, View.TRANSLATION_X, (int) MENU_WIDTH, 250, new DecelerateInterpolator());
        animationController.start();
        final RotateAnimation ra = new RotateAnimation(180f, 360f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        ra.setFillAfter(true);
        ra.setDuration(500);
        ra.setInterpolator(new AccelerateDecelerateInterpolator());
        arrowView.startAnimation(ra);
        closeArea.setVisibility(View.GONE);
        opened = false;
    }

    /**
     * The close area takes the screen width left of the menu minus a further 25 dp; a 360 dp
     * screen gives 360 - 205 - 25 = 130 dp. It is visible only while the menu is open.
     */
    private void setupCloseArea() {
        final int screenWidth = DeviceUtil.getScreenWidthPx();
        final int width = screenWidth - (int) MENU_WIDTH - DeviceUtil.dpToPixelsBoxed(25).intValue();
        closeArea = view.findViewById(R.id.docu_navigation_menu__closeClickArea);
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);
        closeArea.setLayoutParams(lp);
        closeArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
    }

    private void openMenu() {
        final AnimationController animationController = new AnimationController(view, View.TRANSLATION_X, 0, 250, new DecelerateInterpolator());
        animationController.start();
        final RotateAnimation ra = new RotateAnimation(0, 180f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        ra.setFillAfter(true);
        ra.setDuration(500);
        ra.setInterpolator(new AccelerateDecelerateInterpolator());
        arrowView.startAnimation(ra);
        closeArea.setVisibility(View.VISIBLE);
        opened = true;
    }

    private void toggleMenu() {
        if (opened) {
            closeMenu();
        } else {
            openMenu();
        }
    }

    public View getArrowView() {
        return arrowView;
    }

    /**
     * Counts as a tap only when the release comes within 500 ms of the touch down and within
     * TAP_SLOP of it on both axes; the time comes from DateUtil.currentMillis, not from the event.
     */
    private void handleTap(final MotionEvent event) {
        final long timeDelta = Math.abs(touchDownTime - DateUtil.currentMillis());
        final float xDelta = Math.abs(event.getRawX() - touchDownX);
        final float yDelta = Math.abs(event.getRawY() - touchDownY);
        if (timeDelta < 500 && xDelta < TAP_SLOP && yDelta < TAP_SLOP) {
            DocumentationEvents.swipeSideNavi();
            toggleMenu();
        }
    }

    /**
     * Moves by the finger's x offset from the touch-down point. A position outside 0..MENU_WIDTH
     * is skipped rather than clamped, so the view stays at its last accepted translation.
     */
    private void dragMenu(final MotionEvent event) {
        final float x = event.getRawX();
        final float nextTranslation = startTranslation + (x - touchDownX);
        if (nextTranslation >= 0 && nextTranslation <= MENU_WIDTH) {
            view.setTranslationX(nextTranslation);
        }
    }

    private void recordTouchDown(MotionEvent event) {
        touchDownX = event.getRawX();
        touchDownY = event.getRawY();
        touchDownTime = DateUtil.currentMillis();
        startTranslation = view.getTranslationX();
    }

    public void setSelectionListener(final MenuSelectionListener selectionListener) {
        this.listener = selectionListener;
    }

    /**
     * entryIndex must be a valid position in entries. Only that row is activated, and the scroll
     * offset is the row's y within its parent.
     */
    public void selectEntry(final int entryIndex) {
        for (int i = 0; i < entries.size(); i++) {
            entries.get(i).getView().setActivated(i == entryIndex);
        }

        //scroll to selected exercise entry
        view.findViewById(R.id.docu_navigation_menu__scrollView).scrollTo(0, (int) (entries.get(entryIndex).getView().getY()));
    }
}
