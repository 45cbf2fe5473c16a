/*
 * Survey screen that turns a frequency choice and a set of checked answers into one score, then
 * sends it with the user id from the "id_usuario" extra. Listeners are attached on resume: the
 * radio group sets frequency, the "none" box clears the other answers, and the continue button
 * computes the score and calls sendSurvey. A reply of "1" opens the intro screen with the same
 * user id.
 */
package com.lanvano.raiser;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import helpers.UrgencyRequestTask;

public class formulario extends AppCompatActivity implements UrgencyRequestTask.ResponseCallback {

	private Button continueButton;
	private RadioGroup ratingGroup;
	private CheckBox answer4Box, answer5Box, answer6Box, answer7Box,
			answer8Box, answer9Box, noneBox;
	/**
	 * frequency stays 0 until one of the mapped radio buttons is picked, and a 0 frequency blocks
	 * sending.
	 */
	private int score, frequency;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.formulario);

		continueButton = findViewById(R.id.encuesta_continuar);
		ratingGroup = findViewById(R.id.radioRate);
		answer4Box = findViewById(R.id.form_ans_4);
		answer5Box = findViewById(R.id.form_ans_5);
		answer6Box = findViewById(R.id.form_ans_6);
		answer7Box = findViewById(R.id.form_ans_7);
		answer8Box = findViewById(R.id.form_ans_8);
		answer9Box = findViewById(R.id.form_ans_9);
		noneBox = findViewById(R.id.form_ans_10);
		userId = getIntent().getExtras().getString("id_usuario");
		score = 0;
	}

	@Override
	public void onResume() {
		super.onResume();

		ratingGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						RadioButton rb = (RadioButton) group
								.findViewById(checkedId);
						if (rb.isChecked()) {
							// Only rate1, rate2 and rate6 change frequency, to 3, 1 and 5; any
							// other button leaves the previous value.
							switch (rb.getId()) {
							case R.id.rate1:
								frequency = 3;
								break;
							case R.id.rate2:
								frequency = 1;
								break;
							case R.id.rate6:
								frequency = 5;
								break;
							default:
								break;
							}
						}
						Log.d("formulario", "Opcion escogida: " + frequency);
					}
				});

		noneBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The other answers are cleared only when "none" becomes checked, so unchecking it
				// from the continue button leaves them alone.
				if (isChecked) {
					Log.d("formulario", " pasé, ahora debería desetiquetarlos todos");
					answer4Box.setChecked(false);
					answer5Box.setChecked(false);
					answer6Box.setChecked(false);
					answer7Box.setChecked(false);
					answer8Box.setChecked(false);
					answer9Box.setChecked(false);
				}
			}
		});

		continueButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Answers 4 to 9 weigh 10, 3, 5, 10, 2 and 6, and any checked answer first clears
				// "none", so its 1 point counts only when it is the sole choice. For example,
				// answers 4 and 8 give 12, and with frequency 3 the score is 36.
				int score_aux = 0;
				if (answer4Box.isChecked()) {
					noneBox.setChecked(false);
					score_aux += 10;
				}
				if (answer5Box.isChecked()) {
					noneBox.setChecked(false);
					score_aux += 3;
				}
				if (answer6Box.isChecked()) {
					noneBox.setChecked(false);
					score_aux += 5;
				}
				if (answer7Box.isChecked()) {
					noneBox.setChecked(false);
					score_aux += 10;
				}
				if (answer8Box.isChecked()) {
					noneBox.setChecked(false);
					score_aux += 2;
				}
				if (answer9Box.isChecked()) {
					noneBox.setChecked(false);
					score_aux += 6;
				}
				if (noneBox.isChecked()) {
					score_aux += 1;
				}
				score = score_aux * frequency;
				Log.d("formulario", "Puntos escogidos: " + score
						+ " Frecuencia escogida: " + frequency);
				// A zero score or an unchosen frequency shows the missing-answer toast instead of
				// sending.
				if (score != 0 && frequency != 0)
					sendSurvey(score);
				else
					Toast.makeText(getApplicationContext(),
							getString(R.string.form_missing), Toast.LENGTH_LONG)
							.show();
			}
		});
	}

	private void sendSurvey(int score) {
		UrgencyRequestTask task = new UrgencyRequestTask(this);
		task.listener = formulario.this;
		// Request type "1", sent with the user id and the score as text.
		task.execute("1", userId, String.valueOf(score));
	}

	@Override
	public void onUrgencySent(String result) {
		if (result != null && result.equalsIgnoreCase("1")) {
			Intent intent = new Intent(this, Intro.class);
			intent.putExtra("id_usuario", userId);
			startActivity(intent);
		} else {
			Toast.makeText(formulario.this, getString(R.string.e_response),
					Toast.LENGTH_LONG).show();
		}
	}

}
