/*
 * Builds the repetition and weight numpads on a bare FrameLayout and presses their keys to check
 * the value each one builds. Repetitions take at most two digits, disable the digit keys when
 * full, and fall back to "0" when emptied. The weight keeps a three-digit fraction in eighths:
 * delete removes the fraction as one block, then the comma, and after the comma a fraction key
 * sets the whole fraction.
 */
package com.gardaria.android.documentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.gardaria.android.R;
import com.gardaria.android.input.numpad.RepetitionInput;
import com.gardaria.android.input.numpad.WeightInput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How the numpad builds a set's values from the keys. */
@RunWith(RobolectricTestRunner.class)
public class SetValueRulesTest {

    /**
     * Parent for the inputs' views; JUnit creates a new test object for each test, so each test
     * gets its own.
     */
    private final FrameLayout screen = new FrameLayout(RuntimeEnvironment.getApplication());

    private void press(RepetitionInput input, int key) {
        input.getView().findViewById(key).performClick();
    }

    @Test
    public void repetitionsTakeAtMostTwoDigitsAndFallBackToZero() {
        // The start value "0" is replaced by the first digit, so 7 then 5 gives "75", not "075".
        RepetitionInput input = new RepetitionInput(screen, "0", null);
        press(input, R.id.inputview_numpad_3l); // 7
        press(input, R.id.inputview_numpad_2c); // 5
        assertEquals("75", input.getValue());
        // With two digits the digit keys are disabled; 1l is checked as one of them.
        assertFalse(input.getView().findViewById(R.id.inputview_numpad_1l).isEnabled());
        press(input, R.id.inputview_numpad_4r); // delete
        assertEquals("7", input.getValue());
        assertTrue(input.getView().findViewById(R.id.inputview_numpad_1l).isEnabled());
        press(input, R.id.inputview_numpad_4r);
        // Deleting the last digit falls back to "0", not an empty value.
        assertEquals("0", input.getValue());
    }

    @Test
    public void weightTakesEighthsAfterTheCommaAndDeletesThemAsOneBlock() {
        WeightInput input = new WeightInput(screen, "12.5", null);
        // 12.5 is shown with its fraction as three digits, 12.500.
        assertEquals("12.500", input.getValue());
        input.getView().findViewById(R.id.inputview_numpad_4r).performClick(); // delete the fraction
        // One delete removes the whole fraction and keeps the comma.
        assertEquals("12.", input.getValue());
        input.getView().findViewById(R.id.inputview_numpad_1c).performClick(); // fraction key 250
        assertEquals("12.250", input.getValue());
        input.getView().findViewById(R.id.inputview_numpad_4r).performClick();
        input.getView().findViewById(R.id.inputview_numpad_4r).performClick(); // and the comma
        input.getView().findViewById(R.id.inputview_numpad_3l).performClick(); // 7
        // The second delete removed the comma, so the 7 is appended to the whole number: 12 → 127.
        assertEquals("127", input.getValue());
        input.getView().findViewById(R.id.inputview_numpad_4l).performClick(); // comma
        input.getView().findViewById(R.id.inputview_numpad_3c).performClick(); // 875
        // After the comma, the fraction key 3c sets the whole fraction at once: 127 + .875.
        assertEquals("127.875", input.getValue());
    }
}
