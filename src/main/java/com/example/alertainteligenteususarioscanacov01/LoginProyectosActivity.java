/*
 * Shows the first splash screen, with a progress bar that advances each second for five seconds.
 * It then opens LoginCanacoActivity, which is the second splash screen, and finishes itself so the
 * two screens run in a chain.
 */
package com.example.alertainteligenteususarioscanacov01;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

public class LoginProyectosActivity extends AppCompatActivity {
    public static final int segundos=5;
    public static final int milisegundos=segundos*1000;
    private ProgressBar progreso;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_proyectos);
        progreso = findViewById(R.id.progreso);
        progreso.setMax(max_progreso());
        empezaranimacion();
    }
    public void empezaranimacion() {
        // Counts down 5000 ms, calling onTick about once a second, and calls onFinish a single
        // time when it ends.
        new CountDownTimer(milisegundos, 1000) {
            public void onTick(long milisUntilFinished) {progreso.setProgress(establecer_progreso(milisUntilFinished));
            }
            public void onFinish() {
                Intent nuevoForm = new Intent(LoginProyectosActivity.this, LoginCanacoActivity.class);
                startActivity(nuevoForm);
                finish();
            }
        }.start();
    }
    /**
     * Elapsed seconds are computed from the remaining milliseconds, for example (5000 - 1000) /
     * 1000 = 4.
     */
    public int establecer_progreso(long miliseconds) { return (int)((milisegundos- miliseconds)/1000); }
    /**
     * The maximum is 3, which is smaller than the 4 seconds that onTick can report, so the bar
     * reaches full before the screen changes.
     */
    public int max_progreso() { return milisegundos/1000-2; }
}
