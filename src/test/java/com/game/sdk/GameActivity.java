/*
 * Host activity for the tests: everything is built in onCreate, so the WebView and its bridge
 * exist once Robolectric's setup() returns.
 */
package com.game.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The example game: shows its H5 page in a WebView whose script reaches the SDK as window.sdk.
 */
public class GameActivity extends Activity {
    static final String GAME_URL = "file:///android_asset/game.html";
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        // Without JavaScript the page's script could not reach the bridge.
        webView.getSettings().setJavaScriptEnabled(true);
        // The name sdk is also the key SdkTest uses to fetch this bridge from the WebView's
        // shadow.
        webView.addJavascriptInterface(new AndroidToJs(this, webView), "sdk");
        setContentView(webView);
        webView.loadUrl(GAME_URL);
    }
}
