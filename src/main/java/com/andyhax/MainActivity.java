/*
 * Main screen that Gate opens: shows the cached logo, one button for each of the three screens
 * and one that asks to log out; every button is tinted with the button_color setting.
 */
package com.andyhax;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvozo.livestore.activities.TabelaJogos;
import com.fenvozo.livestore.activities.Tabelainforme;
import com.fenvozo.livestore.activities.WebViewActivity;
import com.renrivik.fluaibo.R;
import com.renrivik.local.Logout;
import com.renrivik.local.QrLogo;
import com.renrivik.local.ThemeApplier;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        QrLogo.show(findViewById(R.id.logo));
        button(R.id.tabela_jogos).setOnClickListener(v -> open(TabelaJogos.class));
        button(R.id.tabela_informe).setOnClickListener(v -> open(Tabelainforme.class));
        button(R.id.web_view).setOnClickListener(v -> open(WebViewActivity.class));
        button(R.id.sair).setOnClickListener(v -> Logout.confirm(this));
    }

    private View button(int id) {
        View b = findViewById(id);
        ThemeApplier.tintBackground(b, getString(R.string.button_color));
        return b;
    }

    private void open(Class<?> screen) {
        startActivity(new Intent(this, screen));
    }
}
