/*
 * Lets the user register an RFC, a branch number and up to five emergency phone numbers, and keeps
 * them in a single row with ID 1 of the local SQLite table contacto. On creation the fragment
 * fills the form from that row and, if a branch number is present, asks the remote server for the
 * branch's business name, address, coordinates, status and app date. A further lookup runs each
 * time the branch field changes. The five image buttons open the phone contact picker, which fills
 * one number field. The save button then writes the form and the last lookup result into the row
 * and opens MainActivity.
 */
package com.example.alertainteligenteususarioscanacov01;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrarUsuarioFragment extends Fragment {

    /**
     * View references, assigned in onCreateView and null before it runs; the listeners and
     * consultarDatos read them.
     */
    private EditText edtRfc;
    private EditText edtNumeroSucursal;
    private TextView txvNegocio;
    private TextView txvDireccion;
    private EditText edtNumero1;
    private EditText edtNumero2;
    private EditText edtNumero3;
    private EditText edtNumero4;
    private EditText edtNumero5;
    private Button bttGuardar;
    private ImageButton imbContacto1;
    private ImageButton imbContacto2;
    private ImageButton imbContacto3;
    private ImageButton imbContacto4;
    private ImageButton imbContacto5;

    /**
     * Also the request code of the permission calls below, which onRequestPermissionsResult checks.
     */
    public static final int PICK_CONTACT_REQUEST = 1; // Solicitud para permisos de contactos

    /**
     * Branch data from the last server answer. consultarDatos writes these fields and the save
     * button copies them into the database row.
     */
    private String calle="", numeroExterior="", numeroInterior="", colonia="", municipio="", codigoPostal="", estatus="", negocio="";
    /**
     * The RFC and branch key sent in the last lookup, taken from the fields only when a lookup
     * starts. Save stores this rfc, not what the RFC field shows at save time.
     */
    private String rfc = "", numSucursal = "";
    /**
     * Copies of the five number fields, refreshed only when a save passes the checks.
     */
    private String numero1="", numero2="", numero3="", numero4="", numero5="";
    /**
     * Address text without the status, built after every server answer and saved in the direccion
     * column.
     */
    private String direccions = "";
    private String latitud = "";
    private String longitud = "";
    /**
     * Read again from SharedPreferences at the start of each lookup, so a changed setting takes
     * effect on the next request.
     */
    private String urlDatosC5 = "";
    /**
     * Expiry date from the server, saved as fecha_expiracion; it stays empty until an answer with
     * fecha_app arrives.
     */
    private String fechaApp = "";

    /**
     * Created on the first lookup and reused; onDestroy stops it.
     */
    RequestQueue requestQueue;
    private SQLiteDatabase db;
    /**
     * Rebuilt on each save, so no value from an earlier save is carried over.
     */
    ContentValues cv;

    /**
     * botonSeleccionado holds the contact button (1 to 5) that last opened the picker, and
     * onActivityResult uses it to choose the field to fill. At 0 no field is filled.
     */
    private int botonSeleccionado = 0;

    public RegistrarUsuarioFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_registrar_usuario, container, false);

        edtRfc              = v.findViewById(R.id.edtRfc);
        edtNumeroSucursal   = v.findViewById(R.id.edtNumeroSucursal);
        txvNegocio          = v.findViewById(R.id.txvNegocio);
        txvDireccion        = v.findViewById(R.id.txvDireccion);
        imbContacto1        = v.findViewById(R.id.imbContanto1);
        imbContacto2        = v.findViewById(R.id.imbContanto2);
        imbContacto3        = v.findViewById(R.id.imbContanto3);
        imbContacto4        = v.findViewById(R.id.imbContanto4);
        imbContacto5        = v.findViewById(R.id.imbContanto5);
        edtNumero1          = v.findViewById(R.id.edtNumero1);
        edtNumero2          = v.findViewById(R.id.edtNumero2);
        edtNumero3          = v.findViewById(R.id.edtNumero3);
        edtNumero4          = v.findViewById(R.id.edtNumero4);
        edtNumero5          = v.findViewById(R.id.edtNumero5);
        bttGuardar          = v.findViewById(R.id.bttGuardar);

        // The writable handle is kept in db for the save button, which reads and writes through it
        // later.
        DBHelper dbHelper = new DBHelper(getActivity());
        db = dbHelper.getWritableDatabase();
        // Only the first row is read; the save code keeps at most one row, the one with ID 1.
        Cursor c = db.rawQuery("SELECT * FROM contacto", null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();

            // Columns are read by position, so this mapping depends on the column order DBHelper
            // gives the table: 1 for the RFC, 10 for the branch, 2 to 4 and 12 to 13 for the five
            // numbers.
            edtRfc.setText(c.getString(1));
            edtNumeroSucursal.setText(c.getString(10));
            edtNumero1.setText(c.getString(2));
            edtNumero2.setText(c.getString(3));
            edtNumero3.setText(c.getString(4));
            edtNumero4.setText(c.getString(12));
            edtNumero5.setText(c.getString(13));

        }
        c.close();

        // The form is filled before the TextWatcher is attached, so restoring the branch does not
        // fire the watcher, and the lookup is started here instead.
        if (edtNumeroSucursal.getText().toString().length() > 0) {
            rfc = edtRfc.getText().toString();
            numSucursal = edtNumeroSucursal.getText().toString();
            consultarDatos();
        }

        //--------------------------------------------------------------------------------------------------------------//
        //proceso para guardar datos
        //--------------------------------------------------------------------------------------------------------------//
        imbContacto1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the permission check so a picker opened from
                // onRequestPermissionsResult still fills this button's field. On releases before M
                // the click only records botonSeleccionado and opens no picker.
                botonSeleccionado = 1;
                // Runtime permissions exist only from M on; below it, permissions are granted at
                // install.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int callPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS);

                    if (callPermission != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PICK_CONTACT_REQUEST);
                    } else {
                        // Limiting the type to phone entries makes the picker return the URI of a
                        // single phone row, which onActivityResult queries for its NUMBER column.
                        Intent intent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
                        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        startActivityForResult(intent, PICK_CONTACT_REQUEST);
                    }
                }
            }
        });

        // Same flow as the first button, recording 2 so the picked number goes to the second
        // field.
        imbContacto2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                botonSeleccionado = 2;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int callPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS);

                    if (callPermission != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PICK_CONTACT_REQUEST);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
                        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        startActivityForResult(intent, PICK_CONTACT_REQUEST);
                    }
                }
            }
        });

        // Same flow, recording 3 for the third field.
        imbContacto3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                botonSeleccionado = 3;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int callPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS);

                    if (callPermission != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PICK_CONTACT_REQUEST);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
                        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        startActivityForResult(intent, PICK_CONTACT_REQUEST);
                    }
                }
            }
        });

        // Same flow, recording 4 for the fourth field.
        imbContacto4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                botonSeleccionado = 4;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int callPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS);

                    if (callPermission != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PICK_CONTACT_REQUEST);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
                        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        startActivityForResult(intent, PICK_CONTACT_REQUEST);
                    }
                }
            }
        });

        // Same flow, recording 5 for the fifth field.
        imbContacto5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                botonSeleccionado = 5;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int callPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS);

                    if (callPermission != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PICK_CONTACT_REQUEST);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
                        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        startActivityForResult(intent, PICK_CONTACT_REQUEST);
                    }
                }
            }
        });

        bttGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first empty field. The two labels are empty
                // until a lookup returns at least one branch, so saving needs a successful lookup
                // first.
                if (edtRfc.getText().toString().equals("")) {
                    edtRfc.setError("Campo Obligatorio");
                } else if (edtNumeroSucursal.getText().toString().equals("")){
                    edtNumeroSucursal.setError("Campo Obligatorio");
                } else if (txvNegocio.getText().toString().equals("")){
                    txvNegocio.setError("No hay datos");
                } else if (txvDireccion.getText().toString().equals("")){
                    txvDireccion.setError("No hay datos");
                } else {
                    numero1 = edtNumero1.getText().toString();
                    numero2 = edtNumero2.getText().toString();
                    numero3 = edtNumero3.getText().toString();
                    numero4 = edtNumero4.getText().toString();
                    numero5 = edtNumero5.getText().toString();

                    // The table is used as one record keyed by ID 1. A missing row leads to an
                    // insert, an existing one to an update of the same columns.
                    Cursor c = db.rawQuery("SELECT * FROM contacto WHERE ID=1", null);
                    Intent intent;
                    if (c.getCount() <= 0) {
                        cv = new ContentValues();
                        // The ID is set explicitly so that later saves find the row with the WHERE
                        // ID=1 query and update it.
                        cv.put("ID", 1);
                        cv.put("texto", rfc);
                        cv.put("numSeg1", numero1);
                        cv.put("numSeg2", numero2);
                        cv.put("numSeg3", numero3);
                        cv.put("numSeg4", numero4);
                        cv.put("numSeg5", numero5);
                        // Comes from the last answer. If the last answer had no fecha_app, the
                        // value from an earlier answer, or an empty string, is saved.
                        cv.put("fecha_expiracion", fechaApp);
                        cv.put("sucursal", edtNumeroSucursal.getText().toString());
                        // With negocio at its initial empty string this test still passes, so
                        // empty location fields are written when no answer has arrived.
                        if (negocio != null) {
                            cv.put("direccion", direccions);
                            cv.put("negocio", negocio);
                            cv.put("estatus", estatus);
                            cv.put("latitud", latitud);
                            cv.put("longitud", longitud);
                        }
                        db.insert("contacto", null, cv);
                        Log.e("Datos Agregar", "Primera vez a BD" + cv);
                        Toast.makeText(getContext(), "Datos agregados correctamente", Toast.LENGTH_SHORT).show();
                        // Opens MainActivity after the write. This fragment's activity is not
                        // finished here.
                        intent = new Intent(getContext(), MainActivity.class);
                        startActivity(intent);
                    } else {
                        cv = new ContentValues();
                        cv.put("texto", rfc);
                        cv.put("numSeg1", numero1);
                        cv.put("numSeg2", numero2);
                        cv.put("numSeg3", numero3);
                        cv.put("numSeg4", numero4);
                        cv.put("numSeg5", numero5);
                        cv.put("fecha_expiracion", fechaApp);
                        cv.put("sucursal", edtNumeroSucursal.getText().toString());
                        if (negocio != null) {
                            cv.put("direccion", direccions);
                            cv.put("negocio", negocio);
                            cv.put("estatus", estatus);
                            cv.put("latitud", latitud);
                            cv.put("longitud", longitud);
                        }
                        // Changes only the row with ID 1 and writes the same columns as the insert
                        // branch, except ID.
                        db.update("contacto", cv, "ID='1'", null);
                        Log.e("Datos para guardar", ""+ cv);
                        Toast.makeText(getContext(), "Datos modificados correctamente", Toast.LENGTH_SHORT).show();
                        intent = new Intent(getContext(), MainActivity.class);
                        startActivity(intent);
                    }
                    c.close();
                }

            }
        });

        //--------------------------------------------------------------------------------------------------------//
        //proceso para consultar datos
        //--------------------------------------------------------------------------------------------------------//
        edtNumeroSucursal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on each edit, so typing a four-digit key starts four lookups;
                // consultarDatos cancels the older ones and only the last can update the form.
                // Clearing the field starts none and leaves the labels as they are.
                if (s.length() > 0) {
                    rfc = edtRfc.getText().toString();
                    numSucursal = edtNumeroSucursal.getText().toString();
                    consultarDatos();
                }

            }
        });

        return v;
    }

    //-------------------------------------------------------------------------------------------------------------------------------------------------//
    //Proceso para ingresar contactos
    //-------------------------------------------------------------------------------------------------------------------------------------------------//
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The same code is used for the permission request and the picker, so this check matches
        // only this fragment's own request.
        if (requestCode == PICK_CONTACT_REQUEST) {
            // Opens the picker right away for the button already recorded in botonSeleccionado. Any
            // other result, including a cancelled dialog with an empty array, only shows the toast.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(intent, PICK_CONTACT_REQUEST);
            } else {
                Toast.makeText(getContext(), "No cuenta con los permisos necesarios", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PICK_CONTACT_REQUEST && resultCode == Activity.RESULT_OK) {
            // The picker returns the content URI of the chosen phone row. A RESULT_OK reply is
            // expected to carry it.
            Uri contactUri = data.getData();

            String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
            Cursor cursor = getContext().getContentResolver().query(contactUri, projection, null, null, null);
            // A single phone URI yields one row, so the first row holds the number.
            cursor.moveToFirst();

            int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            String number = cursor.getString(column);
            cursor.close();
            // Exactly one field receives the number, chosen by botonSeleccionado. The number is
            // copied into the field as is, without formatting.
            if (botonSeleccionado == 1)  edtNumero1.setText(number);
            if (botonSeleccionado == 2)  edtNumero2.setText(number);
            if (botonSeleccionado == 3)  edtNumero3.setText(number);
            if (botonSeleccionado == 4)  edtNumero4.setText(number);
            if (botonSeleccionado == 5)  edtNumero5.setText(number);
        }
    }

    //-----------------------------------------------------------------------------------------------------------------//
    //Proceso para consultar los datos del rfc y numero de sucursal
    //-----------------------------------------------------------------------------------------------------------------//
    private void consultarDatos() {
        // Both parameters are URL-encoded, so characters such as & or spaces in the RFC or branch
        // key cannot split the query string.
        // The server's base address is a setting, read the way MenuFragment reads its URL.
        urlDatosC5 = getActivity().getSharedPreferences("Url mistika", Context.MODE_PRIVATE).getString("URL_DATOS_C5", "https://registro.example/alertas/");
        // Example: rfc "AB C&1" and clave "12" give
        // "...consultarDatosNuevaApp.php?rfc=AB%20C%261&clave=12".
        String url = urlDatosC5 + "consultarDatosNuevaApp.php?rfc="+Uri.encode(rfc)+"&clave="+Uri.encode(numSucursal);
        Log.e("Url", ""+url);

        // Volley calls both listeners on the main thread, so they can change the views directly.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // When the array has several elements, each one overwrites the fields and the last
                // one wins. An empty array leaves the fields from the previous response, or the
                // initial empty strings, and clears the labels.
                for (int i = 0; i < response.length(); i++){
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);

                        // getString throws JSONException when a key is missing. Fields already
                        // assigned for this element keep their new values, and the later ones keep
                        // their old values. For example, a missing estatus leaves estatus and
                        // fechaApp as before.
                        negocio           = jsonObject.getString("nombre_sucursal");
                        calle             = jsonObject.getString("calle");
                        numeroExterior    = jsonObject.getString("num_exterior");
                        numeroInterior    = jsonObject.getString("num_interior");
                        colonia           = jsonObject.getString("colonia");
                        municipio         = jsonObject.getString("municipio");
                        codigoPostal      = jsonObject.getString("codigo_postal");
                        latitud           = jsonObject.getString("latitud");
                        longitud          = jsonObject.getString("longitud");
                        estatus           = jsonObject.getString("estatus");
                        fechaApp           = jsonObject.getString("fecha_app");

                        Log.e("Datos",""+negocio);
                    } catch (JSONException e) {
                        // The toast appears once for each element that fails, and the loop goes on
                        // to the next element.
                        Toast.makeText(getContext(), "No se encuentra algún resultado", Toast.LENGTH_SHORT).show();
                    }
                }
                // With nothing found the labels stay empty, so the save checks stop at them.
                if (response.length() > 0) {
                    txvNegocio.setText("Negocio: " + negocio);
                    txvDireccion.setText("Dirección: " + calle + ", número " + numeroExterior + ", interior "+ numeroInterior + ", col. " +colonia+", "+municipio+", C.P "+codigoPostal + ", estatus "+estatus);
                } else {
                    txvNegocio.setText("");
                    txvDireccion.setText("");
                }
                // Built even for an empty answer, from whatever the fields hold. With every field
                // empty it reads "Dirección: , número , interior , col. , , C.P ".
                direccions = "Dirección: " + calle + ", número " + numeroExterior + ", interior "+ numeroInterior + ", col. " +colonia+", "+municipio+", C.P "+codigoPostal;
                Log.e("Negocio Direccion", "Negocio: " + txvNegocio.getText().toString()+"\n"+txvDireccion.getText().toString()+"\nLatitud ="+latitud+ "\nLongitud ="+longitud+"\nFecha App" + fechaApp);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed request the labels and the stored fields keep their previous values.
                Toast.makeText(getContext(), "  ERROR\nRevisar su conexión a internet", Toast.LENGTH_SHORT).show();
                Log.e("Error de conexion", ""+error);
            }
        });
        // One queue serves every lookup; a new lookup cancels the one before, so a late answer
        // for an earlier branch number is dropped.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
        requestQueue.cancelAll(this);
        jsonArrayRequest.setTag(this);
        requestQueue.add(jsonArrayRequest);
    }

    @Override
    public void onDestroy() {
        // Only requests tagged with this fragment are cancelled, which is every request
        // consultarDatos adds.
        super.onDestroy();
        // Releases the queue's threads and drops answers that would reach a closed screen.
        if (requestQueue != null) {
            requestQueue.cancelAll(this);
            requestQueue.stop();
        }
    }

}
