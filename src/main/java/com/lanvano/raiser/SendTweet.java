/*
 * Posts a tweet whose text arrives in the Intent extra "tweettext". onCreate registers this
 * activity with the shared Notifier, initializes the Twitter SDK with consumer credentials from
 * string resources, and then starts sharing. If a session is already active, the SDK composer
 * opens at once; otherwise the TwitterAuthClient login flow runs and opens the composer on
 * success, with its result routed through onActivityResult. The outcome of posting comes back
 * through update, which returns RESULT_OK with a status link and finishes for any value other than
 * "-1".
 */
package com.lanvano.raiser;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import helpers.Notifier;

import java.util.Observable;
import java.util.Observer;

public class SendTweet extends AppCompatActivity implements Observer {
    /**
     * Static so that onActivityResult can hand the login result to the client whose authorize call
     * is pending; it stays null until login runs.
     */
    private static TwitterAuthClient authClient; // Autentificador necesario para Twitter
    TextView statusView;                   // Mensaje de confirmación
    /**
     * Null when the Intent has no extras; it is passed unchanged to the composer.
     */
    String tweetText;                      // Texto para el twit

    /**
     * Al activarse la actividad, se configura Twitter
     *
     * @param savedInstanceState Información recibida de salvado de app
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sharig_twitter);             // Preparo la vista
        statusView = (TextView) this.findViewById(R.id.sharingTwitterText);

        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            tweetText = b.getString("tweettext");            // Texto a twittear del Intent
        }

		// Registering before sharing starts lets a notification sent while the composer is open
		// reach update; onDestroy removes the registration.
		Notifier.getInstance().addObserver(this);
        // The SDK has to be initialized before startSharing asks TwitterCore for the session
        // manager, so these two calls must stay in this order.
        initTwitter();                                       // Inicializo Twitter
        startSharing();                                      // Comparto
    }

    /**
     * Configuración del servicio a Twitter
     */
    private void initTwitter() {

        Log.d("Twitter","Inicialicé");
        Twitter.initialize(
                new TwitterConfig.Builder(this)
                        .logger(new DefaultLogger(Log.DEBUG))
                        .twitterAuthConfig(new TwitterAuthConfig(
                                getString(R.string.tCONSUMER_KEY),
                                getString(R.string.tCONSUMER_SECRET)))
                        .debug(true)
                        .build()
        );
    }

    /**
     * Una vez logrado el inicio de sesión en Twitter, lanzo el compositor de tweets
     *
     * @param session Sesión de twitter, aunque no la uso
     */
    private void openComposer(TwitterSession session) {
        // The session parameter is ignored; the composer uses whatever session the session manager
        // currently reports as active.
        TwitterSession activeSession = TwitterCore.getInstance().getSessionManager().getActiveSession();

        try {
            Intent intent = new ComposerActivity.Builder(this)
                    .session(activeSession)
                    .text(tweetText)
                    .hashtags(new String[] {"#Raiser"})
                    .createIntent();
            startActivity(intent);
        } catch (ExceptionInInitializerError e){
            Toast.makeText(getApplication(), "Error T-015: " +
                    getString(R.string.twitter_e),Toast.LENGTH_LONG).show();
        }
    }

    private void startSharing() {
        // The text is set before the session check, so it shows on both the direct path and the
        // login path.
        statusView.setText(R.string.sharingTwitterEnd);                 // Mostramos mensaje de confirmación

        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();

        // A null session means nobody is logged in; the composer then opens only from the login
        // success callback.
        if (session != null) {
            openComposer(session);
        } else {
            Log.d("TwitterComposer", "se necesita autentificar a usuario");
            login();
        }
    }


    private void login() {
        // Each login replaces the static client, so onActivityResult forwards to the one that
        // started this authorization.
        authClient = new TwitterAuthClient();
        authClient.authorize(this, new Callback<TwitterSession>() {

            @Override
            public void success(Result<TwitterSession> result) {
                Toast.makeText(getApplication(), "Login successful.", Toast.LENGTH_SHORT).show();
                openComposer(result.data);                 // Si está autentificado lanzo lanzador
            }

            @Override
            public void failure(TwitterException e) {
                Toast.makeText(getApplication(), "Failed to authenticate by Twitter"+e, Toast.LENGTH_SHORT).show();
                // On failure the caller is given RESULT_CANCELED, but the activity does not finish
                // itself.
                setResult(RESULT_CANCELED, new Intent());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("Compartir", "onActvity("+requestCode+","+resultCode+","+data+")");
        // The client is null when login never ran, for example when a session already existed, so
        // there is no authorization to forward.
        if (authClient != null) {
            authClient.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    protected void onDestroy() {
        // The Notifier is a singleton: a finished share must stop hearing later tweets.
        Notifier.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED, new Intent());
    }

    @Override
    public void update(Observable notifier, Object data) {

		// "-1" marks a failed post and leaves the activity open with a cancelled result; any other
		// value is appended to a status link, e.g. data "12345" gives a link ending in
		// "/status/12345".
		if (!data.equals("-1")) {
			Log.d("TweetComposer","Lo envié de vuelta");
			setResult(RESULT_OK, new Intent().putExtra("status_id","http://twitter.com/mytweet/status/"+data));
			// The result is set before finish so that the calling activity receives it.
			SendTweet.this.finish();
		} else {
			setResult(RESULT_CANCELED, new Intent());
		}
    }




}
