/*
 * Posts one registration form in the background and records the outcome when it returns. The
 * constructor copies the name and phone out of the two EditTexts. doInBackground URL-encodes the
 * four values into a form body, POSTs it and reduces the outcome to whether the status was 200.
 * onPostExecute then runs on the UI thread, sets "register" to 1 on success, and shows a toast
 * either way.
 */
package com.ixtelor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends the user's name, phone, sex and instance token as a form to register.php. On HTTP 200
 * "register" becomes 1; otherwise it stays as RegisterActivity left it (2), so MainActivity
 * opens the registration again.
 */
public class SenderToken extends AsyncTask<Void, Void, Boolean> {

    Context context;
    String urlAddress;
    String sendSex;
    String token;
    SharedPreferences sharedPref;
    String nome;
    String telefone;

    /**
     * The text is read here, on the thread that creates the task, so doInBackground never touches
     * views and later edits to the fields do not change what is sent.
     */
    public SenderToken(Context context, String urlAddress, String sendSex, String token,
                       SharedPreferences sharedPref, EditText nameTxt, EditText phoneNumberTxt) {
        this.context = context;
        this.urlAddress = urlAddress;
        this.sendSex = sendSex;
        this.token = token;
        this.sharedPref = sharedPref;
        this.nome = nameTxt.getText().toString();
        this.telefone = phoneNumberTxt.getText().toString();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // URLEncoder turns spaces into '+', so a name such as "Maria da Silva" is sent as
            // Maria+da+Silva. A null sendSex or token makes encode throw, and the catch below
            // turns that into false.
            String form = "name=" + URLEncoder.encode(nome, "UTF-8")
                    + "&phone=" + URLEncoder.encode(telefone, "UTF-8")
                    + "&sex=" + URLEncoder.encode(sendSex, "UTF-8")
                    + "&token=" + URLEncoder.encode(token, "UTF-8");
            HttpURLConnection con = (HttpURLConnection) new URL(urlAddress).openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = con.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            // Only the status code decides success; the response body is never read.
            int code = con.getResponseCode();
            con.disconnect();
            return code == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            // Concatenating with "" turns a null exception message into the text "null" before it
            // is logged.
            Log.e("SenderToken", "" + e.getMessage());
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (success) {
            // apply() writes the flag asynchronously, so a reader on another thread may briefly
            // still see the old value.
            sharedPref.edit().putInt("register", 1).apply();
            Toast.makeText(context, "Cadastro realizado com sucesso!", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, "Falha no cadastro!\nTente novamente mais tarde.", Toast.LENGTH_LONG).show();
        }
    }
}
