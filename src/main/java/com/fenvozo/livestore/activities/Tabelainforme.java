/*
 * Screen that, once created, shows the Tabelainforme layout as its content, with no further view
 * setup or data loading done in this class.
 */
package com.fenvozo.livestore.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.renrivik.fluaibo.R;

public class Tabelainforme extends AppCompatActivity {
    WebView webView;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.Tabelainforme);
    }
}
