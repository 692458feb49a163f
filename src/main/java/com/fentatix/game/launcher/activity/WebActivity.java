/*
 * Shows the page named by the "url" intent extra in a WebView with JavaScript on, and the nested
 * client keeps every link the page follows inside that same view. The back button plays a click
 * animation, opens MainActivity and closes this screen.
 */
package com.fentatix.game.launcher.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.fentatix.game.R;

public class WebActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);

        ImageButton backButton = findViewById(R.id.back);

        WebView webView = findViewById(R.id.webView);

        backButton.setOnClickListener((View v)->{
            backButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_click));

            // A new MainActivity is started instead of going back through the stack, and finish()
            // removes this screen so Back will not reopen it.
            startActivity(new Intent(this, MainActivity.class));
            finish();

        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebClient());
        webView.loadUrl(getIntent().getStringExtra("url"));

    }

    public class WebClient extends WebViewClient{

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        /**
         * Android calls this form on API 24 and above and the string form on older versions. Both
         * load the target in the same view and return true, so no other app takes the link.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            view.loadUrl(request.getUrl().toString());
            return true;
        }

    }

}
