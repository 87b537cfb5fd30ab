/*
 * Startup screen that requests app data and then opens HomeScreenActivity with a
 * network_error_type extra describing how the data was obtained. Success sends "interneton". On
 * failure it falls back to the parades and weather that JsonParser saved earlier. Without saved
 * parades, an API failure or a no-internet error closes the app with a toast, and any other error
 * opens the home screen marked "nointernet".
 */
package com.evlemex.parades;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evlemex.parades.Database.ParadeData;
import com.evlemex.parades.Interfaces.OnNetworkFailure;
import com.evlemex.parades.Interfaces.OnWeatherDataReceived;
import com.evlemex.parades.ParsedData.Parades;
import com.evlemex.parades.utils.GAnalytics;
import com.evlemex.parades.utils.Network;
import com.evlemex.parades.utils.SharedPrefs;
import com.evlemex.parades.utils.UIUtils;

import java.util.Collections;
import java.util.Vector;

public class SplashScreen extends AppCompatActivity implements OnWeatherDataReceived, OnNetworkFailure {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The splash-screen library needs this call before super.onCreate and setContentView.
        androidx.core.splashscreen.SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        startHomeScreen();
    }
    
    private void startHomeScreen() {

        // Passes this activity as the listener. It implements both callback interfaces below.
        Network.getInstance(SplashScreen.this).getAppData(this);

    }
    
    @Override
    protected void onResume() {
        super.onResume();
        GAnalytics.getInstance(SplashScreen.this).sendScreenLog(SplashScreen.this,
                "Application Launch");
    }

    
    @Override
    public void onDataRecievedCompete() {

        Intent i = new Intent(SplashScreen.this, HomeScreenActivity.class);
        i.putExtra("network_error_type", "interneton");
        startActivity(i);
        // Finishing removes the splash from the back stack, so pressing back on the home screen
        // does not return here.
        finish();  
    }

    @Override
    public void onAPIFailure(Network.NetworkResponseType errorType) {

        SharedPrefs.AppPrefs prefs = new SharedPrefs.AppPrefs(SplashScreen.this);

        // Offline use needs a completed parade download. The weather copy is optional and is
        // reparsed only if one was saved.
        if(prefs.getOfflineParadeDataSavedFlag()){
            Vector<Parades> parades = ParadeData.retrieveFromDatabase(SplashScreen.this);
            // Sorting here matches the order parseParadesData uses before storing, so the home
            // screen sees the same order online and offline.
            Collections.sort(parades);
            HomeScreenActivity.parades = parades;

            if(prefs.getOfflineWeatherDataSavedFlag()){
                JsonParser parser = new JsonParser(SplashScreen.this);
                // Reparsing refills the shared Weather singleton and stores the same response
                // again.
                parser.parseWeatherData(prefs.getWeather());
            }

            Intent i = new Intent(SplashScreen.this, HomeScreenActivity.class);
            if(errorType== Network.NetworkResponseType.APIFAILURE)
                i.putExtra("network_error_type", "apifailure");
            else
                i.putExtra("network_error_type", "nointernet");

            startActivity(i);
            finish();
        }
        else {
            // Show Toast
            if(errorType== Network.NetworkResponseType.APIFAILURE) {
                UIUtils.showToast(this, "Something went wrong please try again!");
                finish();
                return;
            }
            // An API failure has already returned above, so any error type other than no-internet
            // reaches the else branch and opens the home screen marked "nointernet".
            if(errorType==Network.NetworkResponseType.NOINTERNET){
                UIUtils.showToast(this, getResources().getString(R.string.network_error_message));
                finish();
            }
            else{
                Intent i = new Intent(SplashScreen.this, HomeScreenActivity.class);
                if(errorType== Network.NetworkResponseType.APIFAILURE)
                    i.putExtra("network_error_type", "apifailure");
                else
                    i.putExtra("network_error_type", "nointernet");
                startActivity(i);
                finish();
            }
        }

    }
}
