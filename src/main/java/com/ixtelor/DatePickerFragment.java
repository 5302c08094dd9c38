package com.ixtelor;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.widget.DatePicker;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;

/**
 * Dialog fragment for picking a date. On confirmation it downloads that day's mp3 into
 * /sdcard/IxteLor and shows a progress dialog while it runs.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        /**
         * These fields are read once, when the fragment is constructed. year, month and day seed
         * the picker; the *_choose fields are overwritten in onDateSet.
         */
        final Calendar c = Calendar.getInstance();

        int year = c.get(Calendar.YEAR);
        /**
         * Calendar.MONTH is zero-based (January is 0), which is the form DatePickerDialog expects.
         */
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        int year_choose = c.get(Calendar.YEAR);
        int month_choose = c.get(Calendar.MONTH);
        int day_choose = c.get(Calendar.DAY_OF_MONTH);

        Context context;

        ProgressDialog pDialog;

        String url_download_audio = "";
        String url_download_audio_ogg = "";

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Replaced by getContext() in onPreExecute before the toast uses it.
            context = getActivity().getApplicationContext();

            // Use the current date as the default date in the picker
            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The picker's month is zero-based, so it is stored one-based for the progress
            // message. Month index 2 gives month_choose 3.
            month_choose = month + 1;
            day_choose = day;
            year_choose = year;

            // Do something with the date chosen by the user
            Log.d("datapicker:", "day:"+day+"\nmonth:"+(month+1)+"\nyear:"+year);
            // Day and month are zero-padded to two digits, matching the dd-MM-yyyy names used
            // elsewhere. Day 5 with month index 2 gives gotas_05-03-<year>.mp3.
            if(day < 10) {
                if(month + 1 < 10) {
                    url_download_audio = "http://203.0.113.10/ixtelor/uploads/gotas_0" + day + "-0" + (month + 1) + "-" + year + ".mp3";
                }
                else {
                    url_download_audio = "http://203.0.113.10/ixtelor/uploads/gotas_0" + day + "-" + (month + 1) + "-" + year + ".mp3";
                }
            }
            else {
                if(month + 1 < 10) {
                    url_download_audio = "http://203.0.113.10/ixtelor/uploads/gotas_" + day + "-0" + (month + 1) + "-" + year + ".mp3";
                }
                else {
                    url_download_audio = "http://203.0.113.10/ixtelor/uploads/gotas_" + day + "-" + (month + 1) + "-" + year + ".mp3";
                }
            }
            // The task downloads every entry of this array in order.
            String url_files[] = {url_download_audio};
            DownloadFileFromURL dloadFAsync = new DownloadFileFromURL(url_files);

            // doInBackground runs on a worker thread. The files are read from the task's own paths
            // field, which holds this same array.
            dloadFAsync.execute(url_files);
        }

        /**
         * Background Async Task to download file
         * */
        public class DownloadFileFromURL extends AsyncTask<String, String, String> {
            /**
             * Index of the next file in paths. It only advances after a file is fully written, so
             * qtdFiles counts completed files.
             */
            int current = 0;
            int qtdFiles = 0;
            String[] paths;
            String fpath;

            public DownloadFileFromURL(String[] path) {
                super();

                this.paths = path;

                for(int i = 0; i < path.length; i++) {
                    System.out.println((i+1) + ":  " + path[i]);
                }
            }

            /**
             * Before starting background thread Show Progress Bar Dialog
             * */
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                System.out.println("Iniciando o Download");

                context = getContext();

                pDialog = new ProgressDialog(getContext());

                pDialog.setMessage("Baixando Arquivos... \nPor favor, aguarde..."); // Setting Message
                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); // Progress Dialog Style Horizontal
                pDialog.setIndeterminate(false); // Progress Dialog Indeterminate
                // The user cannot dismiss the dialog. It closes only in the catch block or in
                // onPostExecute.
                pDialog.setCancelable(false); // Progress Dialog not cancelable

                pDialog.show(); // Display Progress Dialog
            }

            /**
             * Downloading file in background thread
             * */
            @Override
            protected String doInBackground(String... f_url) {
                int count;

                // rows comes from the varargs while the URLs come from paths; onDateSet passes the
                // same array to both.
                int rows = f_url.length;

                while(current < rows) {
                    InputStream input = null;
                    OutputStream output = null;
                    try {
                        String root = Environment.getExternalStorageDirectory().toString();

                        System.out.println("Current:  " + current + "\t\tRows: " + rows);

                        fpath = getFileName(paths[current]);

                        URL url = new URL(paths[current]);

                        System.out.println("Baixando...");

                        URLConnection conection = url.openConnection();
                        conection.connect();

                        int lenghtOfFile = conection.getContentLength(); // this will be useful so that you can show a tipical 0-100 % progress bar

                        // input stream to read file - with 8k buffer
                        input = new BufferedInputStream(url.openStream(), 8192);

                        boolean success = true;
                        // A single mkdir creates the folder if it is missing. A failure is only
                        // logged; if the folder is absent, the FileOutputStream then throws and
                        // the catch ends the task.
                        String IxteLor = "/sdcard/IxteLor/";
                        File dir = new File(IxteLor);
                        if (!dir.exists()) {
                            success = dir.mkdir();
                        }

                        if (success) {
                            Log.d("create", "creating folder");
                        } else {
                            Log.d("create", "fail on create folder");
                        }

                        // Output stream to write file
                        output = new FileOutputStream(IxteLor + fpath);

                        byte data[] = new byte[1024];

                        long total = 0;

                        // read returns up to 1024 bytes per call and -1 at end of stream.
                        while ((count = input.read(data)) != -1) {
                            total += count;
                            // Publishing the progress....
                            // After this onProgressUpdate will be called

                            publishProgress("" + (lenghtOfFile > 0 ? (int) ((total * 100) / lenghtOfFile) : 0));

                            // writing data to file
                            output.write(data, 0, count);
                        }

                        output.flush(); //empty the buffer

                        // closing streams
                        output.close();
                        input.close();

                        // Only reached once the file is flushed and closed.
                        current++;
                    } catch (Exception e) {
                        // Any exception skips the remaining files. The streams are closed and a
                        // partly written file is deleted; onPostExecute then shows the failure.
                        Log.e("Error: ", e.getMessage());
                        try {
                            if (output != null) output.close();
                            if (input != null) input.close();
                        } catch (Exception closeError) {
                            Log.e("Error: ", closeError.toString());
                        }
                        if (output != null) new File("/sdcard/IxteLor/" + fpath).delete();
                        pDialog.dismiss();
                        return null; // if writng the file failed cancel entire task.
                    }

                    qtdFiles = current;
                    Log.d("qtdFiles: ", qtdFiles+"");
                }

                return null;
            }

            /**
             * Returns the text after the last '/', so ".../uploads/gotas_05-03-<year>.mp3" gives
             * "gotas_05-03-<year>.mp3". With no '/', lastIndexOf gives -1 and the whole string is
             * returned.
             */
            public String getFileName(String wholePath) {
                int start = wholePath.lastIndexOf('/');
                int end = wholePath.length();

                String name = wholePath.substring(start+1, end);

                System.out.println("Start:" + start + "\t\tEnd:" + end + "\t\tName:" + name);

                return name;
            }

            /**
             * Updating progress bar
             * */
            @Override
            protected void onProgressUpdate(String... progress) {
                // setting progres percentage
                pDialog.setProgress(Integer.parseInt(progress[0]));

                if(fpath.equals("gotas_" + day + "-" + month + "-" + year + ".mp3")){
                }
                if(fpath.equals("gotas_" + day + "-" + month + "-" + year + ".ogg")){
                }
                if(fpath.equals("gotas_" + day + "-" + month + "-" + year + ".mp3.txt")){
                }
                if(fpath.equals("gotas_" + day + "-" + month + "-" + year + ".mp3.extramsg.txt")){
                }

                // Uses the one-based month_choose, not the zero-based month field.
                pDialog.setMessage("Baixando a Gota de Sabedoria  do dia " + day_choose + "/" + month_choose + "/" + year_choose + "...");
            }

            /**
             * After completing background task Dismiss the progress dialog
             * **/
            @Override
            protected void onPostExecute(String file_url) {
                System.out.println("Download Concluído");
                // dismiss the dialog after the file was downloaded
                pDialog.dismiss();

                // Points the user to the saved-files list, which shows the downloaded mp3, or tells
                // of the failure when a file was not downloaded.
                Toast dToast = Toast.makeText(context, current < paths.length
                        ? "Falha no Download do arquivo:\nÁudio da Gota de Sabedoria\n\nTente novamente mais tarde!"
                        : "Vá no menu 'Ouvir Gotas Salvas' para escutar a gota! \n", Toast.LENGTH_LONG);
                dToast.setGravity(Gravity.CENTER, 0, 0);
                dToast.show();
            }
        }

    }
