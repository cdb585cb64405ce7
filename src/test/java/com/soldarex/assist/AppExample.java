/*
 * Starts the app's launcher activity under Robolectric, takes it through pause and resume, and
 * after each step prints the activity's class and whether the latest wake lock is held. When the
 * system property pdf lists files, it then renders every page of each with Renderer and saves the
 * pages as PNG images. The properties max, dpi and out set the size limit, the resolution and the
 * output folder.
 */
package com.soldarex.assist;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.PowerManager;

import com.soldarex.solutions.pdf.Renderer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

/** The app's start, with Robolectric as Android; README.md gives its commands and options. */
@RunWith(RobolectricTestRunner.class)
public class AppExample {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher is read from the app's manifest rather than named here; asSubclass throws
        // if that class is not an Activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        report("started", controller.get());
        controller.pause();
        report("paused", controller.get());
        controller.resume();
        report("resumed", controller.get());
        if (System.getProperty("pdf") != null) renderPdfs();
    }

    private static void renderPdfs() throws Exception {
        // A value such as 1024x768 splits into two parts and sets the limit; the empty default
        // splits into one part, so the no-argument Renderer is used.
        String[] max = System.getProperty("max", "").split("x");
        Renderer renderer = max.length == 2
                ? new Renderer(Integer.parseInt(max[0]), Integer.parseInt(max[1])) : new Renderer();
        int dpi = Integer.parseInt(System.getProperty("dpi", "144"));
        File out = new File(System.getProperty("out", "target/pages"));
        out.mkdirs();
        for (String pdf : System.getProperty("pdf").split(",")) {
            if (!renderer.OpenPdf(pdf)) {
                System.out.println(pdf + ": could not be opened");
                continue;
            }
            System.out.println(pdf + ": " + renderer.GetPageCount() + " pages");
            for (int page = 0; page < renderer.GetPageCount(); page++) {
                byte[] bytes = renderer.RenderPage(page, dpi);
                int width = renderer.GetCurrentWidth();
                int height = renderer.GetCurrentHeight();
                // The texture takes ARGB32 bytes with its first row at the bottom.
                int[] argb = new int[width * height];
                // ByteBuffer reads big-endian, so each group of four bytes A, R, G, B becomes one
                // ARGB int.
                ByteBuffer.wrap(bytes).asIntBuffer().get(argb);
                BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                // Buffer row y goes to image row height - 1 - y, which turns the bottom-first rows
                // upright; with height 1024, row 0 lands at 1023.
                for (int y = 0; y < height; y++) image.setRGB(0, height - 1 - y, width, 1, argb, y * width, width);
                // Pages are numbered from one in the name, so page 0 of doc.pdf becomes
                // doc.pdf-1.png.
                File png = new File(out, new File(pdf).getName() + "-" + (page + 1) + ".png");
                ImageIO.write(image, "png", png);
                System.out.println("  page " + (page + 1) + ": " + width + "x" + height + " -> " + png);
            }
            // Closing is needed before the next file, since OpenPdf refuses while a document is
            // still open.
            renderer.Close();
        }
    }

    private static void report(String step, Activity activity) {
        // This is null when nothing has made a wake lock yet, and the report then prints false.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        System.out.println(step + ": " + activity.getClass().getName()
                + ", screen kept on: " + (lock != null && lock.isHeld()));
    }
}
