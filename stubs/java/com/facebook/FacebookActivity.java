// Stand-in for Facebook's share screen (no real post): shows the link to share with a Post button; posting returns
// RESULT_OK with the new post's id, leaving returns RESULT_CANCELED.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicLong;

public class FacebookActivity extends Activity {
    private static final AtomicLong nextPostId = new AtomicLong(System.currentTimeMillis() * 1000);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (String key : new String[]{"title", "description", "link"}) {
            TextView line = new TextView(this);
            line.setText(getIntent().getStringExtra(key));
            layout.addView(line);
        }
        Button post = new Button(this);
        post.setText("Post");
        post.setOnClickListener(v -> {
            // The post id comes from a counter seeded with the current time times 1000, not from a
            // post that the Facebook service made.
            setResult(RESULT_OK, new Intent().putExtra("postId", String.valueOf(nextPostId.incrementAndGet())));
            finish();
        });
        layout.addView(post);
        setContentView(layout);
    }
}
