/*
 * Shows the day's daily message, which is an audio file, a title file and an extra message file
 * stored in the IxteLor folder under names built from today's date, and styles its text from saved
 * preferences. onStart requests storage permissions, sends unregistered users to RegisterActivity
 * and runs the saved cleanup of old files. If any of the three local files is missing, it starts
 * three CheckFileExistTask requests whose results are folded into existsBool. When all three
 * answer OK, askForDownloadFiles offers the download, and DownloadFileFromURL fetches the files
 * one after another and then restarts the activity so that auto_fills reads them. Both task types
 * share pDialog, and activatyRefreshButton blocks the refresh menu while checks run.
 */
package com.ixtelor;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity {

    /**
     * Set to the current activity in onCreate.
     */
    static Context contexto;
    String token;
    String urlAddress = "http://203.0.113.10/ixtelor/fcm/register.php";
    EditText nameTxt;
    EditText posTxt;
    EditText teamTxt;
    boolean dialogDownload = true;
    /**
     * The three formats render the same captured date as day-month-year, joined by dashes, by
     * nothing, or by dots; the dashed form builds every local file name and server path below.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
    SimpleDateFormat sdfNoTrace = new SimpleDateFormat("ddMMyyyy");
    SimpleDateFormat sdfpoints = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * The date is captured once, when the activity instance is built. An instance left open past
     * midnight keeps the earlier day's names, and each finish-and-restart in this class creates a
     * new instance that recomputes them.
     */
    Calendar cal = Calendar.getInstance();
    Date now = cal.getTime();
    final String dateFormatTraces = sdf.format(now);
    String dateFormatNoTraces = sdfNoTrace.format(now);
    final String gotaDate = sdfpoints.format(now);
    int year = cal.get(Calendar.YEAR);
    int norma = 1997;
    /**
     * Current year minus norma, computed once at construction from the captured calendar.
     */
    int versao = year - norma;
    static int gYear;
    static int gMonth;
    static int gDay;
    String TAG = "MainACtivity";
    /**
     * Becomes true only when all three server checks of the current round return HTTP 200. The
     * audio button uses it to decide whether to launch downloads, and askForDownloadFiles uses it
     * in its condition.
     */
    boolean existsBool = false;
    int refreshCount = 0;

    /**
     * Request code passed by checkAndRequestPermissions and matched in onRequestPermissionsResult.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    /**
     * Opened in the browser by the audio_internet button, whether or not the file exists locally.
     */
    final String url_audio_redirect = "http://203.0.113.10/ixtelor/uploads/gotas_" + dateFormatTraces + ".mp3";
    /**
     * Local copies whose existence decides what auto_fills shows, whether checks start in onStart,
     * and whether the share menu items proceed.
     */
    File file_audio =  new File("/sdcard/IxteLor/gotas_" + dateFormatTraces + ".mp3");
    File file_audio_ogg =  new File("/sdcard/IxteLor/gotas_" + dateFormatTraces + ".ogg");
    File gota_title = new File("/sdcard/IxteLor/gotas_" + dateFormatTraces + ".mp3.txt");
    File gota_extramgs = new File("/sdcard/IxteLor/gotas_" + dateFormatTraces + ".mp3.extramsg.txt");
    /**
     * CheckFileExistTask compares the URL it receives against these exact strings to pick its
     * progress message, so they must stay identical to what checkFileExists passes.
     */
    final String url_download_audio = "http://203.0.113.10/ixtelor/uploads/gotas_" + dateFormatTraces + ".mp3";
    final String url_download_audio_ogg = "http://203.0.113.10/ixtelor/uploads/gotas_" + dateFormatTraces + ".ogg";
    final String url_download_texto = "http://203.0.113.10/ixtelor/uploads/gotas_" + dateFormatTraces + ".mp3.txt";
    final String url_download_extramsg = "http://203.0.113.10/ixtelor/uploads/gotas_" + dateFormatTraces + ".mp3.extramsg.txt";

    // boolean que define se o download será ask primeira vez.
    boolean downloadAsk = true;
    /**
     * Only the first CheckFileExistTask of an instance creates the progress dialog; the other two
     * reuse pDialog, and this flag is never set back to true, so a restarted instance gets a fresh
     * value.
     */
    boolean countCheck = true;

    // Progress Dialog
    private ProgressDialog pDialog;
    private ProgressDialog pErrDialog;

    /**
     * Records the index last picked in the font size dialog; the same index is passed straight to
     * changeFontsSizes.
     */
    int choice = -1;

    // quantidade de checagens de arquivos já concluídas
    int countExistsFile = 0;
    // booleano para ativar/desativar o botão refresh do action bar (menu)
    boolean activatyRefreshButton = true;

    /**
     * Saves the chosen index under "fontSize" in the "user" preferences before applying it, so
     * onStart can reapply it on the next start. The index maps to a text size in sp, and the extra
     * message is set 4 smaller: for example, index 2 gives 26 for most views and 22 for the extra
     * message.
     */
    private void changeFontsSizes(int size) {
        Log.d("size", "" + size);
        SharedPreferences sharedPref = getSharedPreferences("user", Context.MODE_PRIVATE);
        sharedPref.edit().putInt("fontSize", size).apply();

        int sizeOfFonts;
        // Indices 0 to 3 map to 18, 22, 26 and 30; any other value falls back to 22 without
        // changing what was saved.
        switch (size) {
            case 0:
                sizeOfFonts = 18;
                break;
            case 1:
                sizeOfFonts = 22;
                break;
            case 2:
                sizeOfFonts = 26;
                break;
            case 3:
                sizeOfFonts = 30;
                break;
            default:
                sizeOfFonts = 22;
        }
        Log.d("size", "sizeFonts:" + sizeOfFonts);
        // Modificando componentes TextView
        TextView bomdia = (TextView) findViewById(R.id.bomdia);
        bomdia.setTextSize(sizeOfFonts);

        TextView username = (TextView) findViewById(R.id.userTextView);
        username.setTextSize(sizeOfFonts);

        TextView userExclamation = (TextView) findViewById(R.id.userExclamation);
        userExclamation.setTextSize(sizeOfFonts);

        TextView gotaDate = (TextView) findViewById(R.id.gotadate);
        gotaDate.setTextSize(sizeOfFonts);

        TextView gotaTitle = (TextView) findViewById(R.id.gotaTitle);
        gotaTitle.setTextSize(sizeOfFonts);

        TextView gotaExtraMsg = (TextView) findViewById(R.id.gotaExtraMsg);
        // Kept 4 below the others so the longer extra message stays smaller; index 0 gives 14.
        gotaExtraMsg.setTextSize(sizeOfFonts - 4);

        TextView emailGotas = (TextView) findViewById(R.id.emailgotas);
        emailGotas.setTextSize(sizeOfFonts);

        TextView faceGota = (TextView) findViewById(R.id.facegotas);
        faceGota.setTextSize(sizeOfFonts);

        TextView titleRodape = (TextView) findViewById(R.id.titulo);
        titleRodape.setTextSize(sizeOfFonts);
    }

    /**
     * Loads the fonts from the app's assets for each view in turn. The facegotas view gets a size
     * in changeFontsSizes but no typeface here, so it keeps the layout's font.
     */
    private void changeFontsTypeFace() {
        TextView bomdia = (TextView) findViewById(R.id.bomdia);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Exo2-Medium.ttf");
        bomdia.setTypeface(typeface);

        TextView username = (TextView) findViewById(R.id.userTextView);
        Typeface typefaceUser = Typeface.createFromAsset(getAssets(), "Exo2-Medium.ttf");
        username.setTypeface(typefaceUser);

        TextView userExclamation = (TextView) findViewById(R.id.userExclamation);
        Typeface typeuserExclamation = Typeface.createFromAsset(getAssets(), "Exo2-Medium.ttf");
        userExclamation.setTypeface(typeuserExclamation);

        TextView gotaDate = (TextView) findViewById(R.id.gotadate);
        Typeface typeGotaDate = Typeface.createFromAsset(getAssets(), "Exo2-Medium.ttf");
        gotaDate.setTypeface(typeGotaDate);

        TextView gotaTitle = (TextView) findViewById(R.id.gotaTitle);
        Typeface typeGotaTitle = Typeface.createFromAsset(getAssets(), "Exo2-Regular.ttf");
        gotaTitle.setTypeface(typeGotaTitle);

        TextView gotaExtraMsg = (TextView) findViewById(R.id.gotaExtraMsg);
        Typeface typeGotaExtraMsg = Typeface.createFromAsset(getAssets(), "Raleway-Medium.ttf");
        gotaExtraMsg.setTypeface(typeGotaExtraMsg);

        TextView emailGotas = (TextView) findViewById(R.id.emailgotas);
        Typeface typeEmailGotas = Typeface.createFromAsset(getAssets(), "Exo2-Regular.ttf");
        emailGotas.setTypeface(typeEmailGotas);

        TextView titleRodape = (TextView) findViewById(R.id.titulo);
        Typeface typeRodape = Typeface.createFromAsset(getAssets(), "Exo2-Regular.ttf");
        titleRodape.setTypeface(typeRodape);
    }

    /**
     * Returns true only when all three permissions are already granted. Otherwise it starts a
     * system request for just the missing ones and returns false, and the answer arrives later in
     * onRequestPermissionsResult. Every caller that gets false triggers a new request. INTERNET is
     * a normal permission granted at install, so in practice only the two storage permissions end
     * up in the list.
     */
    private boolean checkAndRequestPermissions() {
        int permissionWriteStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionReadStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionInternet = ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (permissionWriteStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permissionReadStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (permissionInternet != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.INTERNET);
        }
        // When something is missing, the caller must not touch storage now; content appears only
        // after the grant, through the restart in onRequestPermissionsResult.
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS );
            return false;
        }
        return true;
    }

    /**
     * Handles the answer to checkAndRequestPermissions. A full grant restarts the activity. A
     * denial that can still be asked about shows an explanation with a retry. A permanent denial
     * shows a toast and hides the local audio button.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.d(TAG, "Permission callback called-------");
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {
                // The map starts with all three marked granted, so a permission left out of this
                // request, because it was already granted, counts as granted; the results received
                // then overwrite the entries that were asked for.
                Map<String, Integer> perms = new HashMap<>();
                // Inicializando permissões
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.INTERNET, PackageManager.PERMISSION_GRANTED);

                // Preenche o mapa com os resultados recebidos
                if (grantResults.length > 0) {
                    // An empty grantResults means the request was interrupted; in that case
                    // nothing happens and the user must trigger another request.
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // verificando cada permissão
                    if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED) {
                        // Restarting through finish and startActivity runs onCreate and onStart
                        // again, so auto_fills fills the content and the buttons get bound now
                        // that access is allowed.
                        Log.d(TAG, "permission granted");
                        // recarrega a atividade para mostrar o conteúdo e ligar os botões
                        finish();
                        startActivity(getIntent());
                    } else {
                        // shouldShowRequestPermissionRationale is true when the user denied before
                        // without choosing not to be asked again, so asking again can still show
                        // the system prompt.
                        Log.d(TAG, "Some permissions are not granted ask again ");
                        // permissão negada sem "não perguntar novamente": explicar o uso e pedir de novo
                        if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            // Only the positive button re-requests; the negative button reaches
                            // the same listener, matches no case and just closes the dialog.
                            showDialogOK("Acesso a leitura e gravação de arquvios é necessário para salvar e compartilhar as gotas",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    checkAndRequestPermissions();
                                                    break;
                                            }
                                        }
                                    });
                        } else {//permission is denied (and never ask again is  checked)
                            // The system will no longer prompt, so the local audio button is
                            // hidden; the user must enable the permission in the system settings.
                            Toast.makeText(MainActivity.this, "Para poder salvar as gotas, vá em configurações e habilite as permissões para o aplicativo",
                                    Toast.LENGTH_LONG).show();
                            Button button_audio = (Button) findViewById(R.id.audio);
                            button_audio.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Both buttons share the one listener, which tells them apart by the which argument
     * (BUTTON_POSITIVE or BUTTON_NEGATIVE).
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(MainActivity.this)
                .setMessage(message)
                .setPositiveButton("SIM", okListener)
                .setNegativeButton("NÃO", okListener)
                .create()
                .show();
    }

    /**
     * Função para verificar, no servidor, a existência dos arquivos
     * da gota do dia, chamando a classe interna CheckFileExistTask.
     * existsBool só fica verdadeiro se as três checagens acharem o arquivo.
     */
    public void checkFileExists() {
        // creating new AsyncTask for checking AUDIO
        CheckFileExistTask taskAudio = new CheckFileExistTask();
        // The three tasks are started in the order audio, title, extra message. Plain
        // AsyncTask.execute runs them one at a time on a shared background thread, so their
        // onPostExecute calls arrive in that same order.
        taskAudio.execute(url_download_audio);
        // creating new AsyncTask for checking title
        CheckFileExistTask taskTitle = new CheckFileExistTask();
        taskTitle.execute(url_download_texto);
        // creating new AsyncTask for checking extra message
        CheckFileExistTask taskExtraMsg = new CheckFileExistTask();
        taskExtraMsg.execute(url_download_extramsg);
        // Runs before any task has finished, so it logs the value left over from before this
        // round, not the result of these checks.
        Log.d("FILES", "checkFileExists: " + existsBool);
    }

    /**
     * Fills the date, the greeting, the title and the extra message from preferences and from
     * today's local files; a missing file simply leaves that view with its layout text.
     */
    private void auto_fills() {
        SharedPreferences sharePref = getSharedPreferences("user", Context.MODE_PRIVATE);

        // These locals point to the same paths as the fields of the same name and shadow them
        // inside this method.
        File gota_title = new File("/sdcard/IxteLor/gotas_" + dateFormatTraces + ".mp3.txt");
        File gota_extramgs = new File("/sdcard/IxteLor/gotas_" + dateFormatTraces + ".mp3.extramsg.txt");

        // Setando componente TextView com data atual.
        TextView dateTextView = (TextView) findViewById(R.id.gotadate);
        dateTextView.setText(gotaDate);

        // setando o componente TextView do nome
        TextView userTextView = (TextView) findViewById(R.id.userTextView);

        TextView sexoView = (TextView) findViewById(R.id.bomdia);
        // Register value 0, or an empty stored name, shows the generic greeting word, whatever
        // else was saved.
        if (sharePref.getInt("register", 0) == 0 || sharePref.getString("name", "").equals("")) {
            // usuário escolheu NÃO se registrar
            userTextView.setText("amigo");
        } else {
            // Genero 1 and 2 pick the masculine or feminine greeting; any other value keeps the
            // greeting text from the layout.
            if (sharePref.getInt("genero", 0) == 1) {
                sexoView.setText("Olá, querido");
            }
            if (sharePref.getInt("genero", 0) == 2) {
                sexoView.setText("Olá, querida");
            }
            // usuário se registrou, então pegar Nome
            String nome = sharePref.getString("name", "");
            // Shows only the first whitespace-separated word of the name; a name starting with
            // spaces yields an empty first element, so nothing is shown.
            String[] split = nome.split("\\s+");
            userTextView.setText(split[0]);
        }

        // setando componente gotaTitle
        TextView gotaTitle = (TextView) findViewById(R.id.gotaTitle);
        if (gota_title.exists()) {
            try {
                FileInputStream fIn = new FileInputStream(gota_title);
                BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
                String aDataRow = "";
                String aBuffer = "";
                // Each line is added back with a trailing newline, so the text keeps its line
                // breaks and ends with one extra newline.
                while ((aDataRow = myReader.readLine()) != null) {
                    aBuffer += aDataRow + "\n";
                }
                myReader.close();
                // The title file is split at its first dash and only the part after it is shown:
                // "Tema - Texto" shows " Texto" plus a newline. A file with no dash has no
                // split[1], and the resulting exception is shown as a toast by the catch below.
                String[] split = aBuffer.split("-", 2);
                gotaTitle.setText(split[1]);
            } catch (Exception e) {
                Toast.makeText(getBaseContext(), e.getMessage(),
                        Toast.LENGTH_LONG).show();
            }
        }

        // setando componente gotaExtraMsg
        TextView gotaExtraMsg = (TextView) findViewById(R.id.gotaExtraMsg);
        if (gota_extramgs.exists()) {
            try {
                FileInputStream fInExtra = new FileInputStream(gota_extramgs);
                BufferedReader myReaderExtra = new BufferedReader(new InputStreamReader(fInExtra));
                String aDataRowExtra = "";
                String aBufferExtra = "";
                while ((aDataRowExtra = myReaderExtra.readLine()) != null) {
                    aBufferExtra += aDataRowExtra + "\n";
                }
                myReaderExtra.close();
                // The extra message is shown whole, with no splitting.
                gotaExtraMsg.setText(aBufferExtra);
            } catch (Exception e) {
                Toast.makeText(getBaseContext(), e.getMessage(),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Pergunta ao usuário se deseja baixar os arquivos da gota do dia
     * que ainda não existem localmente e, se sim, inicia o download.
     */
    public void askForDownloadFiles() {
        // Called from CheckFileExistTask only after existsBool became true, so in practice it asks
        // whenever any of the three local files is missing. The dialog is shown without waiting,
        // and the work happens in its button listeners.
        if (!file_audio.exists() || !gota_title.exists() || (!gota_extramgs.exists() && existsBool) ) {
            AlertDialog.Builder alertDialog;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                alertDialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                alertDialog = new AlertDialog.Builder(this);
            }
            alertDialog
                    .setTitle("Download de Arquivos")
                    .setMessage("Deseja baixar a Gota de Sabedoria de hoje?")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            downloadAsk = false;
                            String url_download_audio = "http://203.0.113.10//ixtelor/uploads/gotas_" + dateFormatTraces + ".mp3";
                            String url_download_audio_ogg = "http://203.0.113.10//ixtelor/uploads/gotas_" + dateFormatTraces + ".ogg";
                            String url_download_texto = "http://203.0.113.10/ixtelor/uploads/gotas_" + dateFormatTraces + ".mp3.txt";
                            String url_download_extramsg = "http://203.0.113.10/ixtelor/uploads/gotas_" + dateFormatTraces + ".mp3.extramsg.txt";
                            // Vendo se arquivo já existe
                            if (!file_audio.exists() || !gota_title.exists() || !gota_extramgs.exists()) {
                                // The array lists audio, title and extra message, and the task
                                // downloads them in that order; the ogg address built above is not
                                // in it, so only those three files are fetched.
                                String url[] = {url_download_audio, url_download_texto, url_download_extramsg};
                                // The same array goes to the constructor, whose copy supplies the
                                // file paths, and to execute, whose length bounds the loop; both
                                // must hold the same entries.
                                DownloadFileFromURL dloadFAsync = new DownloadFileFromURL(url);
                                // Existence is checked again at click time, but when any file is
                                // missing all three are downloaded, overwriting those already
                                // present.
                                dloadFAsync.execute(url);
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            downloadAsk = true;
                        }
                    })
                    .setIcon(R.drawable.ic_file_download_black_48dp)
                    .show();
            // Runs right after the dialog is shown, before the user answers; the answer then sets
            // downloadAsk again.
            downloadAsk = false;
        }
    }

    /**
     * The view argument is never read, so the menu can pass the content root; the fragment is
     * shown with the tag "datePicker".
     */
    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Stored before anything else in onCreate, so code reading contexto afterwards gets this
        // instance.
        contexto = this;

        // seta Toolbar como ActionBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.action_bar);

        try {
            // Assumes the toolbar's first child is the title TextView. A missing toolbar or an
            // empty one leads to null and a NullPointerException, which is caught below; that is
            // the only exception type caught here.
            TextView titleApp = (TextView) toolbar.getChildAt(0);
            Typeface typeTitleApp = Typeface.createFromAsset(getAssets(), "Exo2-Medium.ttf");
            titleApp.setTypeface(typeTitleApp);
            titleApp.setTextSize(22);
        } catch (NullPointerException e) {
            Log.d("Exception toolbar", e.toString());
        }
        // The FCM token is read once here; it is not sent anywhere in this class.
        token = FirebaseInstanceId.getInstance().getToken();

        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                // Each extra is read as a string, so any extra of another type is logged as null.
                String value = getIntent().getExtras().getString(key);
                Log.d(TAG, "Key: " + key + " Value: " + value);
                Log.d(TAG, "InstanceID token: " + FirebaseInstanceId.getInstance().getToken());
            }
        }
        // verifica permissoes
        if (checkAndRequestPermissions()) {
            // Mostra conteúdo
            auto_fills();
        }
    }

    @Override
    protected void onStart() {
        // Runs on every start, including returns from the activities launched here, so cleanup,
        // font sizing and server checks happen again each time.
        super.onStart();

        // Modificando a Fonte TypeFaces dos componentes
        changeFontsTypeFace();

        // Criando dos objetos do SharedPreferences
        SharedPreferences sharePref = getSharedPreferences("user", Context.MODE_PRIVATE);
        // Settings such as perform_save and save_interval come from the default preferences, while
        // name, registration and font size live in the "user" file.
        SharedPreferences sharePrefDefault = PreferenceManager.getDefaultSharedPreferences(this);

        // With no saved value, the first read defaults to 1, so the branch runs; the second read
        // defaults to 0, which gives size 18 and saves 0. A saved 0 skips the call, so the
        // layout's own sizes stay.
        if (sharePref.getInt("fontSize", 1) != 0) {
            changeFontsSizes(sharePref.getInt("fontSize", 0));
        }

        // Values 0 and 2 both open RegisterActivity on top of this one. startActivity does not
        // stop this method, so the rest of onStart still runs underneath.
        int checkRegister = sharePref.getInt("register", 0);
        switch (checkRegister) {
            case 0:
                Intent intent_register = new Intent(this, RegisterActivity.class);
                startActivity(intent_register);
                break;
            case 2:
                Intent intent_register_Err = new Intent(this, RegisterActivity.class);
                startActivity(intent_register_Err);
                break;
            default:
                break;
        }

        // Everything below touches storage, so it runs only with permissions; without them the
        // request starts and the buttons stay unbound until the restart that follows a grant.
        if (checkAndRequestPermissions()) {
            // analisando o intervalo de salvamento do settings Activity
            if (sharePrefDefault.getBoolean("perform_save", true)) {
                // The cleanup methods are called on an instance made with new, not on a started
                // activity.
                PreferenceFilesActivity pref = new PreferenceFilesActivity();
                // Interval "1" keeps only today's files, "7" and "30" call the week and month
                // checks, and "0", the "-1" default or any other value deletes nothing.
                switch (sharePrefDefault.getString("save_interval", "-1")) {
                    case "1":
                        pref.cleanDirExceptPresentDay();
                        break;
                    case "7":
                        pref.checkFirstDayOfWeek();
                        break;
                    case "30":
                        pref.checkFirstDayOfMonth();
                        break;
                    case "0":
                        break;
                }
            } else {
                // With saving turned off, every start clears the whole folder, including today's
                // files, and the same long toast is queued twice, so it stays on screen about
                // twice as long.
                Toast toast = Toast.makeText(getApplicationContext(),
                        "Deletando Gotas Antigas... - Para desabilitar, acesse as Configurações!",
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
                Toast toast2 = Toast.makeText(getApplicationContext(),
                        "Deletando Gotas Antigas... - Para desabilitar, acesse as Configurações!",
                        Toast.LENGTH_LONG);
                toast2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                toast2.show();
                PreferenceFilesActivity preFile = new PreferenceFilesActivity();
                // cleaning all dir files (todos os arquivos da pasta serão apagados)
                preFile.cleanDirectory();
            }
            // Logs the value before checkFileExists runs; on a fresh instance it is still false.
            Log.d("FILES_BEFORE_ASK", "" + existsBool);
            // Bind two button
            // se os arquivos não existem, verificar se estão disponíveis para download
            if (!file_audio.exists() || !gota_title.exists() || !gota_extramgs.exists()) {
                // Starts the three server checks only when a local file is missing, and blocks the
                // refresh menu until the third result re-enables it.
                checkFileExists();
                activatyRefreshButton = false;
            }

            // Opens the server's mp3 in a browser, so listening does not depend on a local copy.
            Button audio = (Button) findViewById(R.id.audio_internet);
            audio.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Toast.makeText(getBaseContext(), "Você escolheu ouvir o Áudio na internet.\nSerá aberta uma página no seu navegador.",
                            Toast.LENGTH_SHORT).show();
                    Intent audioBrowserInternet = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url_audio_redirect));
                    startActivity(audioBrowserInternet);
                }
            });

            // Plays the local mp3 if present; otherwise, when today's checks succeeded, it starts
            // the download activities, and if not it tells the user that the content is not ready.
            Button button_audio = (Button) findViewById(R.id.audio);
            button_audio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebuilt at click time so that a file downloaded since onStart is seen.
                    File file_audio = new File("/sdcard/IxteLor/gotas_" + dateFormatTraces + ".mp3");
                    Uri uri_audio = Uri.fromFile(file_audio);
                    if (file_audio.exists()) {
                        // abrir App onde o arquivo possa ser ouvido
                        Intent intent = new Intent();
                        intent.setAction(android.content.Intent.ACTION_VIEW);
                        intent.setDataAndType(uri_audio, "audio/*");
                        startActivity(intent);
                    } // fim if verifica existência de áudio
                    else {
                        // verificando se arquivo existe. se existe, download permitido!
                        if (existsBool) {
                            // existsBool is still false while the checks run, so pressing the
                            // button before they finish shows the not-available toast instead.
                            Toast.makeText(getBaseContext(), "Áudio será baixado\nEspero o término do dowload e tente novamente",
                                    Toast.LENGTH_SHORT)
                                    .show();
                            // Up to three activities are started back to back, and the last one
                            // started ends up on top.
                            Intent intent_audio = new Intent(getApplicationContext(), DownloadAudioActivity.class);
                            startActivity(intent_audio);
                            if (!gota_title.exists()) {
                                Intent intent_title = new Intent(getApplicationContext(), DownloadTextoActivity.class);
                                startActivity(intent_title);
                            }
                            if (!gota_extramgs.exists()) {
                                Intent intent_extramsg = new Intent(getApplicationContext(), DownloadExtraMessageActivity.class);
                                startActivity(intent_extramsg);
                            }
                        } else {
                            // usuário está tentando fazer um download antes do conteúdo estar disponível.
                            Toast errToast = Toast.makeText(getApplicationContext(), "A Gota de Sabedoria de hoje ainda não está disponível! \n\nTente novamente mais tarde!", Toast.LENGTH_LONG);
                            errToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                            errToast.show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Used by the three share menu items when their local file is missing.
     */
    public void showNotFileExists() {
        Toast errToast = Toast.makeText(getApplicationContext(), "Faça o download antes de compartilhar! ", Toast.LENGTH_LONG);
        errToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        errToast.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * One builder serves every dialog here. The structure is: refresh, old drops, then an about
     * test whose else branch holds the share, settings, list, register and font size items. Any id
     * not handled returns through super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // On Lollipop and later the builder uses the Material light alert theme; earlier versions
        // get the default dialog theme.
        AlertDialog.Builder alertDialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            alertDialog = new AlertDialog.Builder(this);
        }

        // Refresh restarts the activity only while no server check is running; the menu click is
        // consumed either way.
        if (id == R.id.menu_refresh) {
            // refresca atividade
            if (activatyRefreshButton) {
                finish();
                startActivity(getIntent());
            }
            return true;
        }
        else if (id == R.id.old_drops) {
            // Without permissions, checkAndRequestPermissions also starts a new request while this
            // dialog is shown. Execution then falls through to the else branch below, which
            // rewrites the builder, but no later id matches, so only super is reached.
            if (checkAndRequestPermissions()) {
                showDatePickerDialog(findViewById(android.R.id.content));
                return true;
            } else {
                alertDialog.setTitle("Sem permissão para baixar arquivos\n");
                alertDialog.setMessage("Você precisa dar permissão de leitura/gravação de arquivos antes de baixar as gotas");
                alertDialog.setNegativeButton("Fechar", null);
                alertDialog.show();
            }
        }
        // Shows the static about text; Fechar only closes the dialog.
        if (id == R.id.action_about) {
            String dialog_title = "Gotas de Sabedoria - v.1 \n";
            String dialog_message = "Este aplicativo compartilha/baixa o contéudo do Projeto Gotas de Sabedoria. " +
                    "São mensagens diárias sobre temas variados para meditação na palavra de Deus ministradas pelo" +
                    "pastor Paulo R. Exemplo.\n\nEquipe de desenvolvimento:\nAna Teste - Programador\n" +
                    "Bruno Amostra - Designer\nCarla Fictícia - Programador\n\nEquipe de Testes:\nDiego Demo\n" +
                    "Elisa Modelo\nFábio Ficção\nGina Protótipo";
            alertDialog.setTitle(dialog_title);
            alertDialog.setMessage(dialog_message);
            alertDialog.setNegativeButton("Fechar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alertDialog.show();
            return true;
        } else {
            // Prepared for each path in this branch, but shown only when a share item finds its
            // file while permissions are missing.
            String dialog_title = "Sem permissão para compartilhar arquivos\n";
            String dialog_message = "Você precisa dar permissão de leitura/gravação de arquivos antes de compartihar as gotas";
            alertDialog.setTitle(dialog_title);
            alertDialog.setMessage(dialog_message);
            alertDialog.setNegativeButton("Fechar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            // Each share item first needs its own local file, then permissions, before the share
            // activity opens.
            if (id == R.id.menu_item_share_text) {
                if (!gota_title.exists()) {
                    showNotFileExists();
                } else {
                    if (checkAndRequestPermissions()) {
                        Intent intent = new Intent(this, ShareTextActivity.class);
                        startActivity(intent);
                        return true;
                    } else {
                        alertDialog.show();
                    }
                }
            }
            if (id == R.id.menu_item_share_audio) {
                if (!file_audio.exists()) {
                    showNotFileExists();
                } else {
                    if (checkAndRequestPermissions()) {
                        Intent intent_audio = new Intent(this, ShareAudioActivity.class);
                        startActivity(intent_audio);
                        return true;
                    } else {
                        alertDialog.show();
                    }
                }
            }
            if (id == R.id.menu_item_share_dailyMsg) {
                if (!gota_extramgs.exists()) {
                    showNotFileExists();
                } else {
                    if (checkAndRequestPermissions()) {
                        Intent intent_sametime = new Intent(this, ShareDailyMessageActivity.class);
                        startActivity(intent_sametime);
                        return true;
                    } else {
                        alertDialog.show();
                    }
                }
            }
            if (id == R.id.settings) {
                Intent intent_settings = new Intent(this, QuickPrefsActivity.class);
                startActivity(intent_settings);
                return true;
            }
            if (id == R.id.listGotas) {

                Intent intent_listGotas = new Intent(this, ListFileActivity.class);
                startActivity(intent_listGotas);
                // The toast is shown after the list activity starts, so it appears over the list.
                Toast toastList = Toast.makeText(getBaseContext(), "Role a página para escolher e clique para ouvir uma das gotas",
                        Toast.LENGTH_LONG);
                toastList.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                toastList.show();
                return true;
            } else if (id == R.id.register) {
                Intent intent_settings = new Intent(this, RegisterActivity.class);
                startActivity(intent_settings);
                return true;
            }

            // Shows a size picker whose item array depends on the current saved index, with 2 as
            // the default here. The index picked goes straight to changeFontsSizes, so item i of
            // each array becomes size 18, 22, 26 or 30 for i from 0 to 3.
            if (id == R.id.fontSize) {

                // Criando dos objetos do SharedPreferences
                SharedPreferences sharePref = getSharedPreferences("user", Context.MODE_PRIVATE);
                int sizeOfActiveFont = sharePref.getInt("fontSize", 2);

                switch (sizeOfActiveFont) {
                    case 0:
                        AlertDialog.Builder builder0 = new AlertDialog.Builder(this);
                        builder0.setTitle(R.string.pick_size)

                                .setItems(R.array.colors_array0, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The 'which' argument contains the index position
                                        // of the selected item
                                        choice = which;
                                        Log.d("size", "which:" + which);
                                        changeFontsSizes(which);
                                    }
                                });

                        // 3. Get the AlertDialog from create()
                        builder0.create();
                        // show builds and shows its own dialog; the dialog returned by create
                        // above is not used.
                        builder0.show();
                        break;
                    case 1:

                        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                        builder1.setTitle(R.string.pick_size)

                                .setItems(R.array.colors_array1, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The 'which' argument contains the index position
                                        // of the selected item
                                        choice = which;
                                        Log.d("size", "which:" + which);
                                        changeFontsSizes(which);
                                    }
                                });

                        // 3. Get the AlertDialog from create()
                        builder1.create();
                        builder1.show();
                        break;
                    case 2:
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                        builder2.setTitle(R.string.pick_size)

                                .setItems(R.array.colors_array2, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The 'which' argument contains the index position
                                        // of the selected item
                                        choice = which;
                                        Log.d("size", "which:" + which);
                                        changeFontsSizes(which);
                                    }
                                });

                        // 3. Get the AlertDialog from create()
                        builder2.create();
                        builder2.show();
                        break;
                    case 3:
                        AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
                        builder3.setTitle(R.string.pick_size)

                                .setItems(R.array.colors_array3, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The 'which' argument contains the index position
                                        // of the selected item
                                        choice = which;
                                        Log.d("size", "which:" + which);
                                        changeFontsSizes(which);
                                    }
                                });

                        // 3. Get the AlertDialog from create()
                        builder3.create();
                        builder3.show();
                        break;
                    default:
                        AlertDialog.Builder builder4 = new AlertDialog.Builder(this);
                        builder4.setTitle(R.string.pick_size)

                                .setItems(R.array.colors_array, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The 'which' argument contains the index position
                                        // of the selected item
                                        choice = which;
                                        Log.d("size", "which:" + which);
                                        changeFontsSizes(which);
                                    }
                                });

                        // 3. Get the AlertDialog from create()
                        builder4.create();
                        builder4.show();

                }
            }

            // Reached by ids not handled above, and by share items whose file or permission is
            // missing; those have already shown their toast or dialog.
            return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Background Async Task to download file
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        /**
         * Downloads the given files one after another into the IxteLor folder. current indexes the
         * file in progress and counts the files finished, and fpath holds that file's name for the
         * progress and error messages.
         */
        int current = 0;
        String fpath;
        String[] paths;
        int qtdFiles = 0;

        /**
         * The paths given here supply the file names and addresses, while the loop bound in
         * doInBackground comes from the execute arguments.
         */
        public DownloadFileFromURL(String[] paths) {
            super();

            this.paths = paths;

            for (int i = 0; i < paths.length; i++) {
                System.out.println((i+1)+":  "+paths[i]);
            }
        }

        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            // Replaces the shared pDialog with a horizontal, non-cancelable progress dialog; the
            // user can only wait until the loop finishes or fails.
            super.onPreExecute();
            System.out.println("Iniciando o Download");
            pDialog = new ProgressDialog(MainActivity.this);
            pDialog.setMessage("Baixando Arquivos... \nPor favor, aguarde...");
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            // The loop stops at the first failure: it closes the streams, deletes the partial
            // file, shows a toast naming the failed file and returns. Files finished before the
            // failure stay on disk. Since the method returns normally, onPostExecute still runs
            // and restarts the activity.
            int rows = f_url.length;
            while(current < rows){
                InputStream input = null;
                OutputStream output = null;
                try {

                    System.out.println("Current:  "+current+"\t\tRows: "+rows);
                    // The file name is the last path segment, so the local copy keeps the server's
                    // name and matches the names that auto_fills and the buttons look for.
                    fpath = getFileName(paths[current]);

                    // Instancing URL, InpuStream, OutputStream and local file path
                    URL url = new URL(paths[current]);
                    System.out.println("Baixando...");
                    // This first connection only supplies the content length; the data itself is
                    // read through a second request made by openStream below.
                    URLConnection conection = url.openConnection();
                    conection.connect();

                    // The length is -1 when the server does not report it, and the progress
                    // formula below then publishes 0.
                    int lenghtOfFile = conection.getContentLength();

                    // Reads through an 8192-byte buffer, while the copy loop moves 1024 bytes at a
                    // time.
                    input = new BufferedInputStream(url.openStream(), 8192);
                    // verifica se diretório existe. Se não existir será criado.
                    File folder = new File("/sdcard/IxteLor/");
                    boolean success = true;
                    if (!folder.exists()) {
                        // mkdir creates only the last folder level; if it fails, the failure is
                        // just logged and the FileOutputStream below throws, which leads into the
                        // catch.
                        success = folder.mkdir();
                    }
                    if (success) {
                        Log.d("create", "creating folder");
                    } else {
                        Log.d("create", "fail on create folder");
                    }
                    output = new FileOutputStream("/sdcard/IxteLor/" + fpath);

                    // Data transfer
                    byte data[] = new byte[1024];
                    // Progress is total*100/length using long arithmetic: 4096 bytes of an
                    // 8192-byte file publish 50.
                    long total = 0;
                    int count;

                    // Reading file bytes and writing in to the local path specified
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // Acquiring progress percentage
                        publishProgress("" + (lenghtOfFile > 0 ? (int) ((total * 100) / lenghtOfFile) : 0));
                        // writing buffer in local file
                        output.write(data, 0, count);
                    }
                    // Closing streams
                    output.flush();
                    output.close();
                    input.close();
                    // current moves forward only after a file is fully written and closed, so the
                    // file that failed is never counted as finished.
                    current++;
                } catch (final Exception e) {
                    Log.e("Error: ", e.getMessage());
                    // fecha os streams e apaga o arquivo incompleto, para que seja baixado de novo
                    try {
                        // Closing the streams first lets the incomplete file be deleted, so a
                        // later attempt starts over.
                        if (output != null) output.close();
                        if (input != null) input.close();
                    } catch (Exception closeError) {
                        Log.e("Error: ", closeError.toString());
                    }
                    // A file is deleted only if its output stream was opened, so a failure before
                    // writing removes nothing.
                    if (output != null) new File("/sdcard/IxteLor/" + fpath).delete();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The toast runs on the UI thread and picks its label by comparing
                            // fpath with today's names; an unknown name leaves the label empty.
                            String typeOfFile = "";
                            if (fpath.equals("gotas_" + dateFormatTraces + ".mp3"))
                                typeOfFile = "Áudio da Gota de Sabedoria";
                            if (fpath.equals("gotas_" + dateFormatTraces + ".ogg"))
                                typeOfFile = "Áudio da Gota de Sabedoria";
                            if (fpath.equals("gotas_" + dateFormatTraces + ".mp3.txt"))
                                typeOfFile = "Título da Gota de Sabedoria";
                            if (fpath.equals("gotas_" + dateFormatTraces + ".mp3.extramsg.txt"))
                                typeOfFile = "Mensagem do dia";
                            Toast errToast = Toast.makeText(getApplicationContext(), "Falha no Download do arquivo:\n"
                                            + typeOfFile + "\n\nTente novamente mais tarde!",
                                    Toast.LENGTH_LONG);
                            errToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                            errToast.show();
                        }
                    });
                    pDialog.dismiss();
                    return null;
                }
                // Equals the number of files finished, which the post-execute log reports.
                qtdFiles = current;
                Log.d("qtdFiles: ", qtdFiles + "");
            }
            return null;
        }
        /**
         * Getting file name from url...
         */
        public String getFileName(String wholePath){
            // Takes the text after the last slash: "a/b/c.txt" gives "c.txt". A string with no
            // slash gives lastIndexOf -1, so start+1 is 0 and the whole string is returned.
            int start = wholePath.lastIndexOf('/');
            int end = wholePath.length();

            String name = wholePath.substring(start+1, end);

            System.out.println("Start:"+start+"\t\tEnd:"+end+"\t\tName:"+name);
            return name;
        }
        /**
         * Updating progress bar
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            // Print to Logcat
            Log.d("ANDRO_ASYNC", progress[0]);
            // Seta no progress bar a porcentagem
            pDialog.setProgress(Integer.parseInt(progress[0]));
            // Runs on the UI thread for each published percentage, and labels the dialog with the
            // kind of file that fpath currently names.
            String typeOfFile = "";
            if (fpath.equals("gotas_" + dateFormatTraces + ".mp3"))
                typeOfFile = "Áudio da Gota (mp3)";
            if (fpath.equals("gotas_" + dateFormatTraces + ".ogg"))
                typeOfFile = "Áudio da Gota (ogg)";
            if (fpath.equals("gotas_" + dateFormatTraces + ".mp3.txt"))
                typeOfFile = "Título da Gota";
            if (fpath.equals("gotas_" + dateFormatTraces + ".mp3.extramsg.txt"))
                typeOfFile = "Mensagem do dia";
            pDialog.setMessage("Baixando: " + typeOfFile);
        }

        /**
         * After completing background task
         * Dismiss the progress dialog and reload the activity
         **/
        @Override
        protected void onPostExecute(String file_url) {
            // Restarts the activity after a success or a failure, so auto_fills and onStart read
            // whatever ended up on disk.
            System.out.println("Download Concluído");
            pDialog.dismiss();
            finish();
            startActivity(getIntent());
            Log.d("qtdFiles - post: ", qtdFiles+"");
        }
    }
    /**
     * Classe interna para verificar a existência das URL's do
     * servidor
     */
    private class CheckFileExistTask extends AsyncTask<String, String, Boolean> {
        /**
         * Checks one server URL per instance; three instances make a round, and each one's result
         * is folded into existsBool in onPostExecute.
         */
        @Override
        protected void onPreExecute() {
            // Only the first check of the instance creates the indeterminate, cancelable dialog
            // that the other two share.
            System.out.println("Iniciando a Checagem de Arquivos ");
            if (countCheck) {
                pDialog = new ProgressDialog(MainActivity.this);
                pDialog.setMessage("Verificando existência de arquivos para download... \nPor favor, aguarde...");
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(true);
                pDialog.show();
                countCheck = false;
            }
        }

        @Override
        protected Boolean doInBackground(final String... params) {
            // Only HTTP 200 counts as available; any other status, a redirect or an exception
            // returns false.
            try {
                // setFollowRedirects is static, so it turns off automatic redirects for every
                // later HttpURLConnection in the process, including the downloads; a redirect then
                // shows up as its 3xx code.
                HttpURLConnection.setFollowRedirects(false);
                URL url = new URL(params[0]);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");

                Log.d("FILES", "url: " + url);

                // The progress message is chosen by matching the URL string against the fields; a
                // URL that matches none publishes nothing.
                if (url.toString().equals(url_download_audio)) {
                    publishProgress("Verificando se o áudio mp3 está disponível para download ... [1/3]");
                }
                if (url.toString().equals(url_download_texto)) {
                    publishProgress("Verificando se o áudio mp3 está disponível para download ... [2/3]");
                }
                if (url.toString().equals(url_download_extramsg)) {
                    publishProgress("Verificando se a mensagem do dia está disponível para download ... [3/3]");
                }

                int responseCode = con.getResponseCode();
                // Only the status code is needed, so the connection is closed without reading the
                // body.
                con.disconnect();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // Arquivo existe e pode fazer download
                    return true;
                } else {
                    // Arquivo não existe ainda
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Runs on the UI thread, so the shared dialog's message can be changed here.
         */
        @Override
        protected void onProgressUpdate(String... message) {
            // a mensagem do diálogo só muda na thread de interface
            pDialog.setMessage(message[0]);
        }

        /**
         * AÇÃO PÓS EXECUÇÃO
         * Após as três checagens, existsBool indica
         * se os arquivos existem para download.
         */
        @Override
        protected void onPostExecute(final Boolean result) {
            // cada checagem devolve o seu resultado; as três da rodada precisam achar o arquivo
            existsBool = (countExistsFile % 3 == 0 || existsBool) && result;
            Log.d("FILES", "onPostExecute: " + existsBool);
            countExistsFile++;
            // The summary runs only when the count is exactly 3, so it happens once per activity
            // instance; a restart creates a new instance whose count starts again at 0.
            if (countExistsFile == 3) {
                Log.d("FILES", "3");
                Log.d("FILES", "existsBool: " + existsBool);
                if (existsBool) {
                    Toast errToast
                            = Toast.makeText(getApplicationContext(),
                            "Ebaaaaaa!\n a Gota já está disponível!!!", Toast.LENGTH_LONG);
                    errToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0);
                    errToast.show();
                    // Called before the check dialog is dismissed below; the download dialog takes
                    // over pDialog only when the user accepts.
                    askForDownloadFiles();
                } else {
                    Toast errToast
                            = Toast.makeText(getApplicationContext(),
                            "='(   Gota Indisponível!\n Tente novamente mais tarde.",
                            Toast.LENGTH_LONG);
                    errToast.setGravity(Gravity.CENTER, 0, 0);
                    errToast.show();
                }
                // ativar o botão refresh do action bar (menu)
                runOnUiThread(new Runnable() {
                    // onPostExecute is already on the UI thread, so runOnUiThread runs this at
                    // once.
                    public void run() {
                        activatyRefreshButton = true;
                    }
                });
                // The shared check dialog is dismissed only after the third result, so it stays up
                // across all three checks.
                pDialog.dismiss();
            }
        }

    }
}
