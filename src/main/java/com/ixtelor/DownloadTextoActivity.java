/*
 * Queues today's title text file, gotas_<dd-MM-yyyy>.mp3.txt, for download with the system
 * DownloadManager when there is no local copy in /sdcard/IxteLor yet. The date is read once in
 * onCreate, so the file names refer to the day the activity starts. No screen is shown: the
 * request is queued if needed, and the activity finishes at once while the system service performs
 * the transfer.
 */
package com.ixtelor;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DownloadTextoActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstaceState) {
        super.onCreate(savedInstaceState);

        //Define formatos das datas usadas para armazenamento de arquivos
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        Calendar cal = Calendar.getInstance();
        Date now = cal.getTime();

        String dateFormatTraces = sdf.format(now);

        String url_download_texto = "http://203.0.113.10/ixtelor/uploads/gotas_" + dateFormatTraces + ".mp3.txt";
        // MimeTypeMap returns the text after the last dot, "txt", so the title reads like "Título
        // da Gota - 05-03-<year>.txt".
        String title_download_texto = "Título da Gota - " + dateFormatTraces + "." + MimeTypeMap.getFileExtensionFromUrl(url_download_texto);
        String nameOfFileText = URLUtil.guessFileName(url_download_texto, null, MimeTypeMap.getFileExtensionFromUrl(url_download_texto));

        String url_download_extramsg = "http://203.0.113.10/ixtelor/uploads/gotas_" + dateFormatTraces + ".mp3.extramsg.txt";
        String title_download_extramsg = "Mensagem Extra - " + dateFormatTraces + "." + MimeTypeMap.getFileExtensionFromUrl(url_download_extramsg);
        String nameOfFileExtra = URLUtil.guessFileName(url_download_extramsg, null, MimeTypeMap.getFileExtensionFromUrl(url_download_extramsg));

        // The download below writes to this same file, so the check sees it once downloaded.
        File file_texto = new File("/sdcard/IxteLor/gotas_" + dateFormatTraces + ".mp3.txt");
        File file_extramsg = new File("/sdcard/IxteLor/gotas_" + dateFormatTraces + ".mp3.extramsg.txt");

        // Verify does exists files for the present day.
        // If not exists, so download them.

        if(!file_texto.exists()){
            DownloadManager.Request request_text = new DownloadManager.Request(Uri.parse(url_download_texto));
            request_text.setTitle(title_download_texto);
            String description_text = "Título Gotas de Sabedoria" + dateFormatTraces;
            request_text.setDescription(description_text);
            request_text.allowScanningByMediaScanner();
            request_text.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            // Saved as the very file checked above.
            request_text.setDestinationUri(Uri.fromFile(file_texto));

            // getSystemService returns the DownloadManager under DOWNLOAD_SERVICE, and enqueue
            // returns immediately with the id of the queued request.
            DownloadManager manager_text = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
            manager_text.enqueue(request_text);
        }

        // This line is reached on both branches, so the activity never stays open.
        finish();
    }
}
