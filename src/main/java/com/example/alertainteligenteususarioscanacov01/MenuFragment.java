/*
 * Builds a menu screen as a vertical RecyclerView of options. It reads a server base URL from
 * private shared preferences when the view is created. A single click listener on the adapter
 * looks up the clicked item's name and compares it with fixed strings. Depending on the match, it
 * opens an activity, asks for confirmation before closing the app, or opens a web page in a
 * browser.
 */
package com.example.alertainteligenteususarioscanacov01;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class MenuFragment extends Fragment {
    private ArrayList<Menu> listaMenu;
    private RecyclerView recyclerView;
    private SharedPreferences prefsUrl;
    private String urlServer = "";
    private String opcion = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns this view and the framework adds it
        // to the container itself.
        View view = inflater.inflate(R.layout.fragment_menu, container, false);

        // If the preferences hold no "URL" key yet, urlServer becomes an empty string.
        this.prefsUrl = getActivity().getSharedPreferences("Url mistika", Context.MODE_PRIVATE);
        this.urlServer = prefsUrl.getString("URL", "");

        this.listaMenu = new ArrayList<Menu>();
        recyclerView = view.findViewById(R.id.rcvOpciones);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));

        // The list must be filled before the adapter is created, because the adapter is given this
        // same list.
        llenarListaMenu();

        MenuAdapter adapter = new MenuAdapter(listaMenu);
        recyclerView.setAdapter(adapter);

        adapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked row's position in the adapter indexes into listaMenu. Dispatch is by
                // exact text, so these strings must match the names added in llenarListaMenu
                // character for character, including accents.
                opcion = listaMenu.get(recyclerView.getChildAdapterPosition(view)).getNombre();

                if (opcion.equals("Información")) {
                    intentInformacion();
                } else if (opcion.equals("Preguntas Frecuentes")) {
                    intentPreguntasFrecuentes();
                } else if (opcion.equals("Términos y Condiciones")) {
                    intentTerminosCondiciones();
                } else if (opcion.equals("Salir")) {
                    // The user has to confirm before the app closes, and cancelling leaves the
                    // current screen as it is.
                    new AlertDialog.Builder(getContext())
                            .setMessage("¿Desea cerrar sesión?")
                            .setPositiveButton("Cerrar sesión", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Closes every activity of the app, the MainActivity screens the saves stacked included.
                                    getActivity().finishAffinity();
                                }
                            })
                            .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Only closes the dialog, and nothing else changes.
                                    dialogInterface.cancel();
                                }
                            })
                            .show();
                } else if (opcion.equals("Tienda")) {
                    // The page name is appended directly to the stored base URL with no separator
                    // added.
                    Uri uri = Uri.parse(urlServer + "mistika.php");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        });

        return view;
    }

    private void intentTerminosCondiciones() {
        Intent terminosCondiciones = new Intent(getContext(), TerminosCondicionesActivity.class);
        startActivity(terminosCondiciones);
    }

    private void intentPreguntasFrecuentes() {
        Intent preguntasFrecuentes = new Intent(getContext(), PreguntasFrecuentesActivity.class);
        startActivity(preguntasFrecuentes);
    }

    private void intentInformacion() {
        Intent informacion = new Intent(getContext(), InformacionActivity.class);
        startActivity(informacion);
    }

    /**
     * The order in which items are added sets their order on screen, and each name is the key that
     * onClick matches on.
     */
    private void llenarListaMenu() {
        this.listaMenu.add(new Menu("Información", R.drawable.informacion));
        this.listaMenu.add(new Menu("Preguntas Frecuentes", R.drawable.preguntas_frecuentes));
        this.listaMenu.add(new Menu("Términos y Condiciones", R.drawable.terminos_condiciones));
        this.listaMenu.add(new Menu("Salir", R.drawable.salir));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
