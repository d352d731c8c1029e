/*
 * Walks the body analysis screens on a fresh, premium install. The overview first reports missing
 * data; the BMI input takes gender on a wheel and height and weight on number pads. Confirming
 * stores these on the user and as a weight point, which the overview then shows. A waist girth is
 * entered and followed through its chart and value list, and back presses lead to the overview,
 * where the weight opens its own chart. A second test checks the weight pad's digit limits on its
 * own.
 */
package com.gardaria.android.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.gardaria.android.AppLauncher;
import com.gardaria.android.R;
import com.gardaria.android.analysis.body.model.BodyAnalysisBusiness;
import com.gardaria.android.analysis.body.view.BMIInputFragment;
import com.gardaria.android.analysis.body.view.MeasureFragment;
import com.gardaria.android.analysis.body.view.MeasureInputFragment;
import com.gardaria.android.analysis.body.view.MeasureListFragment;
import com.gardaria.android.analysis.body.view.ValueListFragment;
import com.gardaria.android.analysis.body.view.WidgetFragment;
import com.gardaria.android.analysis.model.AnalysisType;
import com.gardaria.android.core.model.User;
import com.gardaria.android.core.model.dao.UserRepository;
import com.gardaria.android.core.model.filter.TargetGender;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.input.numpad.SimpleWeightInput;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Runs at a fixed 360 by 640 dp screen, so the layouts and visible texts the assertions search are
 * the same on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BodyAnalysisTest {

    @Test
    public void bmiWeightAndGirthAreEnteredStoredAndShownAgain() throws Exception {
        MainActivity a = AppLauncher.launchFresh();
        Workouts.givePremium();
        AppLauncher.openMenuEntry(a, R.string.title_analysis_body);
        assertTrue(a.getCurrentFragment() instanceof WidgetFragment);
        // Before any input, the overview shows the message for missing weight, height and gender.
        assertTrue(AppLauncher.texts(a.getCurrentView()).contains(a.getString(R.string.bmi_missingdata_weightbodyheightgender)));

        // BMI input: gender on the wheel, height and weight on the number pads
        AppLauncher.clickText(a.getCurrentView(), "BMI");
        assertTrue(a.getCurrentFragment() instanceof BMIInputFragment);
        View input = a.getCurrentView();
        input.findViewById(R.id.bodyanalysis_bmi_input__gender_container).performClick();
        NumberPicker wheel = input.findViewById(R.id.wheelselect_gender_selection__picker);
        // Setting a NumberPicker's value in code fires no change listener, so the test calls the
        // listener itself with old value 2 and new value 1. Value 1 is what ends up stored as
        // male, as checked below.
        wheel.setValue(1);
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, 2, 1);
        input.findViewById(R.id.bodyanalysis_bmi_input__height_container).performClick();
        type(a, "180");
        input.findViewById(R.id.bodyanalysis_bmi_input__weight_container).performClick();
        type(a, "80");
        // 80 kg at 180 cm gives 24.7, and the input screen already shows it before confirming.
        assertTrue(AppLauncher.texts(input).contains("BMI 24.7"));
        a.findViewById(R.id.global_titlebar__filter_confirm).performClick();
        AppLauncher.idle();

        // the overview shows the BMI on its scale and the weight
        assertTrue(a.getCurrentFragment() instanceof WidgetFragment);
        List<String> texts = AppLauncher.texts(a.getCurrentView());
        assertTrue(texts.toString(), texts.contains("BMI 24.7") && texts.contains(a.getString(R.string.bmi_comment_normal))
                && texts.contains("YOUR WEIGHT IS 80.0 KG"));
        assertEquals(5, ((ViewGroup) a.getCurrentView().findViewById(R.id.bmi_scale)).getChildCount());
        // The user and the latest weight point are read back through the repositories, proving the
        // confirm saved them and did not only update the screen.
        User user = new UserRepository().getCurrentUser();
        assertEquals(TargetGender.MALE, user.getGenderAsEnum());
        assertEquals(180f, user.getHeight(), 0f);
        assertEquals(80f, new BodyAnalysisBusiness().getRecentDocumentedDataPoint(AnalysisType.BODYWEIGHT).getQuantity(), 0f);

        // girth: list of measures, input, then the chart of that measure and its value list
        AppLauncher.clickText(a.getCurrentView(), "BODY GIRTH");
        assertTrue(a.getCurrentFragment() instanceof MeasureListFragment);
        assertEquals(8, AppLauncher.texts(a.getCurrentView()).size());
        AppLauncher.clickText(a.getCurrentView(), "WAIST");
        assertTrue(a.getCurrentFragment() instanceof MeasureInputFragment);
        a.getCurrentView().findViewById(R.id.bodyanalysis_measure_input__measure_container).performClick();
        type(a, "85");
        a.findViewById(R.id.global_titlebar__filter_confirm).performClick();
        AppLauncher.idle();
        assertTrue(a.getCurrentFragment() instanceof MeasureFragment);
        assertTrue(AppLauncher.texts(a.getCurrentView()).contains("85.0"));
        ViewGroup pager = a.getCurrentView().findViewById(R.id.analysis_pager_fragment_view__pager);
        // The pager's first child is the chart page, and clicking it opens the value list of that
        // measure.
        pager.getChildAt(0).performClick();
        AppLauncher.idle();
        assertTrue(a.getCurrentFragment() instanceof ValueListFragment);
        assertTrue(AppLauncher.texts(a.getCurrentView()).containsAll(List.of("85.0", "cm")));

        // back on the overview the girth entry and the weight chart are there
        for (int i = 0; i < 3; i++) {
            a.onBackPressed();
            AppLauncher.idle();
        }
        assertTrue(a.getCurrentFragment() instanceof WidgetFragment);
        // The no-entry text is gone once a girth value exists.
        assertTrue(AppLauncher.findText(a.getCurrentView(), a.getString(R.string.body_measure_no_entry)) == null);
        AppLauncher.clickText(a.getCurrentView(), "YOUR WEIGHT IS 80.0 KG");
        assertTrue(a.getCurrentFragment() instanceof MeasureFragment);
        assertTrue(AppLauncher.texts(a.getCurrentView()).contains("80.0"));
    }

    @Test
    public void weightPadTakesADecimalDigitAfterThreeWholeDigits() {
        // The pad sits in a detached FrameLayout and starts from "0"; only its own views are
        // clicked here.
        SimpleWeightInput input = new SimpleWeightInput(new FrameLayout(RuntimeEnvironment.getApplication()), "0", R.string.body_weight_with_unit);
        input.getView().findViewById(R.id.inputview_numpad_1l).performClick(); // 1
        input.getView().findViewById(R.id.inputview_numpad_4c).performClick(); // 0
        input.getView().findViewById(R.id.inputview_numpad_2c).performClick(); // 5
        // After three whole digits the pad disables key 2c, so a fourth whole digit can't be
        // typed; the comma re-enables it for the decimal place, giving 105.5.
        assertFalse(input.getView().findViewById(R.id.inputview_numpad_2c).isEnabled());
        input.getView().findViewById(R.id.inputview_numpad_4l).performClick(); // comma
        assertTrue(input.getView().findViewById(R.id.inputview_numpad_2c).isEnabled());
        input.getView().findViewById(R.id.inputview_numpad_2c).performClick(); // 5
        assertEquals("105.5", input.getValue());
    }

    /** Types the digits on the open number pad and confirms. */
    private static void type(MainActivity a, String digits) {
        // Idling first lets the pad open after the click on its field. The pad is searched from
        // the decor view, and digits are clicked by text only inside its container, so digits
        // elsewhere on screen don't match.
        AppLauncher.idle();
        View pad = a.getWindow().getDecorView().findViewById(R.id.inputview__container);
        for (char c : digits.toCharArray()) {
            AppLauncher.clickText(pad, String.valueOf(c));
        }
        a.getWindow().getDecorView().findViewById(R.id.inputview_button_ok).performClick();
        AppLauncher.idle();
    }
}
