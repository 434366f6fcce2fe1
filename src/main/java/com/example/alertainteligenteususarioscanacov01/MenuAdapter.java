/*
 * Binds a list of Menu entries to RecyclerView rows inflated from item_menu, showing each entry's
 * name and icon. The adapter is itself the click listener of every row view it creates. It passes
 * each click to one outside listener set through setOnClickListener, so the caller works out the
 * row from the view.
 */
package com.example.alertainteligenteususarioscanacov01;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolderMenu> implements View.OnClickListener {
    /**
     * Kept by reference, not copied, so changes to the caller's list show only after the adapter
     * is notified.
     */
    private ArrayList<Menu> listaMenu;
    private View.OnClickListener listener;

    public MenuAdapter(ArrayList<Menu> listaMenu) {
        this.listaMenu = listaMenu;
    }

    @Override
    public ViewHolderMenu onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu, parent, false);
        // Set once per created view rather than per bind, since recycled views keep their
        // listener.
        view.setOnClickListener(this);
        return new ViewHolderMenu(view);
    }

    @Override
    public void onBindViewHolder(ViewHolderMenu holder, int position) {
        holder.txvNombre.setText(listaMenu.get(position).getNombre());
        holder.imvIcono.setImageResource(listaMenu.get(position).getIcono());
    }

    @Override
    public int getItemCount() { return listaMenu.size(); }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    // Hands the clicked row's view on, so the listener can ask the RecyclerView for its position.
    @Override
    public void onClick(View view) {
        // A click that arrives before any listener is set is ignored.
        if (listener != null) {
            listener.onClick(view);
        }
    }

    public class ViewHolderMenu extends RecyclerView.ViewHolder {
        TextView txvNombre;
        ImageView imvIcono;

        public ViewHolderMenu(View itemView) {
            super(itemView);
            txvNombre = itemView.findViewById(R.id.txvNombre);
            imvIcono = itemView.findViewById(R.id.imvIcono);
        }
    }
}
