/*
 * Queues today's extra-message text file for download through the system DownloadManager, without
 * showing a screen. The current date, formatted as dd-MM-yyyy, names both the server file and the
 * local copy /sdcard/IxteLor/gotas_<date>.mp3.extramsg.txt. The request is made only when that
 * local copy is missing, and the activity then finishes straight away.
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

public class DownloadExtraMessageActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstaceState) {
        super.onCreate(savedInstaceState);

        //Define formatos das datas usadas para armazenamento de arquivos
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        Calendar cal = Calendar.getInstance();
        Date now = cal.getTime();

        String dateFormatTraces = sdf.format(now);

        String url_download_extramsg = "http://203.0.113.10/ixtelor/uploads/gotas_" + dateFormatTraces + ".mp3.extramsg.txt";

        // The extension taken after the last dot is "txt", which gives a title such as "Mensagem
        // Extra - 05-03-<year>.txt".
        String title_download_extramsg = "Mensagem Extra - " + dateFormatTraces + "." + MimeTypeMap.getFileExtensionFromUrl(url_download_extramsg);

        String nameOfFileExtra = URLUtil.guessFileName(url_download_extramsg, null, MimeTypeMap.getFileExtensionFromUrl(url_download_extramsg));

        File file_extramsg = new File("/sdcard/IxteLor/gotas_" + dateFormatTraces + ".mp3.extramsg.txt");

        // Verify does exists files for the present day.
        // If not exists, so download them.
        if(!file_extramsg.exists()){
            DownloadManager.Request request_extramsg = new DownloadManager.Request(Uri.parse(url_download_extramsg));
            request_extramsg.setTitle(title_download_extramsg);
            String description_extramsg = "Extra mensagem - Gota de Sabedoria" + dateFormatTraces;
            request_extramsg.setDescription(description_extramsg);
            request_extramsg.allowScanningByMediaScanner();
            request_extramsg.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            // The destination is the file tested above, so once it is saved, later launches on the
            // same day queue nothing.
            request_extramsg.setDestinationUri(Uri.fromFile(file_extramsg));

            DownloadManager manager_extramsg = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
            manager_extramsg.enqueue(request_extramsg);
        }

        // finish runs whether or not a request was queued, and enqueue does not wait for the
        // download to complete.
        finish();
    }
}
