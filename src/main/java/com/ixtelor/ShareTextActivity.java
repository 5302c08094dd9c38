/*
 * Shares one of today's text files, or starts its download when it is absent. onCreate builds the
 * path from today's date and fileSuffix(), reads the whole file, and sends it through a chooser
 * whose title comes from chooserTitle(). If the file is absent, it starts downloadActivity()
 * instead. fileSuffix, downloadActivity and chooserTitle are the hooks a subclass overrides to
 * share a different file. The activity finishes at the end of onCreate in both branches.
 */
package com.ixtelor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Activity with no UI. Shares today's title (gotas_dd-MM-yyyy.mp3.txt) as text through a
 * chooser; when the file is missing, starts its download instead. ShareDailyMessageActivity
 * does the same for the extra message.
 */
public class ShareTextActivity extends Activity {

    /**
     * Hook a subclass overrides; it is appended to "gotas_" plus the date to form the file name.
     */
    protected String fileSuffix() {
        return ".mp3.txt";
    }

    protected Class<?> downloadActivity() {
        return DownloadTextoActivity.class;
    }

    protected String chooserTitle() {
        return "Compartilhar Título com:";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dash pattern matches the saved file names, and the slash pattern is only for the
        // subject line.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat sdfBars = new SimpleDateFormat("dd/MM/yyyy");
        // A single timestamp feeds both strings, so the file name and the subject always name the
        // same day.
        Date now = Calendar.getInstance().getTime();
        String dateFormatTraces = sdf.format(now);
        String dateFormatBars = sdfBars.format(now);

        File file_texto = new File("/sdcard/IxteLor/gotas_" + dateFormatTraces + fileSuffix());

        if (file_texto.exists()) {
            // Each line is appended with "\n", so a file without a final newline still ends with
            // one: "a\nb" is shared as "a\nb\n".
            String texto = "";
            try {
                // The reader has no charset argument, so the file is decoded with the platform
                // default.
                BufferedReader myReader = new BufferedReader(new InputStreamReader(new FileInputStream(file_texto)));
                String aDataRow;
                while ((aDataRow = myReader.readLine()) != null) {
                    texto += aDataRow + "\n";
                }
                myReader.close();
            } catch (Exception e) {
                // When reading fails, the toast shows the error and the chooser still opens with
                // whatever text was read, possibly an empty string.
                Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }

            Intent shareText = new Intent(Intent.ACTION_SEND);
            shareText.setType("text/plain");
            shareText.putExtra(Intent.EXTRA_SUBJECT, "Gota de Sabedoria - " + dateFormatBars);
            shareText.putExtra(Intent.EXTRA_TEXT, texto);
            startActivity(Intent.createChooser(shareText, chooserTitle()));
        } else {
            Toast.makeText(getBaseContext(),
                    "Arquivo será baixado.\nClique no Botão Compartilhar Após o Término do Download!",
                    Toast.LENGTH_LONG).show();

            Intent intent = new Intent(getApplicationContext(), downloadActivity());
            startActivity(intent);
        }

        // The activity has no UI, so it closes right after handing off to the chooser or to the
        // download.
        finish();
    }
}
