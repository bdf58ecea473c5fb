/*
 * Opens a full-screen WebView on the address GlobalStuffs holds and puts its stored title in the
 * toolbar, so both must be set before this activity starts, as GlobalStuffs.OnMenuClick does.
 */
package apps.corbelbiz.nevendo.demo;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the page that GlobalStuffs holds (setWebViewUrl) under its title (setWebViewTitle).
 */
public class ActivityWeb extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ((TextView) findViewById(R.id.tvToolbarTitle)).setText(GlobalStuffs.getWebViewTitle());
        findViewById(R.id.ivleftIcon).setOnClickListener(v -> onBackPressed());
        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links tapped in the page loading in this WebView rather than
        // in a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(GlobalStuffs.getWebViewUrl());
    }
}
