/*
 * Verifies ownership of a YouTube channel by showing a numeric code kept in preferences. When the
 * user taps verify, it asks the server for either the channel or a given video and checks that the
 * returned description contains the code. A match sends the channel data through AuthTask, and the
 * reply in onRegisterResult decides whether the user goes to the survey or to the main screen. The
 * code in "codigo_v_canal" is shared by onCreate, both description checks and the success path,
 * which removes it so the next visit issues a fresh one.
 */
package com.lanvano.raiser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import aplication.AnalyticsApplication;

import com.squareup.picasso.Picasso;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import helpers.AuthTask;
import helpers.ServerRequestTask;

import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Verifica_canal extends AppCompatActivity implements AuthTask.AuthCallback,
		ServerRequestTask.ResponseCallback {

	private String channelId, channelName, thumbnailUrl, videoId, subscribers;
	private TextView channelNameView, codeView;
	private Button verifyButton, tutorialButton;
	private ImageView profileView;
	/**
	 * This is set only when a new code is generated; the checks compare against savedCode, which
	 * holds either that code or the stored one.
	 */
	private int verificationCode;
	SharedPreferences prefs;
	private String gcmRegId, savedCode;
	private String tutorialUrl = "https://www.youtube.com/watch?v=AheuYn3aICs";
	/**
	 * True when the intent carries "link_video"; it switches verification from the channel
	 * description to that video's description.
	 */
	private boolean fromVideo = false;

	// Google analytics variable
	private Tracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verifica_canal2);
		channelId = getIntent().getExtras().getString("id_canal");
		channelName = getIntent().getExtras().getString("nombre");
		thumbnailUrl = getIntent().getExtras().getString("miniatura");
		subscribers = getIntent().getExtras().getString("subs");
		if (getIntent().hasExtra("link_video")) {
			videoId = getIntent().getExtras().getString("link_video");
			getIntent().getExtras().getString("thumbnail");
			fromVideo = true;
			RelativeLayout linearLayout = findViewById(R.id.linear_video);
			linearLayout.setVisibility(View.VISIBLE);
			TextView tvTitle = findViewById(R.id.textView50);
			TextView tvLink = findViewById(R.id.link_video);
			ImageView imageView = findViewById(R.id.avc_thumbnail);
			tvTitle.setText(getString(R.string.proteger_cuenta_link));
			Picasso.with(this).load("https://img.youtube.com/vi/" + videoId + "/mqdefault.jpg").into(imageView);
			tvLink.setText("https://www.youtube.com/watch?v=" + videoId);
		}
		// Google analytics tracker
		tracker = ((AnalyticsApplication) getApplication()).getTracker();
		prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		gcmRegId = prefs.getString("useregid", null);
		savedCode = prefs.getString("codigo_v_canal", null);
		channelNameView = findViewById(R.id.tv_vc_nombre_canal);
		profileView = findViewById(R.id.iv_vc_perfil);
		codeView = findViewById(R.id.tv_vc_codigo);
		verifyButton = findViewById(R.id.btn_vc_verificar);
		tutorialButton = findViewById(R.id.btn_tutorial_is);
		tutorialButton.setVisibility(View.GONE);
		// A code is generated only when none is stored, and it is kept across launches until a
		// successful match removes it.
		if (savedCode == null) {
			verificationCode = generateCode();
			savedCode = String.valueOf(verificationCode);
			codeView.setText(String.valueOf(verificationCode));
			// commit writes synchronously, so the new code is saved before the screen continues.
			prefs.edit()
					.putString("codigo_v_canal", String.valueOf(verificationCode))
					.commit();
		} else {
			Log.d("Verifica_canal", "El antiguo codigo era: " + savedCode);
			codeView.setText(getString(R.string.vc_codigo) + " " + savedCode);
		}
		channelNameView.setText(channelName);
		Picasso.with(this).load(thumbnailUrl).into(profileView);
		verifyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkChannel();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The screen view is sent on every resume, not just on first creation.
		tracker.setScreenName("Image~verifica_canal");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		tutorialButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("Selecciona canal", "escuche tutorial");
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(tutorialUrl)));
			}
		});

		codeView.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				cm.setText(codeView.getText());
				Toast.makeText(Verifica_canal.this, getString(R.string.general_copiar),
						Toast.LENGTH_SHORT).show();

			}
		});
	}

	/**
	 * Returns a five-digit code from 10000 to 29999, where nextInt(2) picks the leading 1 or 2 and
	 * nextInt(10000) picks the rest; for example, 0 and 4321 give 14321.
	 */
	public int generateCode() {
		Random r = new Random(System.currentTimeMillis());
		return ((1 + r.nextInt(2)) * 10000 + r.nextInt(10000));
	}

	private void checkChannel() {
		// Video mode uses request type "5" with the video id, and the other mode uses "2" with the
		// channel id; the replies come back through this class's ResponseCallback methods.
		if (fromVideo) {
			ServerRequestTask task = new ServerRequestTask(this);
			task.listener = this;
			task.execute("5", videoId);
		} else {
			ServerRequestTask task = new ServerRequestTask(this);
			task.listener = this;
			task.execute("2", channelId);
		}
	}

	@Override
	public void onTokenResult(String result) {
	}

	@Override
	public void onChannelResult(String result) {
	}

	@Override
	public void onRegisterResult(String result) {
		// A null or "0" reply is replaced by the generic error text shown below.
		if (result != null && !result.equalsIgnoreCase("0")) {
			Log.d("Verifica_canal_error", result);
			try {
				JSONObject data = new JSONObject(result);
				JSONArray array = data.getJSONArray("user_answer");
				int len = array.length();
				String userId = null, regId = null, username = null, imgUrl = null, videos = null;
				// Each item overwrites the locals and the stored url and username, so with several
				// items the last one wins and is the one passed to finishLogin.
				for (int i = 0; i < len; i++) {
					JSONObject item = array.getJSONObject(i);
					userId = item.optString("ID_CANAL");
					username = item.optString("NOMBRE_CANAL");
					imgUrl = item.optString("URL_IMAGEN");
					videos = item.optString("VIDEOS");
					regId = item.optString("REG_ID");
					SharedPreferences prefs = getSharedPreferences(
							"MyPrefsFile", MODE_PRIVATE);
					prefs.edit().putString("url", imgUrl)
							.putString("username", username).commit();
					Log.d("YTLogin", "NO se guardo el: " + userId);
				}
				// When parsing fails or the array is empty, the raw reply itself is shown in the
				// toast below.
				if (len > 0) {
					finishLogin(regId, videos, userId);
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Log.e("LoginActivity", "Alerta que no se pudo registrar");
			result = getString(R.string.e_response);
		}
		Toast.makeText(Verifica_canal.this, result,
				Toast.LENGTH_LONG).show();
	}

	@Override
	public void onFirstResult(String response) {
		if (response != null) {
			Log.d("Verifica_canal", response);
			String description = null;
			try {
				JSONObject json = new JSONObject(response);
				JSONArray items = json.getJSONArray("items");
				// optString returns the snippet object as JSON text, and wrapping it in brackets
				// lets it be reparsed as a one-element array to read its description.
				String snippet = items.getJSONObject(0).optString("snippet");
				Log.d("Verifica_canal", snippet);
				snippet = "[" + snippet + "]";
				JSONArray snippets = new JSONArray(snippet);
				description = snippets
							.getJSONObject(0).optString("description");
				Log.d("Verifica_canal", description);
				// This match is exact and case-sensitive, unlike the one in onThirdResult.
				checkDescription(description);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void finishLogin(String regId, String videos, String id) {
		Intent intent;
		// A "VIDEOS" value of "0" stores the id as userid_aux with guia "2" and opens the survey
		// with the id. Any other value stores it as userid, which the welcome screen later reads
		// to treat the user as logged in.
		if (videos.equalsIgnoreCase("0")) {
			SharedPreferences prefs = getSharedPreferences("MyPrefsFile",
					MODE_PRIVATE);
			prefs.edit().putString("userid_aux", id).putString("guia", "2")
					.commit();
			intent = new Intent(Verifica_canal.this, formulario.class);
			intent.putExtra("id_usuario", id);
		} else {
			SharedPreferences prefs = getSharedPreferences("MyPrefsFile",
					MODE_PRIVATE);
			prefs.edit().putString("userid", id).commit();
			intent = new Intent(Verifica_canal.this, MainActivity.class);
		}
		startActivity(intent);
	}

	@Override
	public void onSecondResult(String response) {
	}

	@Override
	public void onBackPressed() {
		// super is not called, so back does not finish this screen; it opens the welcome screen on
		// top of it instead.
		startActivity(new Intent(this, bienvenidaActivity.class));

	}

	private void checkDescription(String data) {
		Log.e("Verifica_canal", "Veré si: " + data + " contiene : " + savedCode);
		if (data.contains(savedCode)) {
			Toast.makeText(Verifica_canal.this, getString(R.string.canal_validado),
					Toast.LENGTH_SHORT).show();
			sendChannelData(channelId, channelName, thumbnailUrl);
			prefs.edit().remove("codigo_v_canal").apply();
		} else {
			Toast.makeText(Verifica_canal.this, getString(R.string.error_descripcion_canal),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void sendChannelData(String cId, String cName, String tUrl) {
		// The device's ANDROID_ID is sent along with the subscriber count taken from the launching
		// intent.
		String androidId = Settings.Secure.getString(Verifica_canal.this
				.getContentResolver(), Settings.Secure.ANDROID_ID);
		AuthTask task = new AuthTask(this);
		task.listener = this;
		task.execute("3", cId, cName, tUrl,
				"acss_token", "refresh_tkn", androidId, subscribers);
	}

	@Override
	public void onThirdResult(String response) {
		
		// Only replies containing a snippet are parsed, and any other reply is ignored without
		// feedback.
		if (response != null && response.contains("nippet")) {
			String description = null;
			try {
				description = new JSONObject(response).getJSONArray("items")
						.getJSONObject(0).getJSONObject("snippet")
						.optString("description");
				// Line breaks become spaces before matching. Pattern.quote makes the code match
				// literally, and find looks for it anywhere while ignoring case. A null
				// description from a parse failure shows the hint dialog.
				description = description.replace("\n", " ");
				description = description.replace("\r", " ");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (description == null
					|| !Pattern.compile(Pattern.quote(savedCode),
							Pattern.CASE_INSENSITIVE).matcher(description).find()) {
				showVerifyDialog();
			} else {
				Toast.makeText(Verifica_canal.this, getString(R.string.verif_canal_validVid),
						Toast.LENGTH_LONG).show();
				sendChannelData(channelId, channelName, thumbnailUrl);
				prefs.edit().remove("codigo_v_canal").apply();
			}
		}
	}

	private void showVerifyDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(getString(R.string.verif_canal_desc_tit));
		dialogBuilder.setMessage(getString(R.string.verif_canal_desc_desc));
		// The dialog can only be dismissed with its button, which does nothing beyond closing it.
		dialogBuilder.setCancelable(false);

		dialogBuilder.setPositiveButton(getString(R.string.ad_aceptar),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		dialogBuilder.create();
		dialogBuilder.show();
	}
}
