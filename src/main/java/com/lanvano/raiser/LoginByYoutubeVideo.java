package com.lanvano.raiser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import helpers.ServerRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in by one of my videos: the link gives the video, the video its channel, and Verifica_canal then
 * asks for the code in that video's description.
 */
public class LoginByYoutubeVideo extends AppCompatActivity implements ServerRequestTask.ResponseCallback {

    private EditText linkView;
    private TextView messageView;
    private String videoId, videoThumbnail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_video);
        linkView = (EditText) findViewById(R.id.lv_link);
        messageView = (TextView) findViewById(R.id.lv_message);
        Button continueButton = (Button) findViewById(R.id.lv_continuar);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoId = parseVideoId(linkView.getText().toString().trim());
                if (videoId == null) {
                    messageView.setText(getString(R.string.tv_login_by_video_missing_link));
                    return;
                }
                request("3", videoId);
            }
        });
    }

    /** The id in a watch, short or embed link, or a bare 11-character id; null when there is none. */
    static String parseVideoId(String link) {
        if (link.matches("[\\w-]{11}")) return link;
        Uri uri = Uri.parse(link);
        String id = uri.getQueryParameter("v");
        if (id == null && uri.getLastPathSegment() != null) id = uri.getLastPathSegment();
        return id != null && id.matches("[\\w-]{11}") ? id : null;
    }

    private void request(String code, String id) {
        ServerRequestTask task = new ServerRequestTask(this);
        task.listener = this;
        task.execute(code, id);
    }

    /** The video's snippet: its channel is looked up next. */
    @Override
    public void onFirstResult(String result) {
        try {
            JSONObject snippet = new JSONObject(result).getJSONArray("items").getJSONObject(0)
                    .getJSONObject("snippet");
            videoThumbnail = snippet.getJSONObject("thumbnails").getJSONObject("medium").optString("url");
            request("4", snippet.getString("channelId"));
        } catch (JSONException | NullPointerException e) {
            messageView.setText(getString(R.string.login_video_not_found));
        }
    }

    /** The channel's snippet and statistics. */
    @Override
    public void onSecondResult(String result) {
        openVerification(this, result, messageView, videoId, videoThumbnail);
    }

    @Override
    public void onThirdResult(String result) {
    }

    /**
     * Opens Verifica_canal for the first channel of a channels reply (with the video that proves it, when
     * there is one), or says on messageView that no channel was found.
     */
    static void openVerification(Activity activity, String channelsReply, TextView messageView, String videoId,
                                 String videoThumbnail) {
        Intent intent = new Intent(activity, Verifica_canal.class);
        try {
            JSONObject channel = new JSONObject(channelsReply).getJSONArray("items").getJSONObject(0);
            JSONObject snippet = channel.getJSONObject("snippet");
            intent.putExtra("id_canal", channel.getString("id"));
            intent.putExtra("nombre", snippet.optString("title"));
            intent.putExtra("miniatura", snippet.getJSONObject("thumbnails").getJSONObject("default").optString("url"));
            intent.putExtra("subs", channel.getJSONObject("statistics").optString("subscriberCount", "0"));
        } catch (JSONException | NullPointerException e) {
            messageView.setText(activity.getString(R.string.login_channel_not_found));
            return;
        }
        if (videoId != null) intent.putExtra("link_video", videoId).putExtra("thumbnail", videoThumbnail);
        activity.startActivity(intent);
        activity.finish();
    }
}
