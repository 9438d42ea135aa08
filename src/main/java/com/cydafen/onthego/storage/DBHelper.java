/*
 * Keeps one cached helper and brings the database schema up to date whenever a helper is built.
 * getInstance takes the SQLite version from the app's versionCode and builds a new helper when
 * none exists or the context differs. Each ALTER or CREATE sits in its own try block, so a
 * statement that fails because the column or table already exists does not stop the rest.
 */
package com.cydafen.onthego.storage;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens CydafenDataBase.sqlite and fills it from the prebuilt copy in assets when the ACTION_LOG
 * table is absent. It then adds columns and tables that older files lack.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "CydafenDataBase.sqlite";
    /**
     * getInstance sets this to versionCode + 17 before the constructor reads it (versionCode 15
     * gives 32), and it keeps its earlier value if the package lookup fails.
     */
    private static int NEW_DATABASE_VERSION = 32;

    /**
     * When false, a deleted file is not refilled, so the reopened database starts new and empty
     * because onCreate creates nothing.
     */
    private static boolean DEBUG = true;

    private static String PKG;
    private static String TAG = "DBHelper";

    private SQLiteDatabase mSQLiteDatabase;
    private Context mContext;

    private static DBHelper instance = null;

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (Build.VERSION.SDK_INT >= 16) {
            db.disableWriteAheadLogging();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        System.out.println("oldVersion: " + oldVersion + " newVersion: " + newVersion);
        if (newVersion > oldVersion) {
            try {
                db.execSQL("ALTER TABLE OFFLINE_FORM ADD COLUMN DATE_TIME TEXT");
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                db.execSQL("ALTER TABLE COMPANYDETAILS ADD COLUMN mHIDEMENUITEMS VARCHAR");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                db.execSQL("CREATE TABLE Notification_Data (" +
                        "notificationId VARCHAR, " +
                        "message VARCHAR, " +
                        "date VARCHAR, " +
                        "time VARCHAR, " +
                        "readStatus INTEGER)");
            }catch (Exception e) {
                e.printStackTrace();
            }
            try {
                db.execSQL("CREATE TABLE Notification_Saved_Data (" +
                        "notificationId VARCHAR, " +
                        "message VARCHAR, " +
                        "date VARCHAR, " +
                        "time VARCHAR, " +
                        "readStatus INTEGER)");
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static DBHelper getInstance(Context context) {
        String packageName = "";

        int DATABASE_VERSION = 0;
        try {
            packageName = context.getPackageName();
            DATABASE_VERSION = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
            NEW_DATABASE_VERSION = DATABASE_VERSION + 17;
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (instance == null) {
            instance = new DBHelper(context, DATABASE_VERSION);
        } else {

            // A different context builds a new helper and repeats all the constructor's checks,
            // while the same context returns the cached helper.
            if (!context.equals(instance.mContext))
                instance = new DBHelper(context, DATABASE_VERSION);

        }
        return instance;
    }

    private DBHelper(Context context, int version) {
        super(context, DB_NAME, null, version);
        this.mSQLiteDatabase = getWritableDatabase();
        // getWritableDatabase has already raised the stored version to the one passed to super, so
        // this value equals versionCode.
        int oldVersion = mSQLiteDatabase.getVersion();
        boolean isActionLog = isTableExists(mSQLiteDatabase, "ACTION_LOG");
        mContext = context;
        PKG = context.getPackageName();

        File f = context.getDatabasePath(DB_NAME);

        // The earlier getWritableDatabase call has already created the file, so a missing
        // ACTION_LOG table, as in a new empty database, is what normally selects this branch.
        if (!f.exists() || !isActionLog) {
            close();
            try {
                if (f.exists() && !isActionLog) {
                    f.delete();
                }
            } catch (Exception e) {
            }

            if (DEBUG) {
                try {
                    InputStream e = mContext.getAssets().open(DB_NAME);
                    f.getParentFile().mkdirs();
                    FileOutputStream output = new FileOutputStream(f);
                    byte[] buffer = new byte[1024];
                    int length;

                    while ((length = e.read(buffer)) != -1) {
                        // Only length bytes are written, so a short final read adds no stale bytes
                        // from the buffer.
                        output.write(buffer, 0, length);
                    }

                    e.close();
                    output.close();

                } catch (IOException e) {
                }
            }
            // Reopening calls onUpgrade when the copied file's stored version is lower than the
            // one requested.
            this.mSQLiteDatabase = getWritableDatabase();
        }

        // With the package found, versionCode 15 gives 32 > 15, so this block runs on every
        // construction; on later runs, statements for existing columns or tables throw and are
        // caught.
        if (NEW_DATABASE_VERSION > oldVersion) {
            try {
                mSQLiteDatabase.execSQL("ALTER TABLE CATEGORY ADD COLUMN AccessCode TEXT");
            } catch (Exception e) {

            }
            try {
                mSQLiteDatabase.execSQL("ALTER TABLE COMPANYDETAILS ADD COLUMN mATTACHMENTS TEXT");
            } catch (Exception e) {

            }
            try {
                mSQLiteDatabase.execSQL("ALTER TABLE COMPANYDETAILS ADD COLUMN mHIDEMENUITEMS VARCHAR");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mSQLiteDatabase.execSQL("ALTER TABLE ACTION_LOG ADD COLUMN mEmail TEXT");
            } catch (Exception e) {

            }
            try {
                mSQLiteDatabase.execSQL("CREATE TABLE ContactList_Data (" +
                        "contactName TEXT, " +
                        "contactNumber TEXT, " +
                        "contactEmail TEXT, " +
                        "isUpdated INTEGER)");
            } catch (Exception e) {

            }

        }

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    public boolean isTableExists(SQLiteDatabase db, String tableName) {
        boolean isTableExists = false;
        if (tableName == null || db == null || !db.isOpen()) {
            return false;
        }
        // COUNT(*) always returns one row, which is 1 when the table exists and 0 otherwise.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[]{"table", tableName});
        if (!cursor.moveToFirst()) {
            return false;
        }
        int count = cursor.getInt(0);
        cursor.close();
        isTableExists = count > 0;
        return isTableExists;
    }

}
