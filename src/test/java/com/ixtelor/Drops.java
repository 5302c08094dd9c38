/*
 * Gives each test a registered user and an empty /sdcard/IxteLor folder, through the @Before and
 * @After methods below. The static helpers build today's file names, write files, read the "user"
 * preferences, grant permissions, launch MainActivity and wait. waitUntil pumps the main looper
 * between checks, so results posted from background tasks are delivered before a condition is
 * tested.
 */
package com.ixtelor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests: a registered user and a clean /sdcard/IxteLor for each; helpers for today's
 * files, the app's preferences, launching and waiting.
 */
abstract class Drops {

    /**
     * Computed once at class load, with the same dd-MM-yyyy pattern that the app's file names use.
     */
    static final String TODAY = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
    static final File DIR = new File("/sdcard/IxteLor");
    static final String MP3 = ".mp3", TITLE = ".mp3.txt", MESSAGE = ".mp3.extramsg.txt";

    static File today(String suffix) {
        return new File(DIR, "gotas_" + TODAY + suffix);
    }

    /**
     * Creates parent folders, overwrites any existing file, and returns the file so a caller can
     * keep a handle on it.
     */
    static File write(File file, String content) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return file;
    }

    /** Today's three files, as the server gives them. */
    static void writeToday(File dir) throws IOException {
        write(new File(dir, "gotas_" + TODAY + MP3), "ID3 audio da gota");
        write(new File(dir, "gotas_" + TODAY + TITLE), "05-A Paz que Excede");
        write(new File(dir, "gotas_" + TODAY + MESSAGE), "Leia Filipenses 4");
    }

    /**
     * Deletes only the direct entries of DIR; a subfolder that is not empty stays. listFiles
     * returns null when the folder does not exist, and nothing is deleted then.
     */
    static void clean() {
        File[] files = DIR.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    static SharedPreferences user() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * setup() runs the activity through create, start and resume, so its onStart work has already
     * run on return.
     */
    static MainActivity launch() {
        grant();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper while background tasks work, until the condition holds. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Checks up to 400 times with 25 ms pauses, about 10 seconds plus looper time. Each check
        // follows an idle pass, so anything a background task posted is already applied when the
        // condition is read.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }

    /**
     * register set to 1 keeps MainActivity from opening RegisterActivity on launch, as the
     * greeting test shows with 0.
     */
    @Before
    public void registeredUser() {
        clean();
        user().edit().putInt("register", 1).putString("name", "Ana").apply();
    }

    @After
    public void cleanFolder() {
        clean();
    }
}
