/*
 * Exercises the home screen against files placed directly in /sdcard/IxteLor or served by
 * DropsServer from a temporary folder. Each test sets up files and preferences, launches
 * MainActivity through the Drops helpers, then checks views, toasts, dialogs and the intents the
 * activity started. Tests that need the background availability check wait on
 * activatyRefreshButton before touching the audio button. getNextStartedActivity pops started
 * intents, so successive calls see successive launches.
 */
package com.ixtelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import stub.DropsServer;

/** Jobs 1, 3, 4, 12 (MainActivity.onStart), 14 and 15: the home screen and its menu. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends Drops {

    /**
     * Gives each test a new empty folder, which serves as the server's drops folder where one is
     * needed.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Throws ClassCastException if the id does not belong to a TextView.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The title file is rewritten with a numeric prefix after writeToday, so the test shows that
     * the "12-" prefix is stripped and a trailing newline kept. A stored fontSize of 3 must give
     * text sizes of 30 for the title and 26 for the extra message.
     */
    @Test
    public void showsTodaysDropInStoredFontSize() throws Exception {
        Drops.writeToday(Drops.DIR);
        Drops.write(Drops.today(Drops.TITLE), "12-Deus é amor - 1 João 4");
        Drops.user().edit().putInt("fontSize", 3).apply();
        MainActivity activity = Drops.launch();
        assertEquals(new java.text.SimpleDateFormat("dd.MM.yyyy").format(new java.util.Date()),
                text(activity, R.id.gotadate));
        assertEquals("Deus é amor - 1 João 4\n", text(activity, R.id.gotaTitle));
        assertEquals("Leia Filipenses 4\n", text(activity, R.id.gotaExtraMsg));
        assertEquals(30f, ((TextView) activity.findViewById(R.id.gotaTitle)).getTextSize(), 0.01);
        assertEquals(26f, ((TextView) activity.findViewById(R.id.gotaExtraMsg)).getTextSize(), 0.01);
    }

    /**
     * genero 2 must produce the feminine greeting, and genero 1 the masculine one. register 0
     * gives the generic greeting and opens RegisterActivity. The first check joins three views,
     * inserting a space only between the greeting and the name.
     */
    @Test
    public void greetsByRegistrationAndAsksUnregisteredToRegister() throws Exception {
        Drops.writeToday(Drops.DIR);
        Drops.user().edit().putInt("genero", 2).apply();
        MainActivity activity = Drops.launch();
        assertEquals("Olá, querida Ana!", text(activity, R.id.bomdia) + " " + text(activity, R.id.userTextView)
                + text(activity, R.id.userExclamation));
        Drops.user().edit().putInt("genero", 1).apply();
        assertEquals("Olá, querido", text(Drops.launch(), R.id.bomdia));

        Drops.user().edit().putInt("register", 0).apply();
        activity = Drops.launch();
        assertEquals("Olá, amigo", text(activity, R.id.bomdia) + " " + text(activity, R.id.userTextView));
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Only INTERNET is granted, so launching must request the storage permission. The result is
     * then replayed twice: with a rationale pending, a dialog explains and the audio button stays
     * visible. With no rationale, a toast explains and the audio button becomes invisible.
     */
    @Test
    public void refusedStoragePermissionHidesAudioOrExplainsFirst() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // One denial per permission, matching the two names in storage.
        int[] refused = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);
        activity.onRequestPermissionsResult(MainActivity.REQUEST_ID_MULTIPLE_PERMISSIONS, storage, refused);
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(rationale).getMessage().toString().startsWith("Acesso a leitura e gravação"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.audio).getVisibility());

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], false);
        activity.onRequestPermissionsResult(MainActivity.REQUEST_ID_MULTIPLE_PERMISSIONS, storage, refused);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Para poder salvar as gotas"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.audio).getVisibility());
    }

    /**
     * The storage permissions are granted after launch and then reported as granted. The activity
     * must restart itself, and the restarted copy is built from that very intent to show the drop
     * and play it.
     */
    @Test
    public void grantedStoragePermissionShowsTodaysDrop() throws Exception {
        Drops.writeToday(Drops.DIR);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Drops.grant();
        activity.onRequestPermissionsResult(MainActivity.REQUEST_ID_MULTIPLE_PERMISSIONS,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent reload = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), reload.getComponent().getClassName());
        MainActivity reloaded = Robolectric.buildActivity(MainActivity.class, reload).setup().get();
        assertEquals("A Paz que Excede", text(reloaded, R.id.gotaTitle).trim());
        reloaded.findViewById(R.id.audio).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(reloaded).getNextStartedActivity().getAction());
    }

    @Test
    public void audioPlaysSavedDrop() throws Exception {
        Drops.writeToday(Drops.DIR);
        MainActivity activity = Drops.launch();
        activity.findViewById(R.id.audio).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(Drops.today(Drops.MP3)), play.getData());
        assertEquals("audio/*", play.getType());
    }

    /**
     * Today's files exist only on the server. After the availability check, tapping audio must
     * start the three download activities.
     */
    @Test
    public void audioDownloadsDropWhenServerHasIt() throws Exception {
        Drops.writeToday(folder.getRoot());
        try (DropsServer server = new DropsServer(folder.getRoot()).useAsProxy()) {
            MainActivity activity = Drops.launch();
            Drops.waitUntil(() -> activity.activatyRefreshButton);
            activity.findViewById(R.id.audio).performClick();
            // the most recent first
            for (Class<?> download : new Class<?>[]{DownloadExtraMessageActivity.class, DownloadTextoActivity.class,
                    DownloadAudioActivity.class}) {
                assertEquals(download.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }

    /**
     * No files are written and no server is set up, so after the check the tap must only show the
     * not-yet-available toast and start nothing.
     */
    @Test
    public void audioExplainsDropIsNotAvailableYet() throws Exception {
        MainActivity activity = Drops.launch();
        Drops.waitUntil(() -> activity.activatyRefreshButton);
        activity.findViewById(R.id.audio).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("A Gota de Sabedoria de hoje ainda não está disponível!"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * The browser URL must end with gotas_ plus today's dashed date and .mp3.
     */
    @Test
    public void audioInternetOpensTodaysUrl() throws Exception {
        Drops.writeToday(Drops.DIR);
        MainActivity activity = Drops.launch();
        activity.findViewById(R.id.audio_internet).performClick();
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://203.0.113.10/ixtelor/uploads/gotas_" + Drops.TODAY + ".mp3", browse.getDataString());
    }

    /**
     * With save_interval "1", the file named for an earlier date is deleted and four files remain:
     * today's three plus the .ogg, which shows other extensions of today are kept. Turning
     * perform_save off then empties the folder.
     */
    @Test
    public void startCleansSavedDropsAsSet() throws Exception {
        Drops.writeToday(Drops.DIR);
        File ogg = Drops.write(Drops.today(".ogg"), "ogg");
        File old = Drops.write(new File(Drops.DIR, "gotas_01-01-2025.mp3"), "antiga");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("save_interval", "1").apply();
        Drops.launch();
        assertFalse(old.exists());
        assertEquals(4, Drops.DIR.list().length);
        assertTrue(ogg.exists());

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("perform_save", false).apply();
        Drops.launch();
        assertEquals(0, Drops.DIR.list().length);
    }

    /**
     * The size dialog offers four choices. Picking index 2 must give the titulo view a size of 26
     * and store 2 under "fontSize".
     */
    @Test
    public void fontSizeChoiceIsAppliedAndStored() throws Exception {
        Drops.writeToday(Drops.DIR);
        MainActivity activity = Drops.launch();
        shadowOf(activity).clickMenuItem(R.id.fontSize);
        AlertDialog sizes = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(4, shadowOf(sizes).getItems().length);
        shadowOf(sizes).clickOnItem(2);
        assertEquals(26f, ((TextView) activity.findViewById(R.id.titulo)).getTextSize(), 0.01);
        assertEquals(2, Drops.user().getInt("fontSize", -1));
    }

    /**
     * The about dialog's title includes a trailing space and newline. Refresh must finish this
     * activity and start a new MainActivity.
     */
    @Test
    public void aboutShowsDialogAndRefreshReloads() throws Exception {
        Drops.writeToday(Drops.DIR);
        MainActivity activity = Drops.launch();
        shadowOf(activity).clickMenuItem(R.id.action_about);
        assertEquals("Gotas de Sabedoria - v.1 \n", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
