/*
 * On first launch, marks the app as run in the default shared preferences and stores a random
 * UUID; on every launch it then opens MainActivity and closes itself. onPreExecute fetches
 * preferences on the UI thread, doInBackground does any first-run write, and onPostExecute
 * navigates once that work ends.
 */
package id.mimelio.sshtunnelmaker.ui.splash;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import id.mimelio.sshtunnelmaker.MainActivity;

import java.util.UUID;

public class SplashActivity extends AppCompatActivity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new LoadData().execute();
    }
    private class LoadData extends AsyncTask<Void, Integer, Void> {
        SharedPreferences sharedPreferences;
        @Override protected void onPreExecute() {
            sharedPreferences=PreferenceManager.getDefaultSharedPreferences(SplashActivity.this);
        }
        @Override protected Void doInBackground(Void... voids) {
            // A missing key defaults to true, so the UUID is generated only once; later launches
            // skip this block.
            if(sharedPreferences.getBoolean("app_first_run",true)){
                SharedPreferences.Editor editor=sharedPreferences.edit();
                editor.putBoolean("app_first_run",false);
                editor.putString("app_uuid",UUID.randomUUID().toString());
                editor.apply();
            }
            return null;
        }
        @Override protected void onPostExecute(Void aVoid) {
            Intent mainActivity=new Intent(SplashActivity.this,MainActivity.class);
            startActivity(mainActivity);
            // Finishing removes the splash from the back stack, so Back from MainActivity does not
            // return here.
            finish();
        }
    }
}
