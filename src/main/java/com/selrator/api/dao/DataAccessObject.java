/*
 * Stores raw JSON per id in a SQLite table named after the response class's simple name, one row
 * per id with an expiration timestamp. On load it rebuilds objects through the deserializer that
 * DeserializerFactory picks for that class. Writes replace any row with the same id, and loads see
 * only rows whose timestamp is still in the future. The database comes from the DatabaseHelper
 * singleton, so DatabaseHelper.init must have run before construction, and the table must be one
 * that DatabaseHelper creates.
 */
package com.selrator.api.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;
import com.selrator.api.ApiException;
import com.selrator.api.deserializers.DeserializerFactory;
import com.selrator.utils.Logger;

import java.util.ArrayList;

/**
 * Retrieves, deletes, and saves data to a sqlite database.
 *
 * @param <T> The Response type that this DAO retrieves.
 */
public class DataAccessObject<T> implements IDataAccessObject<T> {

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_EXPIRATION_TIMESTAMP = "expiration_timestamp";
    public static final String COLUMN_DATA = "data";

    protected String table;

    /**
     * The table name is formatted into the query; the id and the current time are bound as
     * arguments.
     */
    private String SQL_LOAD = "SELECT * FROM %s WHERE id=? AND expiration_timestamp>?";
    private String SQL_DELETE = COLUMN_ID + "=?";
    private String SQL_DELETE_MULTIPLE = COLUMN_ID + " IN (%s)";

    private DatabaseHelper dbHelper;
    protected Class clazz;

    @Inject
    public DataAccessObject(Context context, Class clazz) {

        dbHelper = DatabaseHelper.getInstance();
        this.clazz = clazz;
        // Must match a table created in DatabaseHelper.onCreate, which uses the same getSimpleName
        // values.
        table = clazz.getSimpleName();

    }

    public void save(String id, String data, Long expirationTime) {

        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, id);
        values.put(COLUMN_EXPIRATION_TIMESTAMP, expirationTime);
        values.put(COLUMN_DATA, data);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Because id is the primary key, CONFLICT_REPLACE turns a save for an existing id into an
        // overwrite; a result of -1 signals that the insert failed.
        long result = db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);

        if (result == -1) {
            String exceptionMessage = String.format("Save failed. id:%s response:%s", id, data);
            throw new SQLException(exceptionMessage);
        }


    }

    public T load(String id) {

        T t = null;

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        long currentTime = System.currentTimeMillis();
        String query = String.format(SQL_LOAD, table);

        Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(id), String.valueOf(currentTime)});

        try {

            cursor.moveToFirst();

            // id is the primary key, so there is at most one row; no row means the id is missing
            // or expired, and the method returns null.
            if (cursor.getCount() > 0) {
                String json = cursor.getString(cursor.getColumnIndex(COLUMN_DATA));
                t = (T) DeserializerFactory.getDeserializer(clazz).deserialize(json);
            }

        } catch (ApiException e) {
            // A payload that fails to deserialize is logged and yields null instead of an
            // exception.
            Logger.e(e.getMessage());
        } finally {
            cursor.close();
        }

        return t;

    }

    public void delete(String id) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(table, SQL_DELETE, new String[] {String.valueOf(id)});

    }

    public void delete(ArrayList<String> ids) {

        // Example: ids [a, b, c] give the clause id IN (?, ?, ?) with a, b and c bound in order,
        // so ids are never spliced into the SQL.
        String idString = generateIdString(ids);
        String where = String.format(SQL_DELETE_MULTIPLE, idString);
        String[] whereArgs = new String[ids.size()];
        for (int i = 0; i < whereArgs.length; i++) {
            whereArgs[i] = String.valueOf(ids.get(i));
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(table, where, whereArgs);

    }

    public void deleteAll() {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // this will enable the count of rows deleted to be returned
        final String WHERE_ALL = "1";
        db.delete(table, WHERE_ALL, null);

    }

    // ------------------------------------- PRIVATE ---------------------------------------------

    /** Builds one bind placeholder per id, separated by commas. */
    private String generateIdString(ArrayList<String> ids) {

        StringBuilder sb = new StringBuilder();

        int size = ids.size();
        for (int i = 0; i < size; i++) {
            sb.append("?");
            if (i < (size - 1)) {
                sb.append(", ");
            }
        }

        return sb.toString();
    }
}
