/*
 * Fetches today's audio in the background when the activity is created, without showing a screen
 * of its own. It formats the current date as dd-MM-yyyy and uses it to build both the server URL
 * and the local path /sdcard/IxteLor/gotas_<date>.mp3. It hands a request to the system
 * DownloadManager only when that local file does not exist yet. The activity then finishes at
 * once, and the download carries on in the system service.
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

public class DownloadAudioActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Define formatos das datas usadas para armazenamento de arquivos
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat sdfNoTrace = new SimpleDateFormat("ddMMyyyy");
        Calendar cal = Calendar.getInstance();
        Date now = cal.getTime();

        String dateFormatTraces = sdf.format(now);
        String dateFormatNoTraces = sdfNoTrace.format(now);

        File file_audio = new File("/sdcard/IxteLor/gotas_" + dateFormatTraces + ".mp3");
        String url_download_audio = "http://203.0.113.10//ixtelor/uploads/gotas_" + dateFormatTraces + ".mp3";
        String url_download_audio_ogg = "http://203.0.113.10//ixtelor/uploads/gotas_" + dateFormatTraces + ".ogg";

        // MimeTypeMap takes the text after the last dot of the URL, so the title ends in ".mp3",
        // for example "IxteLor - 05-03-<year>.mp3".
        String title_download_audio = "IxteLor - " + dateFormatTraces + "." + MimeTypeMap.getFileExtensionFromUrl(url_download_audio);
        String title_download_audio_ogg = "IxteLor - " + dateFormatTraces + "." + MimeTypeMap.getFileExtensionFromUrl(url_download_audio_ogg);

        String nameOfFile = URLUtil.guessFileName(url_download_audio, null, MimeTypeMap.getFileExtensionFromUrl(url_download_audio));
        String nameOfFileOgg = URLUtil.guessFileName(url_download_audio_ogg, null, MimeTypeMap.getFileExtensionFromUrl(url_download_audio_ogg));

        File file_audio_ogg = new File("/sdcard/IxteLor/gotas_" + dateFormatTraces + ".ogg");

        // Verify does exists files for the present day.
        // If not exists, so download them.
        if(!file_audio.exists()){
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url_download_audio));
            request.setTitle(title_download_audio);
            String description = "Áudio Gotas de Sabedoria " + dateFormatTraces;
            request.setDescription(description);
            // Lets the media scanner index the saved mp3 so that audio apps can find it.
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            // The request saves to the same file that the check above tests, so once a download
            // finishes, later launches on that day do not queue it again.
            request.setDestinationUri(Uri.fromFile(file_audio));

            DownloadManager manager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);
        }

        finish();
    }
}
