/*
 * Holds one menu row's label and the drawable resource id of its icon, both fixed at construction.
 */
package com.example.alertainteligenteususarioscanacov01;

public class Menu {
    private String nombre;
    private int icono;

    public Menu(String nombre, int icono) {
        this.nombre = nombre;
        this.icono = icono;
    }

    public String getNombre() { return nombre; }

    public int getIcono() { return icono; }
}
