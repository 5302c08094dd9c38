/*
 * Drives MainActivity end to end under Robolectric with native graphics and reports what the
 * screen shows. It serves the drops folder through DropsServer for the whole run and grants the
 * permissions before the activity is built. It then pumps the main looper until MainActivity
 * raises activatyRefreshButton, so results posted by background tasks reach the UI. Finally it
 * prints the visible text, the last toast and any open dialog, and draws the window into
 * target/screenshot.png.
 */
package com.ixtelor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stub.DropsServer;

/**
 * The start: runs the app as a phone would, under Robolectric. Serves the folder of drops given
 * by -Ddrops (default: drops) with the stand-in server, opens MainActivity with the permissions
 * granted, waits for the availability checks, prints what the screen shows and saves a
 * screenshot. Run by the README's start command; not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        // Creates the absolute /sdcard folder on the host, so the app's hard-coded paths have a
        // parent folder.
        new File("/sdcard").mkdirs();
        File drops = new File(System.getProperty("drops", "drops")).getAbsoluteFile();
        // try-with-resources closes the server even when a step below throws.
        try (DropsServer server = new DropsServer(drops).useAsProxy()) {
            System.out.println("Servidor de gotas (stand-in) servindo " + drops);
            // The permissions are granted before the activity is built, so MainActivity does not
            // stop to ask for them.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Waits at most 400 rounds of 50 ms, about 20 seconds. If the flag never rises, the
            // run goes on and reports whatever is on screen.
            for (int i = 0; i < 400 && !activity.activatyRefreshButton; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // One more pass delivers work posted in the same round that raised the flag.
            shadowOf(Looper.getMainLooper()).idle();

            System.out.println("=== Tela ===");
            print(activity.getWindow().getDecorView());
            System.out.println("Último toast: " + ShadowToast.getTextOfLatestToast());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Diálogo: " + shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage());
            }

            View root = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, so the screenshot covers the whole
            // window.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screenshot.png").getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(png)) {
                // The quality argument is ignored for lossless PNG.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png);
        }
    }

    /**
     * Walks the view tree depth-first in child order and prints each non-empty TextView, which
     * also covers buttons and edit fields. A view that is not VISIBLE is skipped together with all
     * of its descendants.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
