// Stand-in for the LitePal ORM (org.litepal.LitePal), which no registry serves: a small working
// replacement over android.database.sqlite. initialize keeps the application context; the
// database is the file litepal.db, whose tables DataSupport creates on first use.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LitePal {

    private static Context context;
    private static SQLiteOpenHelper helper;

    public static synchronized void initialize(Context context) {
        LitePal.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A new application (each Robolectric test) gets its own database, not the last one's.
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            if (context == null) {
                throw new IllegalStateException("LitePal.initialize(Context) has not been called");
            }
            // The name and version are fixed here and onCreate builds nothing, while LitePal reads
            // both from litepal.xml and creates the mapped tables when the database is first
            // opened.
            helper = new SQLiteOpenHelper(context, "litepal.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }
}
