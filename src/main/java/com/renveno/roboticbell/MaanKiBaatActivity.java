/*
 * Shows one fixed web page in a WebView laid out edge to edge, with a progress bar. onCreate binds
 * the views, configures the WebView and then loads the page. The two client callbacks drive the
 * progress bar, hiding it when loading reaches 100, finishes or fails, and a failure also shows a
 * toast. Back navigation steps through the WebView history before leaving the screen, and the
 * WebView is destroyed along with the activity.
 */
package com.renveno.roboticbell;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

public class MaanKiBaatActivity extends AppCompatActivity {

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EdgeToEdge.enable(this);

        setContentView(R.layout.activity_maan_ki_baat);

        bindViews();
        // setupWebView runs before loadPage so the settings and clients already apply to the first
        // load.
        setupWebView();
        loadPage();
    }

    private void bindViews() {

        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar4);
    }

    private void loadPage() {

        progressBar.setVisibility(View.VISIBLE);

        webView.loadUrl("https://www.narendramodi.in/mann-ki-baat");
    }

    private void setupWebView() {

        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        // Overview mode with a wide viewport scales the page width to fit the screen.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        // Pinch zoom is enabled while the on-screen zoom buttons stay hidden.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);

        settings.setDefaultTextEncodingName("utf-8");

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);

                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(
                    WebView view,
                    int errorCode,
                    String description,
                    String failingUrl
            ) {

                super.onReceivedError(
                        view,
                        errorCode,
                        description,
                        failingUrl
                );

                // description comes from the WebView's error report for the failing URL.
                Toast.makeText(
                        MaanKiBaatActivity.this,
                        "Error loading page: " + description,
                        Toast.LENGTH_SHORT
                ).show();

                progressBar.setVisibility(View.GONE);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(
                    WebView view,
                    int newProgress
            ) {

                super.onProgressChanged(view, newProgress);

                progressBar.setProgress(newProgress);

                // Visible for any value below 100 and hidden at 100; for example, 45 keeps it
                // shown.
                progressBar.setVisibility(
                        newProgress == 100
                                ? View.GONE
                                : View.VISIBLE
                );
            }
        });
    }

    @Override
    public void onBackPressed() {

        // Back is consumed while the WebView has history; only at the first page does it close the
        // screen.
        if (webView.canGoBack()) {

            webView.goBack();

        } else {

            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // The null check covers the case where the view was never assigned.
        if (webView != null) {

            webView.destroy();
        }
    }
}
