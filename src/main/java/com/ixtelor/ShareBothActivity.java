/*
 * Starts the text-sharing activity and then the audio-sharing activity, and finishes at once, so
 * it only relays the launch and shows no screen.
 */
package com.ixtelor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ShareBothActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent_texto = new Intent(getApplicationContext(), ShareTextActivity.class);
        startActivity(intent_texto);

        Intent intent_audio = new Intent(getApplicationContext(), ShareAudioActivity.class);
        startActivity(intent_audio);

        finish();
    }


}
