/*
 * Tests the registration form in MainActivity against a local registry server and the contacts
 * provider. Typing an RFC and a branch number triggers a look-up that fills the business and
 * address labels. The tests cover its shared request queue, the failure toasts, the contact
 * buttons and their permission request, required fields on save, and the single contacto row that
 * saving writes and opening reloads.
 */
package com.example.alertainteligenteususarioscanacov01;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.android.volley.RequestQueue;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class RegistrarUsuarioFragmentTest {
    private ServidorRegistro servidor;
    private MainActivity main;

    @Before
    public void abrirFormulario() throws Exception {
        servidor = new ServidorRegistro("stubs/registro.tsv");
        // Set before MainActivity is built, so any look-up the form makes uses this server's
        // address.
        Apoyo.usarServidor(servidor.getUrl());
        Robolectric.setupContentProvider(ProveedorContactos.class, "com.android.contacts");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void detenerServidor() {
        servidor.detener();
    }

    private String texto(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void escribir(int id, String texto) {
        ((EditText) main.findViewById(id)).setText(texto);
    }

    /**
     * Resets toasts first so an earlier one can't end the wait, then fills both fields and waits
     * up to 5 s for a business name or a toast; a timeout is left for the caller's assertions to
     * catch.
     */
    private void consultar(String rfc, String sucursal) throws InterruptedException {
        ShadowToast.reset();
        escribir(R.id.edtRfc, rfc);
        escribir(R.id.edtNumeroSucursal, sucursal);
        Apoyo.esperar(() -> texto(R.id.txvNegocio).length() > 0 || ShadowToast.getTextOfLatestToast() != null);
    }

    private Cursor filas() {
        return new DBHelper(main).getReadableDatabase().rawQuery("SELECT ID, negocio, numSeg1 FROM contacto", null);
    }

    @Test
    public void laSucursalEscritaMuestraNegocioYDireccionDelServidor() throws Exception {
        // Branch 2 of this RFC has a row on the server; the expected strings show how the form
        // labels and joins its fields, and the empty interior leaves "interior ," in the address.
        consultar("AEJ010101AB1", "2");
        assertEquals("Negocio: Abarrotes Ejemplo Norte", texto(R.id.txvNegocio));
        assertEquals("Dirección: Calle 5 de Mayo, número 48, interior , col. La Paz, Puebla, C.P 72160, estatus Activo",
                texto(R.id.txvDireccion));

        // Branch 29 has no row, so the answer is an empty array and both labels must be cleared
        // rather than keep branch 2's text.
        escribir(R.id.edtNumeroSucursal, "29");
        Apoyo.esperar(() -> texto(R.id.txvNegocio).isEmpty());
        assertEquals("", texto(R.id.txvNegocio));
        assertEquals("", texto(R.id.txvDireccion));
    }

    /**
     * Counts live Volley network dispatcher threads; a new RequestQueue per look-up would start
     * more of them.
     */
    private long hilosDeVolley() {
        return Thread.getAllStackTraces().keySet().stream().filter(h -> h instanceof NetworkDispatcher).count();
    }

    @Test
    public void cadaTeclaConsultaEnLaMismaColaQueSoloEntregaLaUltimaYSeSueltaAlSalir() throws Exception {
        // soltar holds back the slow server's reply until the test opens it; terminada opens when
        // the queue finishes the branch-1 request.
        CountDownLatch soltar = new CountDownLatch(1), terminada = new CountDownLatch(1);
        // Starts a second server on a free loopback port that blocks each request on soltar, then
        // fetches the same path from servidor and relays the body.
        HttpServer lento = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        lento.createContext("/", intercambio -> {
            try {
                soltar.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // getRequestURI starts with a slash and getUrl ends with one, so substring(1) keeps
            // the relayed URL from doubling it.
            byte[] cuerpo = new URL(servidor.getUrl() + intercambio.getRequestURI().toString().substring(1)).openStream().readAllBytes();
            intercambio.sendResponseHeaders(200, cuerpo.length);
            intercambio.getResponseBody().write(cuerpo);
            intercambio.close();
        });
        lento.start();
        Apoyo.usarServidor("http://127.0.0.1:" + lento.getAddress().getPort() + "/");
        escribir(R.id.edtRfc, "AEJ010101AB1");
        // This look-up, ending in clave=1, now waits inside the slow server.
        escribir(R.id.edtNumeroSucursal, "1");
        RequestQueue cola = ((RegistrarUsuarioFragment) main.getSupportFragmentManager().findFragmentById(R.id.contenedor)).requestQueue;
        cola.addRequestFinishedListener(peticion -> {
            if (peticion.getUrl().endsWith("clave=1")) {
                terminada.countDown();
            }
        });
        // Taken after the first look-up, so the count already includes that queue's dispatchers.
        long hilos = hilosDeVolley();

        Apoyo.usarServidor(servidor.getUrl());
        escribir(R.id.edtNumeroSucursal, "12");
        // Typing 12 while branch 1 is still pending must start no new threads, because the same
        // queue serves both.
        assertEquals(hilos, hilosDeVolley());
        // Branch 12's answer shows up while the branch-1 request is still blocked.
        Apoyo.esperar(() -> texto(R.id.txvNegocio).length() > 0);
        soltar.countDown();
        // Once released, branch 1 finishes in the queue, yet the label must still read branch 12's
        // Sur business: the outdated reply is not delivered.
        Apoyo.esperar(() -> terminada.getCount() == 0);
        lento.stop(0);
        assertEquals(0, terminada.getCount());
        assertEquals("Negocio: Abarrotes Ejemplo Sur", texto(R.id.txvNegocio));

        // Last part: with no server running, type a branch and leave for the menu at once; no
        // connection toast may appear after the form is gone.
        servidor.detener();
        ShadowToast.reset();
        escribir(R.id.edtNumeroSucursal, "1");
        main.findViewById(R.id.bttMenu).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        // Gives the refused request about one second, 50 turns of 20 ms, of real time and looper
        // idling to come back.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sinServidorOSinUnaClaveMuestraElAviso() throws Exception {
        // With no server the look-up fails; the expected toast keeps its two leading spaces and
        // line break.
        servidor.detener();
        consultar("AEJ010101AB1", "1");
        assertEquals("  ERROR\nRevisar su conexión a internet", ShadowToast.getTextOfLatestToast());
        assertEquals("", texto(R.id.txvNegocio));

        File datos = File.createTempFile("registro", ".tsv");
        datos.deleteOnExit();
        // One row with only rfc, clave and nombre_sucursal, so branch 1 answers an object holding
        // just nombre_sucursal, and the no-result toast is expected.
        Files.write(datos.toPath(), "rfc\tclave\tnombre_sucursal\nAEJ010101AB1\t1\tSin Dirección\n".getBytes(StandardCharsets.UTF_8));
        servidor = new ServidorRegistro(datos.getPath());
        Apoyo.usarServidor(servidor.getUrl());
        consultar("AEJ010101AB1", "1");
        assertEquals("No se encuentra algún resultado", ShadowToast.getTextOfLatestToast());
    }

    /** Answers the system's permission dialog that the last click opened. */
    private void responderPermiso(ShadowActivity sombra, int respuesta) {
        String[] permiso = {Manifest.permission.READ_CONTACTS};
        // On a grant, the shadow application also records the permission, so later checks by the
        // app see it; a denial grants nothing.
        if (respuesta == PackageManager.PERMISSION_GRANTED) {
            shadowOf(main.getApplication()).grantPermissions(permiso);
        }
        // The permission request shows up as an activity started for result; returning the
        // platform's names and results extras delivers the answer.
        sombra.receiveResult(sombra.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permiso)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{respuesta}));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void losBotonesDeContactoPidenPermisoYLlenanSuNumero() {
        ShadowActivity sombra = shadowOf(main);
        main.findViewById(R.id.imbContanto1).performClick();
        responderPermiso(sombra, PackageManager.PERMISSION_DENIED);
        assertEquals("No cuenta con los permisos necesarios", ShadowToast.getTextOfLatestToast());
        assertNull(sombra.getNextStartedActivityForResult());

        main.findViewById(R.id.imbContanto3).performClick();
        responderPermiso(sombra, PackageManager.PERMISSION_GRANTED);
        Intent selector = sombra.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, selector.getAction());
        assertEquals(Phone.CONTENT_TYPE, selector.getType());
        // Picking phone entry 2, whose number in ProveedorContactos is 5550000102, must fill the
        // third field and leave the first one empty.
        sombra.receiveResult(selector, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(Phone.CONTENT_URI, 2)));
        assertEquals("5550000102", texto(R.id.edtNumero3));
        assertEquals("", texto(R.id.edtNumero1));
    }

    @Test
    public void guardarExigeLosCamposObligatorios() throws Exception {
        main.findViewById(R.id.bttGuardar).performClick();
        assertEquals("Campo Obligatorio", ((EditText) main.findViewById(R.id.edtRfc)).getError());

        escribir(R.id.edtRfc, "AEJ010101AB1");
        main.findViewById(R.id.bttGuardar).performClick();
        assertEquals("Campo Obligatorio", ((EditText) main.findViewById(R.id.edtNumeroSucursal)).getError());

        // Both fields are filled but the look-up failed, so saving must put an error on txvNegocio
        // and write no row.
        servidor.detener();
        consultar("AEJ010101AB1", "1");
        main.findViewById(R.id.bttGuardar).performClick();
        assertEquals("No hay datos", ((TextView) main.findViewById(R.id.txvNegocio)).getError());
        assertEquals(0, filas().getCount());
    }

    @Test
    public void elPrimerGuardadoAgregaLaFila1YLosSiguientesLaModifican() throws Exception {
        // Branch 1's answer must arrive before saving, because the row stores the business taken
        // from it.
        consultar("AEJ010101AB1", "1");
        escribir(R.id.edtNumero1, "5550000101");
        main.findViewById(R.id.bttGuardar).performClick();
        assertEquals("Datos agregados correctamente", ShadowToast.getTextOfLatestToast());
        // Each save restarts MainActivity; getNextStartedActivity takes the intent off the queue,
        // so the second check sees the second start.
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        escribir(R.id.edtNumero1, "5550000103");
        main.findViewById(R.id.bttGuardar).performClick();
        assertEquals("Datos modificados correctamente", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Still one row, ID 1, holding branch 1's business and the number from the second save.
        Cursor filas = filas();
        assertEquals(1, filas.getCount());
        filas.moveToFirst();
        assertEquals("1", filas.getString(0));
        assertEquals("Abarrotes Ejemplo Centro", filas.getString(1));
        assertEquals("5550000103", filas.getString(2));
    }

    @Test
    public void alAbrirLlenaElFormularioConLaFilaGuardadaYConsulta() throws Exception {
        // Seeds row ID 1 before a new activity is built, using the columns the form reloads: texto
        // for the RFC, sucursal, and numSeg1 to numSeg5, which get 5550000201 to 5550000205.
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("ID", 1);
        cv.put("texto", "FPR020202CD2");
        cv.put("sucursal", "1");
        for (int i = 1; i <= 5; i++) {
            cv.put("numSeg" + i, "555000020" + i);
        }
        db.insert("contacto", null, cv);

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("FPR020202CD2", texto(R.id.edtRfc));
        assertEquals("1", texto(R.id.edtNumeroSucursal));
        int[] numeros = {R.id.edtNumero1, R.id.edtNumero2, R.id.edtNumero3, R.id.edtNumero4, R.id.edtNumero5};
        for (int i = 0; i < 5; i++) {
            assertEquals("555000020" + (i + 1), texto(numeros[i]));
        }
        // The reloaded fields start a look-up on their own, and branch 1 of FPR020202CD2 answers
        // Ferretería Prueba.
        Apoyo.esperar(() -> texto(R.id.txvNegocio).length() > 0);
        assertEquals("Negocio: Ferretería Prueba", texto(R.id.txvNegocio));
    }
}
