/*
 * Lists the saved daily audio files as tappable entries and plays the chosen one with whatever app
 * handles audio. onCreate reads the folder, which is /sdcard/IxteLor by default or the folder
 * passed as the "path" extra. It keeps names of the form gotas_<day>-<month>-<year>.<ext> whose
 * last extension is mp3, and turns each into a label "Gota de Sabedoria - dd/MM/yyyy".
 * onListItemClick parses the date back out of the tapped label and rebuilds the file path from it,
 * so the label format and that parsing must change together.
 */
package com.ixtelor;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ListFileActivity extends ListActivity {

    /**
     * The folder being listed; it is set in onCreate and reused by onListItemClick to rebuild the
     * file path.
     */
    private String path;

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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_files);

        TextView title = (TextView) findViewById(R.id.title_list_save);
        Typeface typeface = Typeface.createFromAsset(getAssets(),"Exo2-Medium.ttf");
        title.setTypeface(typeface);

        path = "/sdcard/IxteLor";

        if (getIntent().hasExtra("path")) {
            path = getIntent().getStringExtra("path");
            Log.d("path:", path);
        }

        setTitle(path); // set the activity title to current path

        final List<String> values = new ArrayList<String>();

        File dir = new File(path);

        // An unreadable folder does not stop the method: dir.list returns null, the list stays
        // empty, and only the title shows the problem.
        if (!dir.canRead()) {
            setTitle(getTitle() + " (inaccessible)");
        }

        String[] list = dir.list();
        if (list != null) {
            for (String file : list) {
                // Hidden files, and any not named gotas_dd-MM-yyyy.ext, are skipped.
                if(!file.startsWith(".") && file.matches("gotas_\\d+-\\d+-\\d+\\..*")) {
                    Log.d("file", file);
                    // "gotas_05-03-<year>.mp3.txt" splits into the date parts 05, 03 and <year>,
                    // with extension "txt".
                    String[] filenameArray = file.split("\\.");
                    String[] filenameArrayDate = filenameArray[0].split("\\_")[1].split("\\-");
                    Log.d("file date 0", filenameArrayDate[0]);
                    Log.d("file date 1", filenameArrayDate[1]);
                    Log.d("file date 2", filenameArrayDate[2]);
                    String date = "Gota de Sabedoria - " + filenameArrayDate[0] +  "/" + filenameArrayDate[1] + "/" + filenameArrayDate[2];
                    // The last dot-separated part is the extension, so
                    // "gotas_05-03-<year>.mp3.txt" yields "txt" and is left out, while
                    // "gotas_05-03-<year>.mp3" yields "mp3" and is listed.
                    String extension = filenameArray[filenameArray.length - 1];
                    Log.d("extension ->: ", extension);
                    if (extension.equals("mp3")) {
                        // only audio files are listed
                        values.add(date);
                    }
                }
            }
        }

        // The string sort compares labels character by character, so entries are ordered by the
        // day digits first, then the month, then the year.
        Collections.sort(values);

        // Define your ArrayAdapter
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_activated_2, android.R.id.text1, values);
        // Each entry fills only text1 of the two-line row layout.
        setListAdapter(adapter);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Pick file that clicked and open
        // mp3 file with default app

        String filename = (String)getListAdapter().getItem(position);

        // Set file with specified name and set relative path to open the desired file
        if (path.endsWith(File.separator)) {
            filename = path + filename;
        } else {
            filename = path + File.separator + filename;
        }
        Log.d("filename", filename);

        // split filename after its last '-' to get date " dd/mm/yyyy"
        String[] filenameNoTrace = filename.substring(filename.lastIndexOf('-') + 1).split("/");

        Log.d("filename_array ", filenameNoTrace[0]);

        // drop the leading space before the day
        String day = filenameNoTrace[0].split("\\ ")[1];
        // For the label "Gota de Sabedoria - 05/03/<year>", the text after the last '-' is "
        // 05/03/<year>", which splits into " 05", "03" and the year; the line above removes the
        // leading space from the day part.
        String month = filenameNoTrace[1];
        String year = filenameNoTrace[2];

        Log.d("day - month - year: ", day + " - " + month + " - " + year);

        // The date is rejoined with dashes to match the stored file name, for example
        // "05-03-<year>".
        String completeDate = day + "-" + month + "-" + year;

        Log.d("complete date", completeDate);

        // Opens the file from the listed folder.
        filename = path + File.separator + "gotas_" + completeDate + ".mp3";

        Log.d("filename", filename);

        Log.d("this file, guy", filename);

        File file = new File(filename);

        Uri uri_file = Uri.fromFile(file);

        Intent intent = new Intent();

        intent.setAction(android.content.Intent.ACTION_VIEW);

        // The generic audio type lets the system pick any installed player; startActivity throws
        // ActivityNotFoundException if no app handles it.
        intent.setDataAndType(uri_file, "audio/*");

        startActivity(intent);

    }
}
