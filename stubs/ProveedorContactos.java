/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
 * lacks: a plain provider holding a few phone entries. A query on a picked entry's URI
 * (…/data/phones/ID or …/data/ID) answers that entry's row, NUMBER column included.
 * The start and the tests register it with Robolectric.setupContentProvider.
 */
package com.example.alertainteligenteususarioscanacov01;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public class ProveedorContactos extends ContentProvider {
    static final String[][] CONTACTOS = {
            {"1", "Ana López", "5550000101"},
            {"2", "Bruno Díaz", "5550000102"},
            {"3", "Carla Ruiz", "5550000103"},
    };

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER});
        String id = String.valueOf(ContentUris.parseId(uri));
        for (String[] contacto : CONTACTOS) {
            if (contacto[0].equals(id)) {
                cursor.addRow(contacto);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return Phone.CONTENT_ITEM_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
