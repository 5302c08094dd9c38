package com.ixtelor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsTodaysDateAndTitle() throws Exception {
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        File dir = new File("/sdcard/IxteLor");
        dir.mkdirs();
        Files.write(new File(dir, "gotas_" + today + ".mp3.txt").toPath(), "12-O Bom Pastor".getBytes());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date()),
                ((TextView) activity.findViewById(R.id.gotadate)).getText().toString());
        assertEquals("O Bom Pastor\n", ((TextView) activity.findViewById(R.id.gotaTitle)).getText().toString());
    }
}
