/*
 * Activity whose onCreate only installs the activity_MaxSport layout after the superclass setup,
 * leaving all content to what that layout defines.
 */
package com.fenvozo.livestore.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.renrivik.fluaibo.R;

public class WebViewActivity extends AppCompatActivity {
    WebView webView;
    ProgressBar progressBar;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_MaxSport);
    }
}
