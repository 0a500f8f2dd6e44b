/*
 * Shows a fixed HTML page in a WebView with JavaScript enabled, under an immersive status bar set
 * up by ImmersionBar.
 */
package com.example.zuizhongban.activity;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.zuizhongban.R;
import com.gyf.barlibrary.ImmersionBar;

public class XyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xy);
        ImmersionBar.with(this).init();

        WebView web = findViewById(R.id.web);
        web.getSettings().setJavaScriptEnabled(true);
        web.loadUrl("http://203.0.113.10:9082/ysxy.html");
    }
}
