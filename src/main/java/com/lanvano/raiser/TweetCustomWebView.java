/*
 * Opens a tweet-compose page for the text in the "tweettext" extra inside an embedded WebView, and
 * once a navigated URL carries a latest_status_id parameter, returns that value to the caller as
 * the "status_id" result and closes.
 */
package com.lanvano.raiser;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class TweetCustomWebView extends AppCompatActivity {
	
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);
		// With no extras the WebView is never looked up or loaded, so the screen stays empty.
		Bundle b = getIntent().getExtras();
		if(b != null)
		{
			webView = (WebView) findViewById(R.id.wv);
			String tweet = b.getString("tweettext");
			loadTweet(tweet);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void loadTweet(String tweet)
	{
		Log.d("Compartir","Abrí la opt 2");
		final String url = "http://twitter.com/intent/tweet?text="+tweet;
		
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.i("Compartir", "Finished loading URL: " + url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.e("Compartir", "Error: " + description);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("Compartir", "Processing webview url click..." + url);
				// For example, a URL ending in "latest_status_id=987" splits into two parts, and
				// part [1], "987", becomes the result.
				if (url.contains("latest_status_id=")) {
					String[] splitSteps = url.split("latest_status_id=");
					setResult(RESULT_OK, new Intent().
							putExtra("status_id", splitSteps[1]));
					finish();
				}
				// Loading the URL here and returning true keeps every link inside this WebView.
				view.loadUrl(url);
				return true;
			}
		});

		webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(RESULT_CANCELED, new Intent());
	}

}
