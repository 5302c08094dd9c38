/*
 * Collects a user's name, phone and gender, stores them in the private "user" SharedPreferences,
 * and passes them with the Firebase instance token to SenderToken for sending. onCreate only
 * styles the views and hides the field captions. onStart wires the listeners, restores a saved
 * record when the "register" flag is 1, and switches between the save control and the edit and
 * exit buttons. The save and edit handlers both need at least one non-empty text field, and they
 * write the values to preferences before starting SenderToken. Gender is kept under "genero" as 1
 * or 2, or read back as 0 when unset.
 */
package com.ixtelor;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

public class RegisterActivity extends AppCompatActivity {
    private static final String TAG = "RegisterActivity";

    /**
     * Endpoint handed to each SenderToken started by the save and edit handlers.
     */
    String urlAddress = "http://203.0.113.10/ixtelor/fcm/register.php";
    /**
     * Set only when a radio button is checked at save or edit time and never reset, so with
     * nothing checked the first send passes the empty string and later sends repeat the last value
     * chosen in this instance.
     */
    String sendSex = "";
    EditText nameTxt, phoneNumberTxt;
    TextView nomeTxt, telefoneTxt, genero;
    /**
     * Written by the save and edit handlers; the restore block in onStart declares locals with the
     * same names instead.
     */
    String nome;
    String telefone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //recover shared data
        SharedPreferences sharedPref = this.getSharedPreferences("user", Context.MODE_PRIVATE);


        setContentView(R.layout.registerview);
        //set action bar
        Toolbar actionBar = (Toolbar) findViewById(R.id.action_bar);
        // The toolbar's first child is styled as the title; a missing toolbar or no child at index
        // 0 raises NullPointerException, which is only logged so the screen still opens.
        try {
            TextView titleApp = (TextView) actionBar.getChildAt(0);
            Typeface typeTitleApp = Typeface.createFromAsset(getAssets(), "Exo2-Medium.ttf");
            titleApp.setTypeface(typeTitleApp);
            titleApp.setTextSize(25);
        } catch (NullPointerException ex) {
            Log.d("Exception toolbar", ex.toString());
        }

        Typeface typeface = Typeface.createFromAsset(getAssets(), "Exo2-Medium.ttf");

        nameTxt = (EditText) findViewById(R.id.nameEditTxt);
        nameTxt.setTypeface(typeface);

        phoneNumberTxt = (EditText) findViewById(R.id.phoneNumberEditTxt);
        phoneNumberTxt.setTypeface(typeface);

        nomeTxt = (TextView) findViewById(R.id.nometxt);
        nomeTxt.setTypeface(typeface);

        telefoneTxt = (TextView) findViewById(R.id.telefonetxt);
        telefoneTxt.setTypeface(typeface);

        genero = (TextView) findViewById(R.id.genero);
        genero.setTypeface(typeface);


        //Subtitles
        nomeTxt.setTypeface(nomeTxt.getTypeface(), Typeface.BOLD);
        telefoneTxt.setTypeface(telefoneTxt.getTypeface(), Typeface.BOLD);
        genero.setTypeface(genero.getTypeface(), Typeface.BOLD);


        RadioButton masc = (RadioButton) findViewById(R.id.masculino);
        masc.setTypeface(typeface);
        RadioButton fem = (RadioButton) findViewById(R.id.feminino);
        fem.setTypeface(typeface);


        // hide subtitles
        nomeTxt.setVisibility(View.INVISIBLE);
        telefoneTxt.setVisibility(View.INVISIBLE);
    }

    /**
     * Saves 1 for masculino or 2 for feminino under "genero" as soon as a button becomes checked,
     * independent of the save button; an unchecked event writes nothing.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();
        SharedPreferences sharedPref = this.getSharedPreferences("user", Context.MODE_PRIVATE);

        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.masculino:
                if (checked) {
                    Toast.makeText(getApplicationContext(), "Bem-vindo, cabra macho!", Toast.LENGTH_LONG).show();
                    sharedPref.edit().putInt("genero", 1).apply();
                }
                break;

            case R.id.feminino:
                if (checked) {
                    Toast.makeText(getApplicationContext(), "Bem-vinda, cheirosa toda!", Toast.LENGTH_LONG).show();
                    sharedPref.edit().putInt("genero", 2).apply();
                }
                break;
        }
    }


    /**
     * Runs each time the activity becomes visible, so the listeners are set again and the restore
     * check repeats after returning to this screen.
     */
    @Override
    protected void onStart() {
        super.onStart();

        //recover shared data
        final SharedPreferences sharedPref = this.getSharedPreferences("user", Context.MODE_PRIVATE);


        // local buttons
        final Button exitBtn = (Button) findViewById(R.id.exitBtn);
        // Default state is save shown and edit and exit hidden; the restore block below may swap
        // these.
        exitBtn.setVisibility(View.INVISIBLE);
        final Button editBtn = (Button) findViewById(R.id.editBtn);
        editBtn.setVisibility(View.INVISIBLE);
        final LinearLayout savelBtn = (LinearLayout) findViewById(R.id.saveltBtn);

        final RadioButton masc = (RadioButton) findViewById(R.id.masculino);
        final RadioButton fem = (RadioButton) findViewById(R.id.feminino);


        // onkey listeners
        phoneNumberTxt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Any key event, even a delete, shows the caption; returning false lets the
                // EditText still handle the key.
                telefoneTxt.setVisibility(View.VISIBLE);

                return false;
            }
        });

        phoneNumberTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) { // TextView telefoneTxt igual a visible ou invisible
                // Only on losing focus does the caption follow the content: shown with text,
                // hidden when empty.
                if (!hasFocus) {
                    if (phoneNumberTxt.getText().length() > 0) {
                        telefoneTxt.setVisibility(View.VISIBLE);
                    } else {
                        telefoneTxt.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        nameTxt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                nomeTxt.setVisibility(View.VISIBLE);

                return false;
            }
        });

        nameTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) { // TextView nomeTxt igual a visible ou invisible
                if (!hasFocus) {
                    if (nameTxt.getText().length() > 0) {
                        nomeTxt.setVisibility(View.VISIBLE);

                    } else {
                        nomeTxt.setVisibility(View.INVISIBLE);
                    }

                }
            }
        });


        //Showing register, save and exit button
        if (sharedPref.getInt("register", 0) == 1) {

            // The "" defaults make missing keys restore as empty fields.
            String nome = sharedPref.getString("name", "").toString();
            String telefone = sharedPref.getString("phone", "").toString();
            Integer genero = sharedPref.getInt("genero", 0);


            // show subtitles when register exists
            nameTxt.setText(nome);
            phoneNumberTxt.setText(telefone);
            nomeTxt.setVisibility(View.VISIBLE);
            telefoneTxt.setVisibility(View.VISIBLE);

            // 1 checks masculino, 2 checks feminino, and 0 leaves both unchecked.
            if (genero == 1) masc.setChecked(true);
            else if (genero == 2) fem.setChecked(true);


            // When both restored fields are empty the flag is reset to 0, so the next onStart
            // skips the restore and the save control stays visible.
            if (nameTxt.getText().length() == 0 && phoneNumberTxt.getText().length() == 0) {
                sharedPref.edit().putInt("register", 0).apply();
                Toast toast = Toast.makeText(getApplicationContext(), "Cadastro de usuário vazio!", Toast.LENGTH_LONG);
                // The drawable set on the next line replaces this plain color as the view
                // background.
                toast.getView().setBackgroundColor(Color.parseColor("#15a7eb"));
                toast.getView().setBackgroundResource(R.drawable.shape_toast_blue);
                toast.show();
            } else {
                // A non-empty record offers edit and exit in place of save.
                savelBtn.setVisibility(View.INVISIBLE);
                editBtn.setVisibility(View.VISIBLE);
                exitBtn.setVisibility(View.VISIBLE);
            }
        }

        Button regTokenButton = (Button) findViewById(R.id.saveBtn);
        regTokenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Written before the input check, so the flag becomes 2 even when the toast below
                // rejects the form; onStart here restores only when it reads 1.
                sharedPref.edit().putInt("register", 2).apply();


                // Length is never negative, so this rejects only when both fields are empty; one
                // filled field is enough.
                if (nameTxt.getText().length() <= 0 && phoneNumberTxt.getText().length() <= 0) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Preencha ao menos um dos campos acima!", Toast.LENGTH_LONG);
                    toast.getView().setBackgroundColor(Color.parseColor("#15a7eb"));
                    toast.getView().setBackgroundResource(R.drawable.shape_toast_blue);
                    toast.show();
                } else {

                    // show subtitles after push register button

                    nomeTxt.setVisibility(View.VISIBLE);
                    telefoneTxt.setVisibility(View.VISIBLE);

                    Integer genero = 0;


                    // The two checks are independent and run in order, so if both buttons were
                    // checked feminino would win.
                    if (masc.isChecked()) {
                        sharedPref.edit().putInt("genero", 1).apply();
                        genero = 1;

                        sendSex = "masculino";
                    }
                    if (fem.isChecked()) {
                        sharedPref.edit().putInt("genero", 2).apply();
                        genero = 2;

                        sendSex = "feminino";
                    }

                    // Values go to the fields and to preferences before the send starts, so the
                    // stored copy changes whatever the request result.
                    nome = nameTxt.getText().toString();

                    telefone = phoneNumberTxt.getText().toString();


                    // put nome e telefone on sharedPref
                    sharedPref.edit().putString("name", nome).apply();
                    sharedPref.edit().putString("phone", telefone).apply();

                    //Getting the token
                    final String token = FirebaseInstanceId.getInstance().getToken();
                    SenderToken s = new SenderToken(RegisterActivity.this, urlAddress, sendSex , token, sharedPref, nameTxt, phoneNumberTxt);
                    // execute runs the task asynchronously, so the status logged next is read
                    // while the task may still be pending or running.
                    s.execute();
                    Log.d(TAG, "Status Assynctask: " + s.getStatus());
                    // After a save only exit is offered; edit appears once onStart restores a
                    // non-empty record.
                    savelBtn.setVisibility(View.INVISIBLE);
                    exitBtn.setVisibility(View.VISIBLE);
                    editBtn.setVisibility(View.INVISIBLE);


                }
            }
        });


        Button editButton = (Button) findViewById(R.id.editBtn);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rule as save, but this handler leaves the "register" flag untouched.
                if (nameTxt.getText().length() <= 0 && phoneNumberTxt.getText().length() <= 0) {


                    Toast toast = Toast.makeText(getApplicationContext(), "Preencha ao menos um dos campos acima!", Toast.LENGTH_LONG);
                    toast.getView().setBackgroundColor(Color.parseColor("#15a7eb"));
                    toast.getView().setBackgroundResource(R.drawable.shape_toast_blue);
                    toast.show();
                } else {

                    nome = nameTxt.getText().toString();
                    telefone = phoneNumberTxt.getText().toString();

                    Integer genero = 0;

                    if (masc.isChecked()) {
                        if (sharedPref.getInt("genero", 0) == 2) {
                        }
                        sharedPref.edit().putInt("genero", 1).apply();
                        genero = 1;
                        sendSex = "masculino";
                    }
                    if (fem.isChecked()) {
                        if (sharedPref.getInt("genero", 0) == 1) {
                        }
                        sharedPref.edit().putInt("genero", 2).apply();
                        genero = 2;
                        sendSex = "feminino";
                    }

                    String old_name = sharedPref.getString("name", "");
                    String old_phone = sharedPref.getString("phone", "");


                    // Preferences are overwritten with the edited values before the token is sent.
                    sharedPref.edit().putString("name", nome).apply();
                    sharedPref.edit().putString("phone", telefone).apply();
                    sharedPref.edit().putInt("genero", genero);

                    //Getting the token
                    final String token = FirebaseInstanceId.getInstance().getToken();
                    SenderToken s = new SenderToken(RegisterActivity.this, urlAddress, sendSex, token, sharedPref, nameTxt, phoneNumberTxt);
                    s.execute();
                    Log.d(TAG, "Status Assynctask: " + s.getStatus());
                    // Unlike save, edit stays visible so the record can be changed again.
                    savelBtn.setVisibility(View.INVISIBLE);
                    exitBtn.setVisibility(View.VISIBLE);
                    editBtn.setVisibility(View.VISIBLE);
                }
            }
        });


        Button cancelButton = (Button) findViewById(R.id.exitBtn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes this screen only; nothing is saved here.
                finish();

            }
        });


    }



}
