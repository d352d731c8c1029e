package com.gardaria.android.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.gardaria.android.AppLauncher;
import com.gardaria.android.R;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.core.view.OnboardingActivity;
import com.gardaria.android.payment.PurchaseFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InfoScreensTest {

    private static void menuLink(MainActivity a, int labelRes) {
        AppLauncher.openMenuEntry(a, labelRes);
    }

    @Test
    public void faqShowsCategoriesAndAnswers() {
        MainActivity a = AppLauncher.launch();
        menuLink(a, R.string.title_faq_overview);
        List<String> texts = AppLauncher.texts(a.getMainLayout());
        System.out.println("FAQ: " + texts);
        AppLauncher.clickText(a.getMainLayout(), "Workouts");
        System.out.println("ANS: " + AppLauncher.texts(a.getMainLayout()));
    }

    @Test
    public void featuresGalleryLeadsToPremium() throws Exception {
        AppLauncher.startServer();
        MainActivity a = AppLauncher.launch();
        menuLink(a, R.string.features_title);
        System.out.println("FEAT: " + AppLauncher.texts(a.getMainLayout()));
        AppLauncher.clickText(a.getMainLayout(), "Gardaria Plus");
        System.out.println("GAL: " + a.getCurrentFragmentName() + AppLauncher.texts(a.getMainLayout()));
        AppLauncher.clickText(a.getMainLayout(), a.getString(R.string.dialog_button_upgrade));
        System.out.println("PREM: " + a.getCurrentFragmentName());
        assertTrue(a.getCurrentFragment() instanceof PurchaseFragment);
    }

    @Test
    public void legalPagesShowAssets() {
        MainActivity a = AppLauncher.launch();
        for (int title : new int[] {R.string.title_imprint, R.string.title_privacy, R.string.title_terms, R.string.title_license}) {
            menuLink(a, R.string.title_rights_overview);
            System.out.println("RIGHTS: " + AppLauncher.texts(a.getMainLayout()));
            AppLauncher.clickText(a.getMainLayout(), a.getString(title));
            WebView web = a.getCurrentView().findViewById(R.id.legal_text_web_view);
            System.out.println("PAGE: " + AppLauncher.texts(a.getMainLayout()) + " " + shadowOf(web).getLastLoadDataWithBaseURL().data.substring(0, 100));
        }
    }

    @Test
    public void onboardingAtFirstStartThenMain() {
        MainActivity a = AppLauncher.launch();
        Intent next = shadowOf(a).getNextStartedActivity();
        System.out.println("NEXT: " + next);
        OnboardingActivity o = Robolectric.buildActivity(OnboardingActivity.class, next).setup().get();
        androidx.viewpager.widget.ViewPager pager = o.findViewById(R.id.gallery_pager);
        System.out.println("PAGES: " + pager.getAdapter().getCount() + " w=" + pager.getWidth());
        pager.setCurrentItem(2, false);
        for (int i = 0; i < 2; i++) {
            pager.beginFakeDrag();
            pager.fakeDragBy(-200);
            pager.endFakeDrag();
            AppLauncher.idle();
        }
        System.out.println("AFTER: " + shadowOf(o).getNextStartedActivity() + " fin=" + o.isFinishing());
        MainActivity b = AppLauncher.launch();
        System.out.println("SECOND: " + shadowOf(b).getNextStartedActivity());
    }
}
