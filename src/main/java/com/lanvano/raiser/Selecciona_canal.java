/*
 * Searches channels by name and lets the user pick one. The search button sends code "1" with the
 * encoded name, and onFirstResult refills the list, keeping channelIds and adapter aligned by
 * position. A row tap sends code "4" with that row's channel id, and onSecondResult hands any
 * reply it gets to LoginByYoutubeVideo.openVerification.
 */
package com.lanvano.raiser;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import helpers.ServerRequestTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Pick my channel from a search by its name, then prove it is mine in Verifica_canal. */
public class Selecciona_canal extends AppCompatActivity implements ServerRequestTask.ResponseCallback {

    /**
     * Index i holds the id of the title at list position i, and a row tap depends on this.
     */
    private final List<String> channelIds = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selecciona_canal);
        final EditText nameView = (EditText) findViewById(R.id.sc_nombre);
        messageView = (TextView) findViewById(R.id.sc_message);
        ListView list = (ListView) findViewById(R.id.sc_lista);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        ((Button) findViewById(R.id.sc_buscar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed and percent-encoded so spaces and symbols fit in a URL; an
                // empty box still sends an empty value.
                request("1", Uri.encode(nameView.getText().toString().trim()));
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                request("4", channelIds.get(position));
            }
        });
    }

    private void request(String code, String value) {
        // A new task is made each time because an AsyncTask runs only once; listener is set before
        // execute so replies reach this activity.
        ServerRequestTask task = new ServerRequestTask(this);
        task.listener = this;
        task.execute(code, value);
    }

    /** The channels found. */
    @Override
    public void onFirstResult(String result) {
        // Both lists are cleared first, so a new search never keeps old rows or ids.
        adapter.clear();
        channelIds.clear();
        try {
            JSONArray items = new JSONObject(result).getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                channelIds.add(item.getJSONObject("id").getString("channelId"));
                adapter.add(item.getJSONObject("snippet").optString("title"));
            }
        } catch (JSONException | NullPointerException e) {
            // no list: the message below says so
        }
        // The not-found text shows when no id was read, whether nothing matched or the reply
        // failed to parse; otherwise the message is cleared.
        messageView.setText(channelIds.isEmpty() ? getString(R.string.login_channel_not_found) : "");
    }

    /** The chosen channel's details. */
    @Override
    public void onSecondResult(String result) {
        LoginByYoutubeVideo.openVerification(this, result, messageView, null, null);
    }

    @Override
    public void onThirdResult(String result) {
    }
}
