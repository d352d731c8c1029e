package com.gardaria.android.info;

import android.content.Intent;
import android.net.Uri;

import com.gardaria.android.AppLauncher;
import com.gardaria.android.browse.expert.ExpertDetailsFragment;
import com.gardaria.android.browse.plan.PlanDetailsFragment;
import com.gardaria.android.core.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeepLinkTest {

    private static MainActivity open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        AppLauncher.idle();
        return a;
    }

    @Test
    public void linksOpenPlanAndExpert() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        AppLauncher.startServer();
        MainActivity a = open("gardaria://app/api/plan/101");
        try { AppLauncher.waitFor(() -> a.getCurrentFragment() instanceof PlanDetailsFragment); } catch (AssertionError e) { System.out.println("CUR " + a.getCurrentFragmentName() + AppLauncher.texts(a.getMainLayout())+ org.robolectric.shadows.ShadowDialog.getLatestDialog()); throw e; }
        System.out.println("PLAN: " + AppLauncher.texts(a.getMainLayout()));
        MainActivity b = open("gardaria://app/expert/1");
        AppLauncher.waitFor(() -> b.getCurrentFragment() instanceof ExpertDetailsFragment);
        System.out.println("EXPERT: " + AppLauncher.texts(b.getMainLayout()));
    }
}
