package zhu.dingdong;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * Shows a web page: the extra "title" above a WebView that loads the extra "url".
 */
public class Agreement extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agreement_layout);
        ((TextView) findViewById(R.id.agreement_title)).setText(getIntent().getStringExtra("title"));
        WebView webView = findViewById(R.id.agreement_webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
