/*
 * Checks the options menu inside MainActivity: four rows with their labels and icons, the first
 * three opening their text screens, and the last one's sign-out dialog. Each test first opens the
 * menu through the menu button.
 */
package com.example.alertainteligenteususarioscanacov01;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuFragmentTest {
    private MainActivity main;
    private RecyclerView opciones;

    @Before
    public void abrirMenu() {
        // Runs before each test, so every test starts with a new activity showing the menu.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bttMenu).performClick();
        // Idling runs the pending replace transaction; before it, rcvOpciones is not in the view
        // tree.
        shadowOf(getMainLooper()).idle();
        opciones = main.findViewById(R.id.rcvOpciones);
    }

    private void pulsar(int fila) {
        // fila is a child index, which equals the adapter position only while the list is
        // unscrolled, as it is here.
        opciones.getChildAt(fila).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void muestraLasCuatroOpcionesEnOrdenConSuIcono() {
        String[] nombres = {"Información", "Preguntas Frecuentes", "Términos y Condiciones", "Salir"};
        int[] iconos = {R.drawable.informacion, R.drawable.preguntas_frecuentes, R.drawable.terminos_condiciones, R.drawable.salir};
        assertEquals(4, opciones.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(nombres[i], ((TextView) opciones.getChildAt(i).findViewById(R.id.txvNombre)).getText().toString());
            ImageView icono = opciones.getChildAt(i).findViewById(R.id.imvIcono);
            // The shadow keeps the resource id the drawable was loaded from, so icons are compared
            // by id.
            assertEquals(iconos[i], shadowOf(icono.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void cadaOpcionAbreSuPantallaConSuTexto() throws Exception {
        Class<?>[] pantallas = {InformacionActivity.class, PreguntasFrecuentesActivity.class, TerminosCondicionesActivity.class};
        int[] textos = {R.string.texto_informacion, R.string.texto_preguntas_frecuentes, R.string.texto_terminos_condiciones};
        for (int i = 0; i < 3; i++) {
            // Each pass clicks on the same activity, and siguientePantalla takes the next started
            // intent, so pass i builds the screen that row i started.
            pulsar(i);
            Activity pantalla = Apoyo.siguientePantalla(main);
            assertEquals(pantallas[i], pantalla.getClass());
            // Compared with the string the new activity resolves rather than a literal.
            assertEquals(pantalla.getString(textos[i]), ((TextView) pantalla.findViewById(R.id.txvTexto)).getText().toString());
        }
    }

    @Test
    public void salirCancelarSigueEnLaAppYCerrarSesionLaCierra() {
        pulsar(3);
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿Desea cerrar sesión?", shadowOf(dialogo).getMessage().toString());
        // The negative button must dismiss the dialog and leave MainActivity running.
        dialogo.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialogo.isShowing());
        assertFalse(main.isFinishing());

        // Opens a second dialog, since the first one is gone; its positive button must finish
        // MainActivity.
        pulsar(3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
