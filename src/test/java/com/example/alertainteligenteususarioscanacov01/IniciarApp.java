/*
 * Runs as a Robolectric test but asserts nothing; the printed screen names and view dump are its
 * output. The local registry server and the contacts provider come up before the first activity.
 * The test then walks the started screens, optionally fills the look-up, prints, and stops the
 * server.
 */
package com.example.alertainteligenteususarioscanacov01;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (README): launches LoginProyectosActivity as the launcher does, with the registry
 * and contacts stand-ins, follows each started screen until MainActivity shows and prints it.
 * With -Drfc=.. -Dsucursal=.. it types both into the form and prints the look-up's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class IniciarApp {

    @Test
    public void iniciar() throws Exception {
        ServidorRegistro servidor = new ServidorRegistro("stubs/registro.tsv");
        Apoyo.usarServidor(servidor.getUrl());
        // Registered before any activity exists, so queries on that authority reach
        // ProveedorContactos.
        Robolectric.setupContentProvider(ProveedorContactos.class, "com.android.contacts");

        Activity pantalla = Robolectric.buildActivity(LoginProyectosActivity.class).setup().get();
        while (!(pantalla instanceof MainActivity)) {
            System.out.println("== " + pantalla.getClass().getSimpleName());
            pantalla = Apoyo.siguientePantalla(pantalla);
        }
        String rfc = System.getProperty("rfc"), sucursal = System.getProperty("sucursal");
        // Both properties are required; with either one missing, the form is printed as first
        // shown.
        if (rfc != null && sucursal != null) {
            ((EditText) pantalla.findViewById(R.id.edtRfc)).setText(rfc);
            ((EditText) pantalla.findViewById(R.id.edtNumeroSucursal)).setText(sucursal);
            final TextView negocio = pantalla.findViewById(R.id.txvNegocio);
            // Waits at most 5 s for a business name or a toast; a timeout is not an error, and the
            // dump just shows whatever arrived.
            Apoyo.esperar(() -> negocio.length() > 0 || ShadowToast.getTextOfLatestToast() != null);
        }
        System.out.println("== MainActivity");
        imprimir(pantalla.getWindow().getDecorView());
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        servidor.detener();
    }

    /**
     * Dumps visible views depth first. A TextView, EditText included, prints its text, or its hint
     * in brackets when it is empty; any other view prints only its content description, if it has
     * one.
     */
    private static void imprimir(View vista) {
        // A hidden view ends the walk for its whole subtree.
        if (!vista.isShown()) {
            return;
        }
        if (vista instanceof TextView) {
            TextView texto = (TextView) vista;
            boolean vacio = texto.length() == 0 && texto.getHint() != null;
            System.out.println(vista.getClass().getSimpleName() + ": " + (vacio ? "[" + texto.getHint() + "]" : texto.getText()));
        } else if (vista.getContentDescription() != null) {
            System.out.println(vista.getClass().getSimpleName() + ": " + vista.getContentDescription());
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                imprimir(((ViewGroup) vista).getChildAt(i));
            }
        }
    }
}
