/*
 * Shows one web page inside the app, under a toolbar whose title follows the loaded page. onCreate
 * sets up the toolbar, reads the address from the "URL" intent extra and passes control to
 * setupWebView. setupWebView configures the view, attaches a chrome client that drives the
 * progress bar, and starts the load. LoopWebClient keeps followed links inside the same view and
 * copies each finished page's title into the toolbar. The back and up actions walk the view's
 * history before closing the screen.
 */
package zw.co.loop.onlineauctionzim;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class WebViewActivity extends AppCompatActivity   {

    private Toolbar toolbar;
    private TextView toolbar_title;
    private String url;
    private WebView webView;
    private ProgressBar webViewProgress;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        toolbar = (Toolbar)findViewById(R.id.toolbar_webactivity);
        toolbar_title = (TextView)findViewById(R.id.toolbar_title);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setShowHideAnimationEnabled(true);
        // The built-in title is hidden because toolbar_title shows the page title instead;
        // setupWebView and onPageFinished both write to it.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The extra must be present, because setupWebView calls contains on this value directly.
        url = getIntent().getStringExtra("URL");

        setupWebView();
    }

    private void setupWebView(){
        webView = (WebView)findViewById(R.id.article_webview);
        webViewProgress =(ProgressBar)findViewById(R.id.article_progress);

        WebSettings webSettings = webView.getSettings();
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        // Together with the wide viewport, a page first appears zoomed out to fit the screen
        // width.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // A cached copy is used only while it is fresh; otherwise the page is fetched again.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.setWebViewClient(new LoopWebClient());
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                webViewProgress.setProgress(newProgress);
                // The bar is hidden at 100 and shown again while a later page loads.
                if(webViewProgress.getProgress() >= 100){
                    webViewProgress.setVisibility(View.GONE);
                } else {
                    webViewProgress.setVisibility(View.VISIBLE);
                }
            }
        });

        String finalWeb = "";
        if(url.contains("http"))
            finalWeb = url;
        else
            finalWeb = "http://"+url;

        // This placeholder title stays until onPageFinished replaces it with the page's own title.
        toolbar_title.setText("...");

        webView.loadUrl(finalWeb);
    }

    /**
     * Back steps back through the pages opened inside the view, and closes the activity from the
     * first one.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.animator.left_to_right, R.animator.right_to_left);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routing up through onBackPressed makes the toolbar arrow step back through page history
        // as well, instead of only closing the screen.
        onBackPressed();
        overridePendingTransition(R.animator.left_to_right, R.animator.right_to_left);
        return true;
    }

    private class LoopWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link here and returning true keeps navigation inside this view instead
            // of handing the link to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            toolbar_title.setText(view.getTitle());
        }
    }

}
