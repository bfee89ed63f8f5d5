package com.solteto.translator;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the info page at string infohtml under the custom title.
 */
public class InfoActivity extends BaseActivity {

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_webview);
        WebView wv = (WebView) findViewById(R.id.wv1);
        wv.loadUrl(getString(R.string.infohtml));
    }
}
