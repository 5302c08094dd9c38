/*
 * Covers the saved-drops list, the settings screen and the save counter. The list and settings
 * tests reach their activity through MainActivity's menu and build it from the intent that was
 * started. The counter test calls PreferenceFilesActivity directly and reads the default
 * SharedPreferences.
 */
package com.ixtelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/** Jobs 6, 12 (the settings screen) and 16: the saved drops, their list and settings. */
@RunWith(RobolectricTestRunner.class)
public class SavedDropsTest extends Drops {

    /**
     * Writes two older mp3s, companion text files, a .nomedia file and an unrelated .txt, plus
     * today's files. Only the three .mp3 files may appear in the list.
     */
    @Test
    public void listShowsSavedMp3sSortedAndPlaysTheTappedOne() throws Exception {
        for (String name : new String[]{"gotas_12-01-2025.mp3", "gotas_05-03-2025.mp3", "gotas_05-03-2025.mp3.txt",
                "gotas_05-03-2025.mp3.extramsg.txt", ".nomedia", "leia-me.txt"}) {
            Drops.write(new File(Drops.DIR, name), "x");
        }
        Drops.writeToday(Drops.DIR);
        MainActivity main = Drops.launch();
        shadowOf(main).clickMenuItem(R.id.listGotas);
        ListFileActivity list = Robolectric.buildActivity(ListFileActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListAdapter adapter = list.getListAdapter();
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        // The labels start with the day, and expected is sorted as plain strings, so the list must
        // follow that string order rather than calendar order.
        String[] expected = {"Gota de Sabedoria - 05/03/2025", "Gota de Sabedoria - 12/01/2025",
                "Gota de Sabedoria - " + today};
        Arrays.sort(expected);
        assertEquals(3, adapter.getCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i], adapter.getItem(i));
        }

        // The item is tapped by its position in the sorted labels, and the play intent must point
        // at that exact file.
        shadowOf(list.getListView()).performItemClick(Arrays.asList(expected).indexOf("Gota de Sabedoria - 12/01/2025"));
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(new File(Drops.DIR, "gotas_12-01-2025.mp3")), play.getData());
        assertEquals("audio/*", play.getType());
    }

    /**
     * perform_save must default to checked, and save_interval must offer the values 1, 7, 30 and
     * 0. setValue must persist to the default preferences that MainActivity reads.
     */
    @Test
    public void settingsScreenEditsSaveOptions() throws Exception {
        Drops.writeToday(Drops.DIR);
        MainActivity main = Drops.launch();
        shadowOf(main).clickMenuItem(R.id.settings);
        QuickPrefsActivity settings = Robolectric.buildActivity(QuickPrefsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        CheckBoxPreference performSave = (CheckBoxPreference) settings.findPreference("perform_save");
        assertTrue(performSave.isChecked());
        ListPreference interval = (ListPreference) settings.findPreference("save_interval");
        assertEquals(Arrays.asList("1", "7", "30", "0"), Arrays.asList(interval.getEntryValues()));
        interval.setValue("7");
        assertEquals("7", PreferenceManager.getDefaultSharedPreferences(settings).getString("save_interval", ""));
    }

    /**
     * The first incrementCount must set count_save to 1 and stamp date_first_audio with today in
     * ddMMyyyy. The second only raises the count to 2.
     */
    @Test
    public void saveCounterStartsWithTodayThenCounts() {
        PreferenceFilesActivity files = Robolectric.buildActivity(PreferenceFilesActivity.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        files.incrementCount();
        assertEquals(1, prefs.getInt("count_save", 0));
        assertEquals(new SimpleDateFormat("ddMMyyyy").format(new Date()), prefs.getString("date_first_audio", ""));
        files.incrementCount();
        assertEquals(2, prefs.getInt("count_save", 0));
    }
}
