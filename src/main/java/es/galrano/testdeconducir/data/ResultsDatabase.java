/*
 * Stores finished test results in a local SQLite table of auto-numbered rows holding only the fail
 * count. Results are added with insert, read back newest first with getAll, and counted either in
 * total or as failed tests, where more than 3 fails counts as failed. The helper creates the table
 * on first open and recreates it empty on upgrade.
 */
package es.galrano.testdeconducir.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class ResultsDatabase extends SQLiteOpenHelper {
    public final String tableName = "tests_done";
    public final String idColumn = "id";
    public final String failsColumn = "fails";
    public final int minimumFails = 0;
    public final int version = 1;

    private String createTableSql =
            "CREATE TABLE " + tableName +
                    " ( " +
                    idColumn + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    failsColumn + " INTEGER" +
                    ")";

    public ResultsDatabase(Context context) {
        super(context, "my_car_tests.db", null, 1);
    }

    /**
     * Ids autoincrement, so descending id order puts the latest test first.
     */
    private String orderClause() {
        return " order by " + idColumn + " DESC";
    }

    public List<TestResult> getAll() {
        List<TestResult> items = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        String selectAll = "SELECT * FROM " + tableName + orderClause();
        Cursor cursor = db.rawQuery(selectAll, null);

        // An empty table leaves moveToFirst false and yields an empty list.
        if  (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                // Only the fail count is stored, so each TestResult is rebuilt from it alone.
                int fails = cursor.getInt(cursor.getColumnIndex(failsColumn));
                TestResult testResult = new TestResult(fails);
                items.add(testResult);

                cursor.moveToNext();
            }
        }
        cursor.close();

        return items;
    }

    public void insert(TestResult item) {
        ContentValues values = new ContentValues();
        values.put(failsColumn, item.getFails());

        SQLiteDatabase writableDb = this.getWritableDatabase();
        writableDb.insert(tableName, null, values);
    }

    public int countAll() {
        String query = "SELECT count(" + failsColumn + ") FROM " + tableName;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        int number = cursor.getInt(0);
        cursor.close();
        return number;
    }

    public int countFailed() {
        // The limit of 3 mirrors TestResult.isSuitable, which passes up to 3 fails, so this counts
        // the tests not passed.
        String query = "SELECT count(" + failsColumn + ") FROM " + tableName + " WHERE " +
                        failsColumn + " > 3";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        int number = cursor.getInt(0);
        cursor.close();
        return number;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        db.execSQL(createTableSql);
    }
}
