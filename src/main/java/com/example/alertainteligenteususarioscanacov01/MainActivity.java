/*
 * Hosts a screen whose contenedor holds one fragment at a time, either the registration form or
 * the menu, swapped by two buttons that each build a fresh fragment.
 */
package com.example.alertainteligenteususarioscanacov01;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The form is shown first; the two buttons switch between the form and the menu.
        if (savedInstanceState == null) {
            // Skipped on recreation, because the fragment manager restores the container's
            // fragment itself and a new form would replace the restored one.
            mostrarFragmento(new RegistrarUsuarioFragment());
        }
        findViewById(R.id.bttRegistro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mostrarFragmento(new RegistrarUsuarioFragment());
            }
        });
        findViewById(R.id.bttMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mostrarFragmento(new MenuFragment());
            }
        });
    }

    private void mostrarFragmento(Fragment fragmento) {
        // commit() is asynchronous, so the swap runs later on the main looper, and no back-stack
        // entry is added.
        getSupportFragmentManager().beginTransaction().replace(R.id.contenedor, fragmento).commit();
    }
}
