package com.solvara.diaoyu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.solvara.diaoyu.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.List;

import stubserver.StubServer;

/**
 * The start command (README): starts stubs/server, then the app as Android starts it, follows it to
 * MainActivity and records what the screen shows in target/start/ (screen.txt, and screen.png where
 * Robolectric's native graphics can draw on this machine). Not part of `mvn test`: its name is no test's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        StubServer server = AppRun.startServer();
        try {
            final MainActivity main = AppRun.launch().get();
            // the home feed's first page, the weather and the location come after MainActivity shows
            AppRun.settle(3000);
            File dir = new File("target/start");
            dir.mkdirs();
            List<String> texts = AppRun.visibleTexts(main);
            try (PrintWriter out = new PrintWriter(new File(dir, "screen.txt"), "UTF-8")) {
                out.println("screen: " + main.getClass().getName());
                for (String text : texts) {
                    out.println(text);
                }
            }
            System.out.println("The app is at " + main.getClass().getSimpleName() + "; what it shows: "
                    + new File(dir, "screen.txt").getAbsolutePath());
            if (GraphicsMode.Mode.NATIVE.name().equals(System.getProperty("robolectric.graphicsMode"))) {
                View root = main.getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (OutputStream png = new FileOutputStream(new File(dir, "screen.png"))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
                }
                System.out.println("and as a picture: " + new File(dir, "screen.png").getAbsolutePath());
            }
        } finally {
            server.stop();
        }
    }
}
