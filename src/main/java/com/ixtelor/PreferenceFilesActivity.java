/*
 * Keeps the /sdcard/IxteLor folder small and counts saved audio in the default shared preferences.
 * Today's date and the four expected file paths for it are fixed when the instance is created, so
 * later calls compare against that day even after midnight. On a Sunday the folder is cleared of
 * everything except today's files, and on the first day of the month it is emptied completely. The
 * counter methods keep "count_save" and "date_first_audio". onCreate only calls its parent, so
 * these methods act only when something invokes them.
 */
package com.ixtelor;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PreferenceFilesActivity extends Activity {

    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
    SimpleDateFormat sdfNoTrace = new SimpleDateFormat("ddMMyyyy");
    Calendar cal = Calendar.getInstance();
    Date now = cal.getTime();

    final String dateFormatTraces = sdf.format(now);
    String dateFormatNoTraces = sdfNoTrace.format(now);


    final File file_audio = new File("/sdcard/IxteLor/gotas_" + dateFormatTraces + ".mp3");
    final File file_audio_ogg = new File("/sdcard/IxteLor/gotas_" + dateFormatTraces + ".ogg");

    final File file_extramsg = new File("/sdcard/IxteLor/gotas_" + dateFormatTraces + ".mp3.extramsg.txt");
    final File file_texto = new File("/sdcard/IxteLor/gotas_" + dateFormatTraces + ".mp3.txt");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void cleanDirExceptPresentDay() {
        File dir = new File("/sdcard/IxteLor");
        if (dir.isDirectory()) {
            // listFiles returns null when the folder cannot be read, and the check below then
            // leads to no deletions.
            File[] children = dir.listFiles();
            if (children != null) {
                for (File f : children) {
                    Log.i("cleandir:", "f:" + f + " audio:" + file_audio + " texto:" + file_texto + " extramsg:" + file_extramsg);
                    // File.equals compares path strings. listFiles builds each child as
                    // "/sdcard/IxteLor/" plus the name, which matches the fields exactly.
                    if ((!f.equals(file_audio)) && (!f.equals(file_texto)) && (!f.equals(file_extramsg))  && (!f.equals(file_audio_ogg))) {
                        Log.i("cleandir:", "deletando");
                        f.delete();
                    }
                    else {
                        Log.i("cleandir:", "f:" + f);
                        continue;
                    }
                }
            }
        }
    }

    public void cleanDirectory() {
        File dir = new File("/sdcard/IxteLor");
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File f : children) {
                    // File.delete removes only files and empty folders; a non-empty subfolder
                    // stays, and a failed delete is not reported.
                    f.delete();
                }
            }
        }
    }

    public void checkFirstDayOfWeek() {
        Calendar today = Calendar.getInstance();

        // is sunday?
        if (today.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            // On a Sunday, every file except today's four is removed.
            cleanDirExceptPresentDay();
        }
    }

    public void checkFirstDayOfMonth() {
        Calendar today = Calendar.getInstance();

        // is first day of this month?
        if (today.get(Calendar.DATE) == 1) {
            // On the first of the month the folder is emptied, today's files included.
            cleanDirectory();
        }
    }

    public void incrementCount() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A stored 0, or no value at all, starts the count at 1 and records the first date;
        // otherwise count_save goes up by one.
        if (counterZero()) {
            startCounter();
        } else {
            int contador = sp.getInt("count_save", 0);
            contador++;
            SharedPreferences.Editor edi = sp.edit();
            edi.putInt("count_save", contador); //SOMO 1 AO CONTADOR
            edi.apply();
        }
    }

    public void startCounter() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor edi = sp.edit();
        edi.putInt("count_save", 1);
        // The first date is stored without dashes, in ddMMyyyy form, and is taken from the
        // instance's creation time.
        edi.putString("date_first_audio", dateFormatNoTraces);
        edi.apply();
    }

    public boolean counterZero() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A missing key reads as 0, so a fresh install counts as zero.
        return sp.getInt("count_save", 0) == 0;
    }

    public void checkSeven() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Date date = new Date();

        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, 1);

        String date_now = c.toString();
        int contador = sp.getInt("count_save", 0);
        Calendar cal = Calendar.getInstance();
        date = cal.getTime();
        cal.add(Calendar.DATE, 1);

        if (sp.getInt("count_save", 0) >= 8) {
            File dir = new File("/sdcard/IxteLor" + sp.getString("date_first_audio", ""));
        }
    }
}
