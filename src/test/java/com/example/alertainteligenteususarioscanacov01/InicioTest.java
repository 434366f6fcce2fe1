/*
 * Checks the start-up chain: LoginProyectosActivity leads to LoginCanacoActivity and then to
 * MainActivity with the form showing, each earlier screen finishing on the way, and the menu
 * button then replaces the form.
 */
package com.example.alertainteligenteususarioscanacov01;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    @Test
    public void lasDosPantallasDeCargaLlevanAlFormularioYDeAhiAlMenu() throws Exception {
        Activity proyectos = Robolectric.buildActivity(LoginProyectosActivity.class).setup().get();
        Activity canaco = Apoyo.siguientePantalla(proyectos);
        assertTrue(canaco instanceof LoginCanacoActivity);
        assertTrue(proyectos.isFinishing());

        Activity main = Apoyo.siguientePantalla(canaco);
        assertTrue(main instanceof MainActivity);
        assertTrue(canaco.isFinishing());
        assertTrue(main.findViewById(R.id.edtRfc).isShown());

        main.findViewById(R.id.bttMenu).performClick();
        // Runs the pending fragment transaction before the views are checked.
        shadowOf(getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.rcvOpciones).isShown());
        // edtRfc being gone shows that the form was replaced, not just covered by the menu.
        assertNull(main.findViewById(R.id.edtRfc));
    }
}
