package com.lanvano.raiser;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import helpers.ServerRequestTask;

/** Sign in again with my channel's link or id, then prove it is mine in Verifica_canal. */
public class LoginActivity extends AppCompatActivity implements ServerRequestTask.ResponseCallback {

    private TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        final EditText channelView = (EditText) findViewById(R.id.la_canal);
        messageView = (TextView) findViewById(R.id.la_message);
        ((Button) findViewById(R.id.la_continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = channelView.getText().toString().trim();
                ServerRequestTask task = new ServerRequestTask(LoginActivity.this);
                task.listener = LoginActivity.this;
                task.execute("4", link.substring(link.lastIndexOf('/') + 1));
            }
        });
    }

    @Override
    public void onFirstResult(String result) {
    }

    @Override
    public void onSecondResult(String result) {
        LoginByYoutubeVideo.openVerification(this, result, messageView, null, null);
    }

    @Override
    public void onThirdResult(String result) {
    }
}
