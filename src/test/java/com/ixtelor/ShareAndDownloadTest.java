/*
 * Tests, under Robolectric, the share activities reached from the main menu and the download
 * activities that fetch the day's files. A share test launches the main activity, clicks a menu
 * item, builds the share activity from the intent that click started, and unwraps the send intent
 * from the chooser that activity starts. Without the day's files, each share activity starts its
 * matching download activity instead. The download activities queue requests on the application's
 * DownloadManager, which keeps its requests across setups within one test.
 */
package com.ixtelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

/** Jobs 7 to 11: the share activities, from the menu, and the DownloadManager downloads. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndDownloadTest extends Drops {

    /** The menu item starts its share activity, which runs and hands its chooser on. */
    private static Intent shareFromMenu(int menuItem, Class<? extends Activity> share) {
        // Returns the send intent wrapped in the chooser; asserts that the menu click started the
        // expected share activity and that this activity started a chooser.
        MainActivity main = Drops.launch();
        shadowOf(main).clickMenuItem(menuItem);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(share.getName(), started.getComponent().getClassName());
        // The share activity is built with the intent the menu started, so any extras on it reach
        // the activity as in a real launch.
        Intent chooser = shadowOf(Robolectric.buildActivity(share, started).setup().get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Builds the activity with no launch intent and returns the class name of the first activity
     * it starts.
     */
    private static String started(Class<? extends Activity> activity) {
        return shadowOf(Robolectric.buildActivity(activity).setup().get()).getNextStartedActivity()
                .getComponent().getClassName();
    }

    @Test
    public void shareAudioCopiesTitleAndSendsMp3() throws Exception {
        Drops.writeToday(Drops.DIR);
        Intent send = shareFromMenu(R.id.menu_item_share_audio, ShareAudioActivity.class);
        assertEquals("audio/*", send.getType());
        assertEquals(Uri.fromFile(Drops.today(Drops.MP3)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("05-A Paz que Excede\n", send.getStringExtra(Intent.EXTRA_TEXT));
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold the same title text that goes out as EXTRA_TEXT.
        assertEquals("05-A Paz que Excede\n", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void shareTextSendsTitleAndDailyMessageSendsMessage() throws Exception {
        Drops.writeToday(Drops.DIR);
        Intent title = shareFromMenu(R.id.menu_item_share_text, ShareTextActivity.class);
        assertEquals("text/plain", title.getType());
        assertEquals("05-A Paz que Excede\n", title.getStringExtra(Intent.EXTRA_TEXT));
        Intent message = shareFromMenu(R.id.menu_item_share_dailyMsg, ShareDailyMessageActivity.class);
        assertEquals("Leia Filipenses 4\n", message.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareWithoutFileStartsItsDownload() {
        // Drops.writeToday is not called in this test, so each share activity starts its download
        // activity rather than a chooser.
        assertEquals(DownloadAudioActivity.class.getName(), started(ShareAudioActivity.class));
        assertEquals(DownloadTextoActivity.class.getName(), started(ShareTextActivity.class));
        assertEquals(DownloadExtraMessageActivity.class.getName(), started(ShareDailyMessageActivity.class));
    }

    @Test
    public void shareBothStartsTextAndAudioShares() {
        ShareBothActivity both = Robolectric.buildActivity(ShareBothActivity.class).setup().get();
        // Order matters: the audio share is started before the text share.
        assertEquals(ShareAudioActivity.class.getName(), shadowOf(both).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ShareTextActivity.class.getName(), shadowOf(both).getNextStartedActivity().getComponent().getClassName());
    }

    private static ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void downloadActivitiesQueueMissingFilesOnly() throws Exception {
        Robolectric.buildActivity(DownloadAudioActivity.class).setup();
        Robolectric.buildActivity(DownloadTextoActivity.class).setup();
        Robolectric.buildActivity(DownloadExtraMessageActivity.class).setup();
        // Three requests in total, one from each download activity.
        assertEquals(3, downloads().getRequestCount());
        String[] suffixes = {Drops.MP3, Drops.TITLE, Drops.MESSAGE};
        // Request i matches suffixes[i] because the activities were set up in that same order.
        for (int i = 0; i < 3; i++) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(i));
            String name = "gotas_" + Drops.TODAY + suffixes[i];
            // For example, the audio request must end with "/ixtelor/uploads/gotas_" + TODAY +
            // MP3.
            assertTrue(request.getUri().toString().endsWith("/ixtelor/uploads/" + name));
            assertEquals(Uri.fromFile(Drops.today(suffixes[i])), request.getDestination());
        }

        Drops.writeToday(Drops.DIR);
        Robolectric.buildActivity(DownloadAudioActivity.class).setup();
        Robolectric.buildActivity(DownloadTextoActivity.class).setup();
        Robolectric.buildActivity(DownloadExtraMessageActivity.class).setup();
        // After Drops.writeToday, the second round of setups adds no requests, so the count stays
        // at 3.
        assertEquals(3, downloads().getRequestCount());
    }
}
