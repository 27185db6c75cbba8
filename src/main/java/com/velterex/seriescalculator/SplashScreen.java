/*
 * Decides, from the user's ad consent, whether to start MainActivity. When a network is present,
 * onCreate asks ConsentInformation for the stored status: PERSONALIZED or NON_PERSONALIZED sets
 * the static PERSONALIZED flag and proceeds, UNKNOWN loads and shows the consent form, and a
 * failed update opens the error dialog. Without a network the error dialog opens at once. Every
 * path that continues ends in maininitialized, which posts a delayed start of MainActivity on the
 * shared handler; onDestroy clears that handler so a pending start never outlives the splash.
 */
package com.velterex.seriescalculator;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

public class SplashScreen extends AppCompatActivity {
    private ConsentForm consentForm;
    /**
     * Static, so it keeps its value after this activity finishes; it stays false until a
     * PERSONALIZED status arrives.
     */
    public static boolean PERSONALIZED;
    /**
     * Built with no Looper argument, so it posts to the looper of the thread that creates the
     * activity.
     */
    private final Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the presence of an active network is checked, not whether the consent server can be
        // reached.
        if(isNetworkConnected()){
            ConsentInformation consentInformation = ConsentInformation.getInstance(getApplicationContext());
            String[] publisherIds = {getResources().getString(R.string.publisherid)};
            consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
                @Override
                public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                    // User's consent status successfully updated.
                    if(consentStatus == ConsentStatus.UNKNOWN){
                        displayConsentForm();
                    }else if(consentStatus == ConsentStatus.PERSONALIZED){PERSONALIZED = true;
                        maininitialized();
                    }else if(consentStatus == ConsentStatus.NON_PERSONALIZED){PERSONALIZED = false;
                        maininitialized();
                    }
                }

                @Override
                public void onFailedToUpdateConsentInfo(String errorDescription) {
                    errorDialog(errorDescription);
                }
            });
        }else {
            errorDialog("This app need internet connection to debug geography European Economic Area (EEA) for permission to display ads" +
                    " from our affiliate partner. Or you can use the offline version, where ads could be suddenly appear when you go back online without request consent.");
        }
    }

    private void displayConsentForm(){
        ConsentFormListener listener = new ConsentFormListener() {
            // consentForm is assigned before load() is called, so the field is already set when
            // this callback runs.
            @Override
            public void onConsentFormLoaded() {
                // Consent form loaded successfully.
                consentForm.show();
            }

            @Override
            public void onConsentFormOpened() {
                // Consent form was displayed.
            }

            @Override
            public void onConsentFormClosed(
                    ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                // Consent form was closed.
                Toast.makeText(getApplicationContext(),"Consent Status : " + consentStatus,Toast.LENGTH_LONG).show();
                // A status other than these two keeps the previous flag value, and the app starts
                // either way.
                if(consentStatus == ConsentStatus.PERSONALIZED){PERSONALIZED = true;
                }else if(consentStatus == ConsentStatus.NON_PERSONALIZED){PERSONALIZED = false;
                }
                maininitialized();
            }

            @Override
            public void onConsentFormError(String errorDescription) {
                // Consent form error.
                if(isNetworkConnected()){
                    // A form error blocks the app only while online with the request location in
                    // the EEA or unknown; otherwise the app starts without an answer.
                    if(ConsentInformation.getInstance(getApplicationContext()).isRequestLocationInEeaOrUnknown()){
                        errorDialog(errorDescription);
                    }else {
                        maininitialized();
                    }
                }else {maininitialized();}
            }
        };
        // Both ad options are offered; the URL passed here is null when the resource string is
        // malformed.
        consentForm = new ConsentForm.Builder(this,getAppsPrivacyPolicy())
                .withListener(listener)
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        consentForm.load();
    }

    private void errorDialog(String errorDescription){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog dialog = builder.create();
        dialog.setTitle("EEA Initialization Error");
        // Not cancelable, so the back key cannot dismiss it and the user must pick one of the two
        // buttons.
        dialog.setCancelable(false);

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.notification,null);
        TextView notetext = view.findViewById(R.id.note_text);
        notetext.setText(errorDescription);
        dialog.setView(view);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK ends the whole process rather than just this activity.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Go offline", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Going offline starts the app with PERSONALIZED left at its current value.
                maininitialized();
            }
        });
        dialog.show();
    }

    private URL getAppsPrivacyPolicy(){
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(getResources().getString(R.string.privacyurl));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // Handle privacy policy URL exception.
        }
        return privacyUrl;
    }

    // Check Network availability
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // Any non-null active NetworkInfo counts as connected, whatever its reported state.
        return ni != null;
    }

    private void maininitialized(){
        // The 500 ms delay is why onDestroy must remove the callback; otherwise MainActivity would
        // start after the splash is gone.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent start = new Intent(SplashScreen.this,MainActivity.class);
                startActivity(start);
                finish();
            }
        },500);
    }

    @Override
    protected void onDestroy() {
        // Leaving or recreating the splash during the delay cancels the pending start.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
