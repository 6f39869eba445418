/*
 * Screen that, once created, shows the TabelaSport layout as its content; no views are set up or
 * loaded in code here.
 */
package com.fenvozo.livestore.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.renrivik.fluaibo.R;

public class TabelaJogos extends AppCompatActivity {
    WebView webView;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.TabelaSport);
    }
}
