/*
 * Runs the app once to capture its first screen. It starts the server, launches MainActivity,
 * idles the main looper after a fixed wait, prints every text in the decor view and draws that
 * view into a PNG file. Native graphics mode and the fixed qualifiers give a real bitmap of a 360
 * by 640 dp screen.
 */
package com.gardaria.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.gardaria.android.core.view.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the server stand-in, launches MainActivity under Robolectric,
 * prints the texts on screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreen {

    @Test
    public void start() throws Exception {
        AppLauncher.startServer();
        MainActivity activity = AppLauncher.launch();
        // The sleep gives background work begun by the launch time to finish before idle() runs
        // the UI updates it posted; without it the printout and picture may show a screen that is
        // still loading.
        Thread.sleep(2000);
        AppLauncher.idle();

        View root = activity.getWindow().getDecorView();
        System.out.println("=== On screen ===");
        for (String text : AppLauncher.texts(root)) {
            System.out.println(text);
        }

        // The size is the decor view's laid-out size, so 360x640 dp at xhdpi gives 720x1280
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or the stream cannot be opened.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== Screen written to " + png.getAbsolutePath() + " ===");
    }
}
