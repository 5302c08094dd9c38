/*
 * Runs the download, old-drop and registration flows against a DropsServer that serves a new
 * temporary folder in each test. The server is started before and closed after every test. Tests
 * wait through Drops.waitUntil on activatyRefreshButton, isFinishing or a toast, because the work
 * happens in background tasks. Written files are compared byte for byte with the served ones. The
 * registration tests read the form recorded in the served folder's DropsServer.REGISTRATIONS file.
 */
package com.ixtelor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import stub.DropsServer;

/** Jobs 2, 5 and 13: the app against the stand-in drops server. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest extends Drops {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File served;
    private DropsServer server;

    /**
     * Each test gets its own folder and server, so files served in one test never leak into
     * another.
     */
    @Before
    public void startServer() throws Exception {
        served = folder.getRoot();
        server = new DropsServer(served).useAsProxy();
    }

    @After
    public void stopServer() {
        server.close();
    }

    /**
     * Returns the first shown dialog titled "Download de Arquivos", or null. String.valueOf keeps
     * a null title from throwing.
     */
    private static AlertDialog downloadDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && "Download de Arquivos".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /**
     * After the positive button, the activity must finish once all three files are saved with the
     * exact served bytes. The restarted activity must show the title without its numeric prefix.
     */
    @Test
    public void todaysDropIsOfferedDownloadedAndShown() throws Exception {
        Drops.writeToday(served);
        MainActivity activity = Drops.launch();
        Drops.waitUntil(() -> activity.activatyRefreshButton);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("a Gota já está disponível"));

        downloadDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Drops.waitUntil(activity::isFinishing);
        for (String suffix : new String[]{Drops.MP3, Drops.TITLE, Drops.MESSAGE}) {
            assertArrayEquals(Files.readAllBytes(new File(served, Drops.today(suffix).getName()).toPath()),
                    Files.readAllBytes(Drops.today(suffix).toPath()));
        }
        Intent reload = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), reload.getComponent().getClassName());
        MainActivity reloaded = Robolectric.buildActivity(MainActivity.class, reload).setup().get();
        assertEquals("A Paz que Excede\n", ((TextView) reloaded.findViewById(R.id.gotaTitle)).getText().toString());
        assertEquals("Leia Filipenses 4\n", ((TextView) reloaded.findViewById(R.id.gotaExtraMsg)).getText().toString());
    }

    /**
     * No dialog may appear when the server has nothing. The second launch serves the title and
     * message without the mp3, and must be treated the same way.
     */
    @Test
    public void missingDropIsAnnouncedWithoutDialog() throws Exception {
        MainActivity activity = Drops.launch();
        Drops.waitUntil(() -> activity.activatyRefreshButton);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Gota Indisponível"));
        assertEquals(null, downloadDialog());

        // the title and message alone, without the audio, are no drop either
        Drops.writeToday(served);
        new File(served, Drops.today(Drops.MP3).getName()).delete();
        MainActivity withoutAudio = Drops.launch();
        Drops.waitUntil(() -> withoutAudio.activatyRefreshButton);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Gota Indisponível"));
        assertEquals(null, downloadDialog());
    }

    /**
     * The mp3 is removed from the server after the check but before the download is confirmed. The
     * toast must name the audio, and the title file must not have been saved.
     */
    @Test
    public void failedDownloadNamesTheFile() throws Exception {
        Drops.writeToday(served);
        MainActivity activity = Drops.launch();
        Drops.waitUntil(() -> activity.activatyRefreshButton);
        new File(served, Drops.today(Drops.MP3).getName()).delete();
        downloadDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Drops.waitUntil(activity::isFinishing);
        assertEquals("Falha no Download do arquivo:\nÁudio da Gota de Sabedoria\n\nTente novamente mais tarde!",
                ShadowToast.getTextOfLatestToast());
        assertFalse(Drops.today(Drops.TITLE).exists());
    }

    /** Menu old_drops: picks 05/03/2025 in the date picker. */
    private static void pickOldDrop() throws Exception {
        Drops.writeToday(Drops.DIR);
        MainActivity activity = Drops.launch();
        shadowOf(activity).clickMenuItem(R.id.old_drops);
        Drops.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("datePicker") != null);
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        picker.updateDate(2025, 2, 5);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Waits for the toast that points to the saved drops, then checks that the chosen day's mp3
     * holds the served content.
     */
    @Test
    public void oldDropOfChosenDayIsDownloaded() throws Exception {
        Drops.write(new File(served, "gotas_05-03-2025.mp3"), "audio antigo");
        Drops.writeToday(served);
        pickOldDrop();
        File saved = new File(Drops.DIR, "gotas_05-03-2025.mp3");
        Drops.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Ouvir Gotas Salvas"));
        assertEquals("audio antigo", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
    }

    @Test
    public void interruptedDownloadsLeaveNoPartialFile() throws Exception {
        // a server whose connection drops after the first 10 bytes of each file
        HttpServer cut = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        cut.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[10]);
            exchange.getResponseBody().flush();
            throw new IOException("conexão caiu");
        });
        cut.start();
        // Points the http.proxyPort system property at the cut server, so requests sent through
        // the proxy reach it instead of the DropsServer.
        System.setProperty("http.proxyPort", String.valueOf(cut.getAddress().getPort()));
        try {
            MainActivity activity = Drops.launch();
            Drops.waitUntil(() -> activity.activatyRefreshButton);
            downloadDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Drops.waitUntil(activity::isFinishing);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Falha no Download do arquivo:\nÁudio"));
            // Neither today's download nor the old-drop download may leave a partly written mp3
            // behind.
            assertFalse(Drops.today(Drops.MP3).exists());

            // Clearing toasts first lets the wait below see only the toast from the old-drop
            // attempt.
            ShadowToast.reset();
            pickOldDrop();
            Drops.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Falha no Download do arquivo:\nÁudio"));
            assertFalse(new File(Drops.DIR, "gotas_05-03-2025.mp3").exists());
        } finally {
            cut.stop(0);
        }
    }

    /**
     * Calls onDateSet directly with zero-based months. The month is shifted by one, and a
     * one-digit day or month gets a leading zero, so index 0 becomes 01 and day 5 becomes 05.
     * Values of two digits are left as they are.
     */
    @Test
    public void datePickerPadsOnlyOneDigitDayOrMonth() throws Exception {
        Drops.writeToday(Drops.DIR);
        MainActivity activity = Drops.launch();
        shadowOf(activity).clickMenuItem(R.id.old_drops);
        Drops.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("datePicker") != null);
        DatePickerFragment picker = (DatePickerFragment) activity.getSupportFragmentManager().findFragmentByTag("datePicker");
        int[][] dates = {{15, 10}, {5, 11}, {25, 0}};
        String[] names = {"gotas_15-11-2025.mp3", "gotas_05-12-2025.mp3", "gotas_25-01-2025.mp3"};
        for (int i = 0; i < dates.length; i++) {
            picker.onDateSet(null, 2025, dates[i][1], dates[i][0]);
            assertEquals("http://203.0.113.10/ixtelor/uploads/" + names[i], picker.url_download_audio);
        }
    }

    /**
     * Starts with empty preferences, fills the form, chooses feminine and saves. The recorded form
     * must use '+' for spaces and carry the current Firebase instance token, followed by a
     * newline. The home screen must then greet with the first word of the name only.
     */
    @Test
    public void registrationIsSentAndGreetsByFirstName() throws Exception {
        Drops.user().edit().clear().apply();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.nameEditTxt)).setText("Maria da Silva");
        ((EditText) register.findViewById(R.id.phoneNumberEditTxt)).setText("11 98765-4321");
        register.findViewById(R.id.feminino).performClick();
        register.findViewById(R.id.saveBtn).performClick();
        Drops.waitUntil(() -> Drops.user().getInt("register", 0) == 1);

        String sent = new String(Files.readAllBytes(new File(served, DropsServer.REGISTRATIONS).toPath()), "UTF-8");
        assertEquals("name=Maria+da+Silva&phone=11+98765-4321&sex=feminino&token="
                + FirebaseInstanceId.getInstance().getToken() + "\n", sent);
        Drops.writeToday(Drops.DIR);
        MainActivity activity = Drops.launch();
        assertEquals("Olá, querida", ((TextView) activity.findViewById(R.id.bomdia)).getText().toString());
        assertEquals("Maria", ((TextView) activity.findViewById(R.id.userTextView)).getText().toString());
    }

    /**
     * With phone and genero 1 stored, the form opens filled in, showing the edit button and hiding
     * saveltBtn. Choosing feminine shows its toast. Editing must resend the form and store genero
     * 2, and exit must finish the activity.
     */
    @Test
    public void registeredUserEditsAndExits() throws Exception {
        Drops.user().edit().putString("phone", "1234").putInt("genero", 1).apply();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertEquals("Ana", ((EditText) register.findViewById(R.id.nameEditTxt)).getText().toString());
        assertEquals(View.VISIBLE, register.findViewById(R.id.editBtn).getVisibility());
        assertEquals(View.INVISIBLE, register.findViewById(R.id.saveltBtn).getVisibility());
        register.findViewById(R.id.feminino).performClick();
        assertEquals("Bem-vinda, cheirosa toda!", ShadowToast.getTextOfLatestToast());

        register.findViewById(R.id.editBtn).performClick();
        Drops.waitUntil(() -> "Cadastro realizado com sucesso!".equals(ShadowToast.getTextOfLatestToast()));
        String sent = new String(Files.readAllBytes(new File(served, DropsServer.REGISTRATIONS).toPath()), "UTF-8");
        assertTrue(sent.startsWith("name=Ana&phone=1234&sex=feminino&token="));
        assertEquals(2, Drops.user().getInt("genero", 0));
        register.findViewById(R.id.exitBtn).performClick();
        assertTrue(register.isFinishing());
    }

    /**
     * No stored genero means neither radio button starts checked.
     */
    @Test
    public void registeredUserWithoutGenderHasNoneChecked() {
        Drops.user().edit().putString("phone", "1234").apply();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertFalse(((RadioButton) register.findViewById(R.id.masculino)).isChecked());
        assertFalse(((RadioButton) register.findViewById(R.id.feminino)).isChecked());
    }

    /**
     * Saving with every field empty must show the refusal toast, and no form may reach the server.
     * The sleep leaves any stray background task time to write before the check.
     */
    @Test
    public void emptyRegistrationIsRefused() throws Exception {
        Drops.user().edit().clear().apply();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.saveBtn).performClick();
        Thread.sleep(200);
        assertEquals("Preencha ao menos um dos campos acima!", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(served, DropsServer.REGISTRATIONS).exists());
    }
}
