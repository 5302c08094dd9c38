package com.ixtelor;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen for the default SharedPreferences keys that MainActivity.onStart reads:
 * perform_save and save_interval.
 */
public class QuickPrefsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
