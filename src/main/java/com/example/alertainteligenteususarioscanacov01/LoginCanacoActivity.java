/*
 * Shows a splash screen with a progress bar that fills once per second for five seconds, then
 * opens MainActivity and finishes itself so Back does not return to the splash.
 */
package com.example.alertainteligenteususarioscanacov01;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

public class LoginCanacoActivity extends AppCompatActivity {
    public static final int segundos=5;
    public static final int milisegundos=segundos*1000;
    private ProgressBar progreso;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_canaco);
        progreso = findViewById(R.id.prbBarraCargar);
        progreso.setMax(max_progreso());
        empezaranimacion();
    }
    public void empezaranimacion() {
        // Ticks every 1000 ms for 5000 ms in total, and onFinish fires once the countdown reaches
        // zero.
        new CountDownTimer(milisegundos, 1000) {
            public void onTick(long milisUntilFinished) {progreso.setProgress(establecer_progreso(milisUntilFinished));
            }
            public void onFinish() {
                Intent nuevoForm = new Intent(LoginCanacoActivity.this, MainActivity.class);
                startActivity(nuevoForm);
                finish();
            }
        }.start();
    }
    /**
     * Converts remaining time to elapsed whole seconds, for example 5000 - 3000 = 2000 ms, which
     * gives 2.
     */
    public int establecer_progreso(long miliseconds) { return (int)((milisegundos- miliseconds)/1000); }
    /**
     * Gives 5 - 2 = 3, so the bar is already full at the third second, and ProgressBar clamps any
     * later value of 4 to 3.
     */
    public int max_progreso() { return milisegundos/1000-2; }
}
