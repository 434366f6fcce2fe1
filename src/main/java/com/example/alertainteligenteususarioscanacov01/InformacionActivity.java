/*
 * Shows one text screen: it inflates the shared activity_texto layout and fills its single
 * txvTexto view with the texto_informacion string resource.
 */
package com.example.alertainteligenteususarioscanacov01;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class InformacionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_texto);
        ((TextView) findViewById(R.id.txvTexto)).setText(R.string.texto_informacion);
    }
}
