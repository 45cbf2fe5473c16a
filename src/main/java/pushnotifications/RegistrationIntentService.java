/*
 * Fetches the current Firebase token on an IntentService worker thread and stores it under
 * useregid, and marks flagRegid as 1 when no userid is saved yet. Unlike the refresh listener, it
 * posts nothing to the server itself.
 */
package pushnotifications;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

public class RegistrationIntentService extends IntentService implements TokenSender.TokenListener {

    private static final String[] TOPICS = {"global"};
    private String userId;
    private String regId;
    SharedPreferences prefs;

    /**
     * The name passed to super labels the worker thread on which IntentService runs
     * onHandleIntent.
     */
    public RegistrationIntentService() {
        super("RegIntentService");
    }

    /**
     * Logs the reply and stores it under useregid, replacing the value onHandleIntent wrote.
     */
    @Override
    public void onResponse(String response) {
        Log.d("GCM",response);
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("useregid", response);
        editor.apply();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        PreferenceManager.getDefaultSharedPreferences(this);
        prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        userId = prefs.getString("userid",null);
        regId = prefs.getString("useregid",null);

            String token = FirebaseInstanceId.getInstance().getToken();
            Log.i("RegIntentService", "FCM Registration Token: " + token);

            // The token is stored whether or not a user id exists; the flag below is only set in
            // addition for a new user.
            SharedPreferences.Editor editor = getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();
            editor.putString("useregid", token);

            editor.apply();

            if(userId == null){
                Log.d("GCM","Es usuario nuevo con id_usuario nulo, se crea una nueva bandera");
                SharedPreferences.Editor flagEditor = getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();
                flagEditor.putString("flagRegid", "1");
                flagEditor.apply();
            }
    }


}
