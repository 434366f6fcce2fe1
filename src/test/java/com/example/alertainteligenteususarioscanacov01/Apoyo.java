package com.example.alertainteligenteususarioscanacov01;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the start and the tests share: the splash timers, the server setting, Volley's wait. */
class Apoyo {

    /** Lets a splash's 5 s run and builds the activity it started. */
    @SuppressWarnings("unchecked")
    static Activity siguientePantalla(Activity actual) throws ClassNotFoundException {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5100));
        Intent intent = shadowOf(actual).getNextStartedActivity();
        Class<? extends Activity> clase = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    /** Points the app's registry setting at a server on this machine. */
    static void usarServidor(String url) {
        RuntimeEnvironment.getApplication().getSharedPreferences("Url mistika", Context.MODE_PRIVATE)
                .edit().putString("URL_DATOS_C5", url).commit();
    }

    /** Idles the main looper, through which Volley answers, until the condition holds or 5 s pass. */
    static void esperar(BooleanSupplier condicion) throws InterruptedException {
        long limite = System.currentTimeMillis() + 5000;
        while (!condicion.getAsBoolean() && System.currentTimeMillis() < limite) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
