/*
 * Stand-in for the registry server (consultarDatosNuevaApp.php?rfc=..&clave=..), which can't be
 * had here. A small HTTP server on 127.0.0.1 (a free port) that reads a tab-separated data file
 * whose header names the columns, and answers the rows whose rfc and clave match the query as a
 * JSON array of objects keyed by the other columns; no match gives []. A row with fewer cells
 * than the header gives objects that lack the missing keys.
 */
package com.example.alertainteligenteususarioscanacov01;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServidorRegistro {
    private final HttpServer servidor;

    public ServidorRegistro(String archivoDatos) throws IOException {
        final List<String> lineas = Files.readAllLines(Paths.get(archivoDatos), StandardCharsets.UTF_8);
        final String[] columnas = lineas.get(0).split("\t");
        servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        servidor.createContext("/consultarDatosNuevaApp.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange intercambio) throws IOException {
                Map<String, String> parametros = new HashMap<>();
                String consulta = intercambio.getRequestURI().getRawQuery();
                for (String par : (consulta == null ? "" : consulta).split("&")) {
                    String[] claveValor = par.split("=", 2);
                    parametros.put(URLDecoder.decode(claveValor[0], "UTF-8"),
                            claveValor.length > 1 ? URLDecoder.decode(claveValor[1], "UTF-8") : "");
                }
                JSONArray respuesta = new JSONArray();
                try {
                    for (String linea : lineas.subList(1, lineas.size())) {
                        String[] celdas = linea.split("\t", -1);
                        JSONObject fila = new JSONObject();
                        Map<String, String> campos = new HashMap<>();
                        for (int i = 0; i < celdas.length && i < columnas.length; i++) {
                            campos.put(columnas[i], celdas[i]);
                            if (!columnas[i].equals("rfc") && !columnas[i].equals("clave")) {
                                fila.put(columnas[i], celdas[i]);
                            }
                        }
                        if (campos.get("rfc").equals(parametros.get("rfc"))
                                && campos.get("clave").equals(parametros.get("clave"))) {
                            respuesta.put(fila);
                        }
                    }
                } catch (JSONException e) {
                    throw new IOException(e);
                }
                byte[] cuerpo = respuesta.toString().getBytes(StandardCharsets.UTF_8);
                intercambio.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                intercambio.sendResponseHeaders(200, cuerpo.length);
                try (OutputStream salida = intercambio.getResponseBody()) {
                    salida.write(cuerpo);
                }
            }
        });
        servidor.start();
    }

    /** The base address that the app's URL_DATOS_C5 setting takes, ending in a slash. */
    public String getUrl() {
        return "http://127.0.0.1:" + servidor.getAddress().getPort() + "/";
    }

    public void detener() {
        servidor.stop(0);
    }
}
