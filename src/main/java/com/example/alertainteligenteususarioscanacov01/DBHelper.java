/*
 * Keeps a local SQLite database holding a single table of contact records, where every column is
 * stored as text. The column-name constants are public so other code can build queries and content
 * values against the same names. Android calls onCreate the first time the database is opened. It
 * calls onUpgrade whenever DATABASE_VERSION is higher than the version stored on the device.
 */
package com.example.alertainteligenteususarioscanacov01;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    //nombre de nuesta base de datos
    private static final String DATABASE_NAME = "db_contactos";
    /**
     * Raising this number makes onUpgrade run on the next open, which drops and recreates the
     * table, so all saved rows are lost.
     */
    private static final int DATABASE_VERSION = 69;
    //nombre de nuestra 1er tabla
    public static final String TABLE_NAME = "contacto";

    //Establece los nombres de las columnas de la tabla contactos
    public static final String CAMPO_ID = "ID";
    public static final String CAMPO_TEXTO = "texto";
    public static final String DIRECCION = "direccion";
    public static final String NEGOCIO = "negocio";
    public static final String ESTATUS = "estatus";
    public static final String LATITUD = "latitud";
    public static final String LONGITUD = "longitud";
    public static final String SUCURSAL = "sucursal";
    public static final String BANDERA = "bandera";
    public static final String CAMPO_NUMERO1 = "numSeg1";
    public static final String CAMPO_NUMERO2 = "numSeg2";
    public static final String CAMPO_NUMERO3 = "numSeg3";
    public static final String CAMPO_NUMERO4 = "numSeg4";
    public static final String CAMPO_NUMERO5 = "numSeg5";
    public static final String FECHA_EXPIRACION = "fecha_expiracion";

    private Context mContext;

    //Constructor
    public DBHelper(Context contexto) {
        super(contexto, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = contexto;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {//Aqui se creara nuestras tablas de contactos
        // The ID column must not be null but is not declared unique or as a primary key, so two
        // rows with the same ID are accepted. The columns numSeg4 and numSeg5 come after bandera
        // rather than next to numSeg1 to numSeg3.
        String query =  "CREATE TABLE " + TABLE_NAME + " ( " +
                CAMPO_ID + " TEXT NOT NULL," +
                CAMPO_TEXTO + " TEXT," +
                CAMPO_NUMERO1 + " TEXT," +
                CAMPO_NUMERO2 + " TEXT," +
                CAMPO_NUMERO3 + " TEXT," +
                DIRECCION + " TEXT," +
                NEGOCIO + " TEXT," +
                ESTATUS + " TEXT," +
                LATITUD + " TEXT," +
                LONGITUD + " TEXT," +
                SUCURSAL + " TEXT," +
                BANDERA + " TEXT," +
                CAMPO_NUMERO4 + " TEXT," +
                CAMPO_NUMERO5 + " TEXT," +
                FECHA_EXPIRACION + " TEXT)" ;


        db.execSQL(query);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        // The old table is dropped whatever oldVersion is, with no data carried over, and onCreate
        // then rebuilds it empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
