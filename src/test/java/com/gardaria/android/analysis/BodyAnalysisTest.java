package com.gardaria.android.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.NumberPicker;

import com.gardaria.android.AppLauncher;
import com.gardaria.android.R;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.payment.model.Subscription;
import com.gardaria.android.payment.subscription.SubscriptionRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BodyAnalysisTest {

    @Test
    public void bodyValues() throws Exception {
        MainActivity a = AppLauncher.launch();
        Subscription paid = new Subscription(System.currentTimeMillis());
        paid.setProductId("com.gardaria.fitness_planer.iap.plus");
        paid.setStatus("active");
        paid.setExpirationDate(System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        new SubscriptionRepository().save(paid);
        AppLauncher.openMenuEntry(a, R.string.title_analysis_body);
        System.out.println("FRAG " + a.getCurrentFragmentName());
        System.out.println("TEXTS " + AppLauncher.texts(a.getCurrentView()));
        AppLauncher.clickText(a.getCurrentView(), "BMI");
        System.out.println("FRAG " + a.getCurrentFragmentName());
        View screen = a.getCurrentView();
        System.out.println("TEXTS " + AppLauncher.texts(screen));
        screen.findViewById(R.id.bodyanalysis_bmi_input__gender_container).performClick();
        AppLauncher.idle();
        NumberPicker picker = screen.findViewById(R.id.wheelselect_gender_selection__picker);
        picker.setValue(1);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 2, 1);
        AppLauncher.idle();
        screen.findViewById(R.id.bodyanalysis_bmi_input__height_container).performClick();
        AppLauncher.idle();
        type(a, "180");
        screen.findViewById(R.id.bodyanalysis_bmi_input__weight_container).performClick();
        AppLauncher.idle();
        type(a, "80");
        System.out.println("TEXTS " + AppLauncher.texts(screen));
        a.findViewById(R.id.global_titlebar__filter_confirm).performClick();
        AppLauncher.idle();
        System.out.println("FRAG " + a.getCurrentFragmentName());
        System.out.println("TEXTS " + AppLauncher.texts(a.getCurrentView()));
        AppLauncher.clickText(a.getCurrentView(), "BODY GIRTH");
        System.out.println("FRAG " + a.getCurrentFragmentName());
        System.out.println("TEXTS " + AppLauncher.texts(a.getCurrentView()));
    }

    private static void type(MainActivity a, String digits) {
        View pad = a.getWindow().getDecorView().findViewById(R.id.inputview__container);
        for (char c : digits.toCharArray()) {
            AppLauncher.clickText(pad, String.valueOf(c));
        }
        a.getWindow().getDecorView().findViewById(R.id.inputview_button_ok).performClick();
        AppLauncher.idle();
    }
}
