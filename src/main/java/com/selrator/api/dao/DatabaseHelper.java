/*
 * Process-wide SQLite helper: init creates the single instance once, and getInstance fails until
 * it has. The database holds one table per listed response class, each with id, expiration
 * timestamp and JSON columns. On each open, write-ahead logging is enabled and the open handle is
 * kept, so a low-priority background thread can delete rows that expired more than a day earlier.
 * Cleanup runs table by table with a short pause before each delete, and an error on one table is
 * logged without stopping the rest.
 */
package com.selrator.api.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selrator.api.models.Article;
import com.selrator.api.models.SectionFrontResponse;
import com.selrator.utils.Logger;
import com.melmeza.models.NavigationResponse;

import org.joda.time.DateTime;

/**
 * Initializes and provides the database.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    // If you change the database schema, you must increment the database version.
    public static final String DATABASE_NAME = "TGAMDB";
    public static final int DATABASE_VERSION = 1;

    /**
     * Table names are the classes' simple names, the same names DataAccessObject derives, so a
     * class missing from this list has no table.
     */
    private static final String[] TABLES = new String[] {
            NavigationResponse.class.getSimpleName(),
            SectionFrontResponse.class.getSimpleName(),
            Article.class.getSimpleName()
    };

    private static DatabaseHelper instance;

    /**
     * Synchronized so that concurrent callers create only one instance; later calls keep the first
     * context.
     */
    public static synchronized void init(Context ctx) {
        if (instance == null) instance = new DatabaseHelper(ctx);
    }

    public static DatabaseHelper getInstance() {
        if (instance == null)
            throw new IllegalStateException("DatabaseHelper instance is null, because init() was never called");
        return instance;
    }

    private DatabaseHelper(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {

        for (String table : TABLES) {
            // This column order is what debug's index reads 0, 1 and 2 rely on.
            String SQL_CREATE_TABLE = String.format( "CREATE TABLE %s (id TEXT PRIMARY KEY, expiration_timestamp LONG, data TEXT)", table );
            db.execSQL( SQL_CREATE_TABLE );
        }

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        db.enableWriteAheadLogging();
        // Runs on each open, so stale rows are swept every time the database is opened.
        cleanStaleDataAsync( db );
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs; existing tables and rows are left as they are.
        Logger.d("upgrade");
    }

    // -------------------------------------- PUBLIC ---------------------------------------------

    public void cleanStaleDataAsync()  {

        // db is set only by the private overload called from onOpen, so before the first open this
        // does nothing.
        if ( db != null ) {
            new DbCleaner(db).start();
        }

    }

    // ------------------------------------- PRIVATE ---------------------------------------------

    private static final String SQL_COUNT = "SELECT COUNT(*) FROM %s";
    private static final String SQL_COUNT_STALE = "SELECT COUNT(*) FROM %s WHERE expiration_timestamp<%s";
    /**
     * The cutoff is formatted into the clause as a literal number instead of being bound.
     */
    private static final String SQL_DELETE_STALE = "expiration_timestamp<%s";
    private static final String SQL_DEBUG = "SELECT * FROM %s";

    private SQLiteDatabase db;

    private void cleanStaleDataAsync( SQLiteDatabase db ) {
        this.db = db;
        cleanStaleDataAsync();
    }


    private class DbCleaner extends Thread {

        /**
         * 86,400,000 ms, which fits in an int.
         */
        private final static int DAY_IN_MILLISECONDS = 24 * 60 * 60 * 1000;
        private SQLiteDatabase db;

        {
            setPriority( Thread.MIN_PRIORITY );
        }

        public DbCleaner( SQLiteDatabase db ) {
            this.db = db;
        }

        @Override
        public void run() {

            // Example: at 100,000,000 ms the cutoff is 13,600,000, so a row leaves a full day
            // after its stored expiry; rows stamped Long.MAX_VALUE never match.
            long oneDayAgo = System.currentTimeMillis() - DAY_IN_MILLISECONDS;

            for (String table : TABLES) {
                // A 50 ms pause before each table's delete.
                sleep();
                try {
                    String where = String.format(SQL_DELETE_STALE, oneDayAgo);
                    db.delete(table, where, null);
                } catch (Throwable t) {
                    // Throwable is caught so that one failing table does not end the loop over the
                    // others.
                    Logger.e("Error while deleting stale data for " + table + ": " + t);
                }
            }

        }

        private void debug(String table, long timestamp) {

            // Counts all rows and the rows below timestamp, then logs each row's id, its expiry as
            // a DateTime and the first ten characters of its data.
            int rowCount = getRowCount(String.format(SQL_COUNT, table));
            int staleRowCount = getRowCount(String.format(SQL_COUNT_STALE, table, timestamp));

            Logger.d("\n");
            Logger.d(table + " : rowCount(" + rowCount + ") : staleRowCount(" + staleRowCount + ")");
            Logger.d("----------------------------------------------------------------------------");

            Cursor cursor = db.rawQuery(String.format(SQL_DEBUG, table), null);

            while ( cursor.moveToNext() ) {
                String id   = cursor.getString(0);
                long time = cursor.getLong(1);
                String data = cursor.getString(2).substring(0, 10);
                Logger.d( id + "    " + new DateTime( time ) + "    " + data );
            }
            Logger.d("\n");

        }

        /**
         * Reads the first column of the first row, which is the shape a COUNT(*) query returns.
         */
        private int getRowCount(String query) {

            Cursor cursor = db.rawQuery(query, null);
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            cursor.close();
            return count;
        }

        private void sleep() {

            try {
                // An interrupt is printed and the pause simply ends early.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

}
