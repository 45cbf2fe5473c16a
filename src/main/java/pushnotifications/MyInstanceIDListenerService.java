/*
 * Reacts to Firebase token refreshes by saving the new token under useregid and, for a known user
 * whose token has changed, posting it to the server through TokenSender. onTokenRefresh first
 * loads userid and the previously stored token into fields, then writes the new token, and
 * sendTokenToServer compares the token against those fields. When no user id is saved, it only
 * records flagRegid as 1.
 */
package pushnotifications;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService implements TokenSender.TokenListener {

    private static final String[] TOPICS = {"global"};
    private String regId;
    private String userId;
    SharedPreferences prefs;

    /**
     * Stores the refreshed token and sends it to the server.
     */
    @Override
    public void onTokenRefresh() {

        PreferenceManager.getDefaultSharedPreferences(this);
        prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        // These are read before the new token is saved, so regId still holds the previous token
        // that sendTokenToServer compares against.
        userId = prefs.getString("userid",null);
        regId = prefs.getString("useregid",null);

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Log.d("GCM", "Refreshed token: " + refreshedToken);

        SharedPreferences.Editor editor = getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();
        editor.putString("useregid", refreshedToken);
        editor.apply();

        sendTokenToServer(refreshedToken);
    }

    /**
     * Sends the token to the server when it differs from the stored one,
     * or flags a new user that has no id yet.
     *
     * @param token The new token.
     */
    private void sendTokenToServer(String token) {

        if(userId != null){
            // The token is sent only when it has changed. A stored abc with a refreshed abc sends
            // nothing, while a null stored token always leads to a send.
            if(regId == null || !regId.equals(token)) {
                Log.d("GCM", "Este token será enviado al sv: "+token+" voy con id: "+userId);

                TokenSender tokenSender = new TokenSender(MyInstanceIDListenerService.this);
                tokenSender.listener = MyInstanceIDListenerService.this;
                tokenSender.execute(new String[]{userId,token});
            }
        }else {
            Log.d("GCM","Es usuario nuevo con id_usuario nulo, se crea una nueva bandera");
            SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("flagRegid", "1");
            editor.apply();
        }

    }


    /**
     * Receives the reply only through TokenSender.deliverResult, which calls it when that sender's
     * callbackMode is 1.
     */
    @Override
    public void onResponse(String response) {
        Log.d("GCM",response);
    }
}
