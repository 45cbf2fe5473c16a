/*
 * Entry screen that sends the user onward after up to two server round trips. A button, or a 500
 * ms delayed runnable for a user whose "userid" is stored, sets nextScreen and starts the first
 * InitialDataTask request. onConfigResult stores the server host chosen by the reply code and then
 * acts on nextScreen. For returning users it issues the second request, and onInitialDataResult
 * records whether the user is new and opens the main screen.
 */
package com.lanvano.raiser;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import aplication.AnalyticsApplication;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import helpers.InitialDataTask;

import java.util.Locale;

public class bienvenidaActivity extends AppCompatActivity implements InitialDataTask.InitialDataCallback {

	SharedPreferences prefs;
	private Button loginButton, videoButton;
	private TextView welcomeButton, messageView, privacyView;

	/**
	 * These are the targets for nextScreen; onConfigResult's switch maps each one to a screen, and
	 * maintenance means staying here.
	 */
	private static final int GO_BIENVENIDA_VUELTA = 1, GO_SELECCIONA_CANAL = 2,
			GO_MAIN = 3, GO_VIDEO = 5, GO_MANTENIMIENTO = 4;
	/**
	 * Must be set before each requestServerCheck call, because onConfigResult reads it when the
	 * reply arrives; the default of 0 matches no case.
	 */
	private int nextScreen;
	private String userId;

	// Google Analytics
	private Tracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bienvenida);

		prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		userId = prefs.getString("userid", null);
		// The registration service is started every time this screen is created.
		startService(new Intent(this, pushnotifications.RegistrationIntentService.class));
		welcomeButton = (Button) findViewById(R.id.btn_bienvenida_act);
		loginButton = (Button) findViewById(R.id.button5);
		videoButton = (Button) findViewById(R.id.btn_video);
		privacyView = (TextView) findViewById(R.id.privacy);
		messageView = (TextView) findViewById(R.id.textView10);
		loginButton.setVisibility(View.GONE);

		// The two policy strings are joined as HTML so that the white first part is followed by a
		// yellow second part.
		String strPolPriv = "<font color=#FFFFFF>"
				+ getString(R.string.b_pol_priv1) + "</font>"
				+ " <font color=#FFFF00>" + getString(R.string.b_pol_priv2)
				+ "</font>";
		privacyView.setText(Html.fromHtml(strPolPriv));

		if (userId != null) {
			loginButton.setVisibility(View.INVISIBLE);
			welcomeButton.setVisibility(View.INVISIBLE);
			videoButton.setVisibility(View.INVISIBLE);
			nextScreen = GO_MAIN;
			messageView.setText(getString(R.string.text_bienvenida_vuelta));
		} else {
			Log.d("bienvenida", "No pase");
		}

		// Google analytics tracker
		tracker = ((AnalyticsApplication) getApplication()).getTracker();

		privacyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPrivacyPolicy();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// This is re-read on every resume, so an id stored after onCreate still triggers the
		// automatic path.
		userId = prefs.getString("userid", null);
		if (userId != null) {
			loginButton.setVisibility(View.INVISIBLE);
			welcomeButton.setVisibility(View.INVISIBLE);
			messageView.setText(getString(R.string.text_bienvenida_vuelta));
			// After the delay, delayedStart runs on the main thread and sets GO_MAIN itself.
			new Handler().postDelayed(delayedStart, 500);
		} else {
			Log.d("bienvenida", "No pase");
		}

		// Set the screen name.
		tracker.setScreenName("Image~bienvenida");
		// Send a screen view.
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nextScreen = GO_SELECCIONA_CANAL;
				requestServerCheck();
			}
		});

		welcomeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		videoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nextScreen = GO_VIDEO;
				requestServerCheck();
			}
		});
	}

	final Runnable delayedStart = new Runnable() {
		@Override
		public void run() {
			nextScreen = GO_MAIN;
			requestServerCheck();
		}
	};

	private void requestUserCheck() {
		InitialDataTask task = new InitialDataTask(this);
		task.listener = this;
		// Request type "2" with the user id; it is issued only after the config reply when the
		// target is GO_MAIN.
		task.execute("2", userId);
	}

	private void requestServerCheck() {
		InitialDataTask task = new InitialDataTask(this);
		task.listener = this;
		// Request type "1"; userId may be null here for a user who has not logged in.
		task.execute("1", userId);
	}

	private void showMaintenanceDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(getString(R.string.titulo_mantenimiento));
		dialogBuilder.setMessage(getString(R.string.desc_mantenimiento));
		dialogBuilder.setCancelable(false);

		dialogBuilder.setPositiveButton(getString(R.string.ad_entiendo),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		dialogBuilder.create();
		dialogBuilder.show();
	}

	private void openPrivacyPolicy() {
		String url;
		// Spanish locales get the Spanish policy page and all others get the English one; a device
		// with no app to view it shows a toast instead of crashing.
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("es"))
			url = "http://www.app-site.example/es_privacy.html";
		else
			url = "http://www.app-site.example/en_privacy.html";
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		} catch (ActivityNotFoundException activityException) {
			Toast.makeText(this, getString(R.string.e_Pool_484), Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public void onInitialDataResult(String result) {
		if (result != null) {
			Log.d("BinevenidaAct", result);
			// "300" marks the user as not new and "200" as new in "nuevousuario". Any reply other
			// than "0", including other codes, opens the main screen and closes this one, while
			// "0" leaves the user here.
			if (result.equalsIgnoreCase("300"))
				prefs.edit().putString("nuevousuario", "0").apply();
			else if(result.equalsIgnoreCase("200"))
				prefs.edit().putString("nuevousuario", "1").apply();
			if (!result.equalsIgnoreCase("0")) {
				startActivity(new Intent(this, MainActivity.class));
				finish();
			}
		}
	}

	@Override
	public void onConfigResult(String result) {
		if (result != null) {
			// "200" and "300" each store a different server host in "sv_host". "401" selects
			// maintenance and shows its dialog, and because nextScreen is then GO_MANTENIMIENTO,
			// the switch below does nothing. Any other code shows an error toast but still routes
			// by nextScreen.
			if (result.equalsIgnoreCase("200"))
				prefs.edit().putString("sv_host", "https://backend.example/app/").apply();
			else if (result.equalsIgnoreCase("300"))
				prefs.edit().putString("sv_host", "http://192.168.43.81/app/").apply();
			else if (result.equalsIgnoreCase("401")) {
				nextScreen = GO_MANTENIMIENTO;
				showMaintenanceDialog();
			} else
				Toast.makeText(this,
						getString(R.string.error_google) + result,
						Toast.LENGTH_LONG).show();
			Intent intent;
			switch (nextScreen) {
			case GO_SELECCIONA_CANAL:
				intent = new Intent(this, Selecciona_canal.class);
				startActivity(intent);
				finish();
				break;
			case GO_VIDEO:
				intent = new Intent(this, LoginByYoutubeVideo.class);
				startActivity(intent);
				finish();
				break;
			case GO_BIENVENIDA_VUELTA:
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case GO_MANTENIMIENTO:
				break;
			// Returning users get a second check here, and the main screen is opened from
			// onInitialDataResult rather than at this point.
			case GO_MAIN:
				requestUserCheck();
				break;
			}
		} else {
			Toast.makeText(this, getString(R.string.error_google),
					Toast.LENGTH_LONG).show();
		}
	}
}
