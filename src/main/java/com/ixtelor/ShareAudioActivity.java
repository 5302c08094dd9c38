/*
 * Shares the current day's audio file from /sdcard/IxteLor, named with the dd-MM-yyyy date. When a
 * matching .mp3.txt title file exists, its text is copied to the clipboard and also becomes the
 * share text. If the .mp3 exists a share chooser opens; otherwise DownloadAudioActivity is
 * started. Both paths end by finishing, and no layout is set, so the activity shows no screen of
 * its own.
 */
package com.ixtelor;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ShareAudioActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String aBuffer = "";

        SimpleDateFormat sdfNoTrace = new SimpleDateFormat("ddMMyyyy");
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat sdfBars = new SimpleDateFormat("dd/MM/yyyy");
        // Each format is applied to this one instant, so the file names and the subject line refer
        // to the same day.
        Date now = Calendar.getInstance().getTime();
        String dateFormatNoTraces = sdfNoTrace.format(now);
        String dateFormatBars = sdfBars.format(now);
        String dateFormatTraces = sdf.format(now);

        String title = "";

        // Each line read is appended with "\n" to both buffers, so both end with a newline; the
        // clipboard gets aBuffer and the share text gets title.
        try {
            if (new File("/sdcard/IxteLor/gotas_" + dateFormatTraces + ".mp3.txt").exists()) {
                File myFile = new File("/sdcard/IxteLor/gotas_" + dateFormatTraces + ".mp3.txt");
                FileInputStream fIn = new FileInputStream(myFile);
                BufferedReader myReader = new BufferedReader(
                        new InputStreamReader(fIn));
                String aDataRow = "";

                while ((aDataRow = myReader.readLine()) != null) {
                    aBuffer += aDataRow + "\n";
                    title += aDataRow + "\n";
                }

                //copy gota's title to clipboard
                ClipboardManager clipboard = (ClipboardManager)
                        getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Título", aBuffer);
                clipboard.setPrimaryClip(clip);

                myReader.close();
            }
        } catch (Exception e) {
            Toast.makeText(getBaseContext(),
                    e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }

        File file_audio = new File("/sdcard/IxteLor/gotas_"+dateFormatTraces + ".mp3");
        final Uri uri = Uri.fromFile(file_audio);

        // Whether the audio file exists decides between sharing now and starting the download.
        if (file_audio.exists()) {
            Intent shareAudio = new Intent(Intent.ACTION_SEND);
            shareAudio.setType("text/plain");
            shareAudio.putExtra(Intent.EXTRA_SUBJECT, "Gota de Sabedoria - " + dateFormatBars);
            shareAudio.putExtra(Intent.EXTRA_TEXT, title);
            shareAudio.setType("audio/*");
            shareAudio.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(shareAudio, "Compartilhar Áudio com:"));

            Toast toast = Toast.makeText(getBaseContext(), "O Título da Gota foi copiado para a Área de Transferência.\nVocê pode selecionar um campo de texto e colar o Título!", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            // An identical second toast is queued behind the first, keeping the message on screen
            // for about two long durations.
            Toast toast2 = Toast.makeText(getBaseContext(), "O Título da Gota foi copiado para a Área de Transferência.\nVocê pode selecionar um campo de texto e colar o Título!", Toast.LENGTH_LONG);
            toast2.setGravity(Gravity.CENTER, 0, 0);
            toast2.show();
        }
        else {
            // Sharing is not retried after the download; the toast asks the user to press share
            // again once it ends.
            Toast.makeText(getBaseContext(),
                    "Arquivo de áudio será baixado.\nClique no Botão Compatilhar Após o Término do Download!",
                    Toast.LENGTH_LONG).show();

            Intent intent = new Intent(getApplicationContext(), DownloadAudioActivity.class);
            startActivity(intent);
        }

        // Finishes on both paths so this activity leaves nothing on the back stack.
        finish();
    }
}
