/*
 * Builds the settings preference list from activity_preferences, labels the theme entry with the
 * stored Theme and opens a dialog to change it. Choosing OK applies night mode app-wide, writes
 * Theme to LoginStore and starts RegisterActivity. The storage and password entries call into
 * MainActivity's Settings instance, which replaces this list in mainView. The change listener is
 * attached in onResume and detached in onPause, so it is held only while the fragment is resumed.
 */
package Modules.Settings;

import Utils.Utils_2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import com.application.serviciiclient.MainActivity;
import com.application.serviciiclient.R;
import com.application.serviciiclient.RegisterActivity;

/**
 * Preference list for settings. It shows and saves the Theme value in LoginStore, and opens
 * subviews through the activity's settings.
 */
public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener
{

    /**
     * Same name as Settings.PREFS_NAME, so theme and user guid come from one store.
     */
    public static final String PREFS_NAME = "LoginStore";

    MainActivity activity;
    SharedPreferences settings;
    Utils_2 utils;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.activity_preferences);

        utils = new Utils_2();

        // The hosting activity must be a MainActivity; the click handlers below rely on its
        // settings.
        activity = (MainActivity) getActivity();
        settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // findPreference returns null for a key missing from activity_preferences, and setting the
        // listeners below would then throw NullPointerException, so these keys must match the XML.
        Preference utilizareDatePreference = findPreference("utilizareDatePreference");
        Preference temaAplicatiePreference = findPreference("temaAplicatiePreference");
        Preference schimbareParolaPreference = findPreference("schimbareParolaPreference");

        // A missing Theme counts as "Luminoasa"; any other stored value leaves the summary as the
        // XML defines it.
        String theme = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("Theme", "Luminoasa");
        if(theme.equals("Luminoasa")){
            temaAplicatiePreference.setSummary("Tema " + theme);
        }
        if(theme.equals("Intunecata")){
            temaAplicatiePreference.setSummary("Tema " + theme);
        }

        temaAplicatiePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                alertDialog.setTitle("Alege tema");

                LayoutInflater inflater = activity.getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_choose_theme, null);
                alertDialog.setView(dialogView);

                RadioButton rbtnLuminoasa = dialogView.findViewById(R.id.rbtnLuminoasa);
                RadioButton rbtnIntunecata = dialogView.findViewById(R.id.rbtnIntunecata);

                // Read again on each click, so the dialog reflects a theme saved since onCreate.
                String theme = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("Theme", "Luminoasa");
                if(theme.equals("Luminoasa")){
                    rbtnLuminoasa.setChecked(true);
                    rbtnIntunecata.setChecked(false);
                }
                if(theme.equals("Intunecata")){
                    rbtnIntunecata.setChecked(true);
                    rbtnLuminoasa.setChecked(false);
                }

                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "ANULATI", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        alertDialog.dismiss();
                    }
                });

                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Starts as "Luminoasa", so if neither button is checked the light value
                        // is saved while night mode is left as it was.
                        String theme = "Luminoasa";
                        if(rbtnLuminoasa.isChecked()){
                            // setDefaultNightMode affects all AppCompat activities, not only this
                            // screen.
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                        }
                        if(rbtnIntunecata.isChecked()){
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                            theme = "Intunecata";
                        }

                        SharedPreferences.Editor editor = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
                        editor.putString("Theme", theme);
                        // commit writes synchronously, so the new value is stored before the next
                        // activity is started.
                        editor.commit();

                        Toast.makeText(getActivity(), "Tema a fost schimbata cu sucess!", Toast.LENGTH_LONG).show();

                        // RegisterActivity is started after saving; the current activity is not
                        // finished here.
                        Intent intent = new Intent(getActivity(), RegisterActivity.class);
                        getActivity().startActivity(intent);

                        alertDialog.dismiss();
                    }
                });

                alertDialog.show();

                // Returning true marks the click as handled.
                return true;
            }
        });

        utilizareDatePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // activity.settings must already exist; the call swaps mainView to the storage
                // view, removing this list.
                activity.settings.LoadUtilizareDateView();
                return true;
            }
        });

        schimbareParolaPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                activity.settings.LoadSchimbareParolaView();
                return true;
            }
        });

    }

    /**
     * Empty body, so no preference change triggers anything even while registered.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,String key)
    {
    }
    @Override
    public void onResume()
    {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }
    @Override
    public void onPause()
    {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

}
