/*
 * Shows either a remote page or inline HTML in a WebView, with an optional app-version line below
 * it. The two openMe overloads build the intent, one with a URL and title, the other with HTML
 * content, title and version. onCreate picks the mode from whether a URL extra is present, shows a
 * spinner while a URL loads, and reports an about-screen view each time it opens.
 */
package com.quaralia.android.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaralia.android.sdk.R;
import com.quaralia.android.sdk.app.TagQuaraliaManager;

import fr.teltaria.lib.utils.UtilsString;

public class WebViewActivity extends BaseActivity {
  private WebView webView;
  private ProgressBar spinner;

  /**
   * Home finishes the activity instead of navigating up.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;
    switch (item.getItemId()) {
    case android.R.id.home:
      finish();
      result = true;
      break;
    default:
      result = super.onOptionsItemSelected(item);
      break;
    }
    return result;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_webview);
    applyActionBarStyle();
    getSupportActionBar().setHomeButtonEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    webView = (WebView) findViewById(R.id.webview);
    webView.getSettings().setJavaScriptEnabled(true);
    spinner = (ProgressBar) findViewById(R.id.spinner);

    // getExtras is non-null for intents from either openMe, since each puts extras.
    String url = getIntent().getExtras().getString("INTENT_URL");
    String xmlContent = getIntent().getExtras().getString("INTENT_MODEL_INSTANCE");
    webView.getSettings().setDefaultTextEncodingName("utf-8");
    // A URL wins over content; the client exists only to show the spinner while the page loads and
    // hide it when loading ends.
    if (url != null) {
      webView.setWebViewClient(new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
          super.onPageStarted(view, url, favicon);
          spinner.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
          super.onPageFinished(view, url);
          spinner.setVisibility(View.GONE);
        }
      });
      webView.loadUrl(url);
    } else {
      // Inline content loads with no client, so the spinner is hidden at once.
      webView.loadDataWithBaseURL("baseurl", xmlContent, "text/html", "utf-8", "");
      spinner.setVisibility(View.GONE);
    }

    // The URL overload puts no version, so getString returns null here and the version view is
    // hidden.
    String appVersion = getIntent().getExtras().getString("INTENT_APP_VERSION");
    if (!UtilsString.isNullOrEmpty(appVersion))
      ((TextView) findViewById(R.id.app_version)).setText(appVersion);
    else
      findViewById(R.id.app_version).setVisibility(View.GONE);
    TagQuaraliaManager.get().sendAboutScreen();
  }

  // Intent Launchers ----------------------------------------------------------------------------
  public static void openMe(Activity activity, final String xmlContent, final String pageTitle, String appVersion, boolean isHtml) {
    // With no URL extra, onCreate takes the inline-HTML path and shows the version if it is
    // non-empty.
    Intent in = new Intent();
    in.setClass(activity, WebViewActivity.class);
    in.putExtra("INTENT_MODEL_INSTANCE", xmlContent);
    in.putExtra("INTENT_TITLE", pageTitle);
    in.putExtra("INTENT_APP_VERSION", appVersion);
    activity.startActivity(in);
  }

  public static void openMe(Activity activity, final String url, final String pageTitle) {
    // Passes no content or version, so only the URL path and a hidden version line result.
    Intent in = new Intent();
    in.setClass(activity, WebViewActivity.class);
    in.putExtra("INTENT_URL", url);
    in.putExtra("INTENT_TITLE", pageTitle);
    activity.startActivity(in);
  }
}
