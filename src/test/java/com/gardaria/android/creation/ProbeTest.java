package com.gardaria.android.creation;

import com.gardaria.android.AppLauncher;
import com.gardaria.android.R;
import com.gardaria.android.core.view.MainActivity;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProbeTest {
    @Test
    public void probe() throws Exception {

        MainActivity a = AppLauncher.launch();
        View root = a.getWindow().getDecorView();
        AppLauncher.openMenuEntry(a, R.string.plan_edit_title_plan_archive);
        System.out.println("PROBE1 " + a.getCurrentFragmentName() + " " + AppLauncher.texts(root));
        AppLauncher.clickText(root, a.getString(R.string.plan_edit_create_new_plan));
        System.out.println("PROBE2 " + a.getCurrentFragmentName() + " " + AppLauncher.texts(root));
    }
}
