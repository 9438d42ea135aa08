/*
 * Wraps one SQLiteDatabase and a nested SQLiteOpenHelper that builds tables from rows of {table
 * name, column definitions}, and adds helpers that store company details, priorities and
 * categories and check for offline forms. createDatabase, reached through the three-argument
 * constructor, stores the table array in a static field so a later open() can build its helper
 * from it. open() creates the helper once per instance, using the app's version code as the schema
 * version, so a higher version code makes the helper drop and recreate the listed tables. The
 * query and write methods act on mSQLiteDatabase, which is non-null only between open() and
 * close().
 */
package com.cydafen.onthego.storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.cydafen.onthego.dto.CompanyDetailsDto;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Each instance holds at most one open SQLiteDatabase. The save and check methods below each open
 * "CydafenDataBase.sqlite", do their work, then close it again.
 */
public class DataBaseUtils {
	protected static final String TAG = DataBaseUtils.class.getCanonicalName();

	/**
	 * createDatabase overwrites this field and DATABASE_VERSION when it makes a new database, and
	 * the values are shared by every instance.
	 */
	public static String DATABASE_NAME 			= null;
	public static int    DATABASE_VERSION 		= 11;
	/**
	 * Each row is {tableName, columnDefinitions}, which is formatted as "CREATE TABLE
	 * name(definitions)".
	 */
	public static String CreateTableStatement[][]= null;

	public static final String KEY_ROW_ID 		= "_id";
	

	public static void copyDatabaseIntoApplication(Context context) {
		
		DBHelper.getInstance(context);
		
	}

	private SQLiteDatabase mSQLiteDatabase;
	private DataBaseHelper mDataBaseOpenHelper;
	private Context 	   mContext;
	private String 		   mDataBaseName;
	private int 		   mDataBaseVersion;

	public DataBaseUtils(Context ctx) {
		mContext = ctx;
	}

	/**
	 * A NameNotFoundException from the version-code lookup is printed and swallowed, so the object
	 * is still built.
	 */
	public DataBaseUtils(Context ctx, String DataBeseName,
			String[][] CreateTableStatement) {
		this(ctx);

		try {
			createDatabase(DataBeseName, CreateTableStatement);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs open() first, and an SQLException reaches the caller unchanged.
	 */
	public void execSQL(String sql) throws SQLException {
		try {
			mSQLiteDatabase.execSQL(sql);
		} catch (SQLException ex) {
			throw ex;
		}
	}

	/**
	 * Runs any SQL, not only inserts, and reports a failed statement as false instead of throwing.
	 */
	public boolean insetData(String quary) {
		try {
			mSQLiteDatabase.execSQL(quary);
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public void createDatabase(String DataBeseName,
			String[][] CreateTableStatement) throws NameNotFoundException {
		boolean statues = checkDataBase(DataBeseName);

		// The array is stored before either branch so that open() can build a helper with these
		// tables later.
		DataBaseUtils.CreateTableStatement = CreateTableStatement;
		if (!statues) {
			mDataBaseName 		= DataBeseName;
			// Using the app's version code as the schema version ties each schema change to a new
			// release.
			mDataBaseVersion 	= VersionUtils.getVersionCode(mContext);

			DATABASE_NAME 		= DataBeseName;
			DATABASE_VERSION 	= mDataBaseVersion;

			mDataBaseOpenHelper = new DataBaseHelper(mContext, mDataBaseName,
					mDataBaseVersion, CreateTableStatement);

			// getWritableDatabase makes SQLiteOpenHelper create the file and run onCreate, and
			// close() right after leaves it closed for the helpers below.
			open(DataBeseName);
			close();

		} else {
			// If this version code is higher than the stored one, onUpgrade drops and recreates
			// the listed tables before the loop runs.
			open(DataBeseName);
			// Existing database: try to add every table; ones that already exist fail and are skipped
			for (String s[] : CreateTableStatement) {
				try {
					// For example, the row {"T", "a TEXT, b INTEGER"} becomes CREATE TABLE T(a
					// TEXT, b INTEGER).
					mSQLiteDatabase.execSQL(String.format("CREATE TABLE %s(%s)",
							s[0], s[1]));
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}

			close();
		}
	}

	/**
	 * Compares exact, case-sensitive file names from Context.databaseList(), and an empty list
	 * gives false.
	 */
	private boolean checkDataBase(String DataBeseName) {
		boolean statues = false;

		String[] array = mContext.databaseList();

		for (String s : array) {
			if (s.equals(DataBeseName)) {
				statues = true;
				break;
			}
		}

		return statues;
	}

	public DataBaseUtils open(String DataBeseName) throws SQLException, NameNotFoundException {
		// The helper is built once and kept, so the name passed on later calls has no effect.
		if (mDataBaseOpenHelper == null) {
			mDataBaseOpenHelper = new DataBaseHelper(mContext, DataBeseName,
					VersionUtils.getVersionCode(mContext),
					CreateTableStatement);
		}
		// The first open after a version change may run onCreate or onUpgrade here, and the new
		// reference replaces any one held before.
		mSQLiteDatabase = mDataBaseOpenHelper.getWritableDatabase();

		return this;
	}

	/**
	 * Returns false only when closing throws, and calling it with nothing open just returns true.
	 */
	public boolean close() {
		try {
			if (mSQLiteDatabase != null) {
				mSQLiteDatabase.close();
				mSQLiteDatabase = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * checkColumns throws IllegalArgumentException before the query runs if the projection names a
	 * column the table lacks; a null projection selects every column and skips that check.
	 */
	public Cursor query(String table, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		checkColumns(table, projection);
        qb.setTables(table);
       
        return qb.query(mSQLiteDatabase, projection, selection, selectionArgs, null, null, sortOrder);
	}

	/**
	 * selection is the whole SQL statement, and its ? placeholders are bound from selectionArgs in
	 * order.
	 */
	public Cursor rawQuery(String table, String selection, String[] selectionArgs) {
		
		return mSQLiteDatabase.rawQuery(selection, selectionArgs);
	}
	
	/**
	 * SQLiteDatabase.insert returns the new row ID, or -1 when the insert fails.
	 */
	public long insert(String table, String nullColumnHack, ContentValues values) {
		return mSQLiteDatabase.insert(table, nullColumnHack, values);
	}

	public int delete(String table, String selection, String[] selectionArgs) {
		// The result stays -1 if the delete throws, and otherwise holds the number of rows
		// removed.
		int value = -1;
		
		try{
					
			value =  mSQLiteDatabase.delete(table, selection, selectionArgs);
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return value;
	}

	public int deleteAll(String table) {
		
		// A null selection removes every row of the table.
		return delete(table, null, null);
	}

	public int update(String table, ContentValues values, String selection, String[] selectionArgs) {
		
		// Returns the number of rows changed, and exceptions reach the caller.
		return mSQLiteDatabase.update(table, values, selection, selectionArgs);
	}

	private void checkColumns(String table, String[] projection) {
	    String[] available = null;
	    Cursor cursor = null;

		try {
			// Column names come from the cursor even when the table has no rows.
			cursor = mSQLiteDatabase.rawQuery("select * from " + table
					+ " limit 1", null);
			if (cursor != null) {
				available = cursor.getColumnNames();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		} 
	    
	    // Example: with table columns {_id, a} and projection {a, b}, b is missing, so the method
	    // throws.
	    if (projection != null) {
	        HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
	        HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));
	        // Check if all columns which are requested are available
	        if (!availableColumns.containsAll(requestedColumns)) {
	            throw new IllegalArgumentException("Unknown columns in projection");
	        }
	    }
	}

	@Override
	protected void finalize() throws Throwable {
	    // Closes any database still open when the object is garbage-collected.
	    close();
	    super.finalize();
	}

	static class DataBaseHelper extends SQLiteOpenHelper {
		private final String mCreateTableSt[][];
		
		/**
		 * Set to true whenever createDataBase runs, from either onCreate or onUpgrade.
		 */
		boolean mFreshDataBase;

		DataBaseHelper(Context ctx, String DataBeseName, int DataBeseVersion, String createTableSt[][]) {
			super(ctx, DataBeseName, null, DataBeseVersion);
			mCreateTableSt = createTableSt;
		}
		
		/**
		 * Stops at the first failing statement and returns false, so tables created before it
		 * remain; both callers ignore the result.
		 */
		private boolean createDataBase(SQLiteDatabase Db){
			
			mFreshDataBase = true;
			
			if(mCreateTableSt != null){
				for(String s[] : mCreateTableSt){
					try{
						Db.execSQL(String.format("CREATE TABLE %s(%s)", s[0], s[1]));
					}catch(SQLException e){
						e.printStackTrace();
						return false;
					}
				}
			}
			
			return true;
		}

		@Override
		public void onCreate(SQLiteDatabase krishnaDB) {
			createDataBase(krishnaDB);
		}

		@Override
		public void onUpgrade(SQLiteDatabase krishnaDb, int oldVersion, int newVersion) {
			if(mCreateTableSt != null){
				for(String s[] : mCreateTableSt){
					try{
						// Every listed table is dropped and then recreated, so its rows are lost,
						// while tables not in the array stay as they are.
						krishnaDb.execSQL(String.format("DROP TABLE IF EXISTS %s", s[0]));
					}catch(SQLException e){
						e.printStackTrace();
					}
				}
			}
			
			createDataBase(krishnaDb);
		}
	}
	

    public static class VersionUtils {

 
        /**
         * @return the currently running application's version code, as
         *         specified in the android manifest.xml.
         * @throws PackageManager
         *             .NameNotFoundException
         */
        
        public static int getVersionCode(Context ctx) throws NameNotFoundException {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
                0);
            
            return info.versionCode;
        }

    }

	/**
	 * @param companyDetailsData
	 *            built company data.
	 */
	public void saveCompanyDetailsData(CompanyDetailsDto companyDetailsData) {

		try {
			open("CydafenDataBase.sqlite");
			;
			// These keys must match the column names defined for COMPANYDETAILS in the table
			// array.
			ContentValues newDetailCategory = new ContentValues();
			newDetailCategory.put(
					"mCOMPANY_NAME",
					companyDetailsData.getmCompanyName());
			newDetailCategory.put("mACCESSCODE",
					companyDetailsData.getmAccessCode());
			newDetailCategory.put("mINTERNETURL",
					companyDetailsData.getmInternetUrl());
			newDetailCategory.put("mINTERNETMODE",
					companyDetailsData.getmInternetMode());
			newDetailCategory.put(
					"mOFFLINEMODE",
					companyDetailsData.getmOfflineMode());
			newDetailCategory.put("mFASTFORWARD",
					companyDetailsData.getmFastForward());
			newDetailCategory.put(
					"mCATEGORYLOCK",
					companyDetailsData.getmCategoryLock());
			newDetailCategory.put(
					"mINTERNETONLY",
					companyDetailsData.getmInternetOnly());
			newDetailCategory.put(
					"mFastForwardText",
					companyDetailsData.getmFastForwardText());
			newDetailCategory.put(
					"mATTACHMENTS",
					companyDetailsData.getmAttachments());
			newDetailCategory.put(
					"mHIDEMENUITEMS",
					companyDetailsData.getmHideMenusItems());
			// Each call adds another row, since nothing is deleted first.
			insert("COMPANYDETAILS", null,
					newDetailCategory);
			close();
			
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	}

	public void savePriorityData(String companyName, int priorityMap, int high,
			int medium, int low) {

		try {
			open("CydafenDataBase.sqlite");
			// Deleting first keeps at most one row per company; for example, saving company "X"
			// twice leaves only the second values.
			delete("PRIORITY_MAP",
					"mCompanyName" + "=?",
					new String[] { companyName });
			
			ContentValues priorityValues = new ContentValues();
			priorityValues.put("mCompanyName",
					companyName);
			priorityValues.put("mPriorityMap",
					priorityMap);
			priorityValues.put("mHigh", high);
			priorityValues.put("mMedium", medium);
			priorityValues.put("mLow", low);
			insert("PRIORITY_MAP", null, priorityValues);
			close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * @return true; if the category is stored for the access code
	 */
	public boolean getCategoryFormDatabase(String accessCode,String formCategory) {
		boolean isCategoryExist = false;
		try {
			open("CydafenDataBase.sqlite");

			// Both values are bound as parameters, and String.valueOf turns a null argument into
			// the text "null".
			Cursor cursor = rawQuery("CATEGORY", "Select * from CATEGORY where mCATEGORYNAME= ? AND "+"AccessCode"+"=?",new String[] { String.valueOf(formCategory), String.valueOf(accessCode) });
			if (cursor.getCount() > 0) {
				isCategoryExist=true;
			}
			cursor.close();
			close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Also false when any step throws.
		return isCategoryExist;
	}

	/**
	 * @return true; if application have at least one offline form
	 */
	public boolean isOfflineForm() {
		boolean isFilledOfflineForm = false;

		try {
			open("CydafenDataBase.sqlite");
			// GROUP BY APPLICATION gives one row per distinct APPLICATION value, and only a zero
			// or non-zero count matters here.
			String query = "SELECT * FROM OFFLINE_FORM GROUP BY APPLICATION ";
			Cursor cursor = rawQuery("OFFLINE_FORM",
					query, null);
			if (cursor.getCount() != 0) {
				isFilledOfflineForm = true;
			}
			cursor.close();
			close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return isFilledOfflineForm;
	}

	/**
	 * @return true; if application have offline form with fill data.
	 */
	public boolean isOfflineFormWithData() {
		boolean isFilledOfflineForm = false;
		try {

			open("CydafenDataBase.sqlite");
			String query = "SELECT * FROM OFFLINE_FILLED_FORM_DATA";
			Cursor cursor = rawQuery(
					"OFFLINE_FILLED_FORM_DATA", query,
					null);
			// Any row in the table counts as filled data.
			if (cursor.getCount() != 0) {
				isFilledOfflineForm = true;
			}
			cursor.close();
			close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return isFilledOfflineForm;
	}
	
	public void saveDataInCategoryTable(String formName,String accessCode) {
		try {
			open("CydafenDataBase.sqlite");;
			ContentValues newCategory2  = new ContentValues();
			newCategory2.put("mCATEGORYNAME", formName);
			newCategory2.put("AccessCode", accessCode);
			// Adds a row without checking for an existing match, which getCategoryFormDatabase can
			// check first.
			insert("CATEGORY", null, newCategory2);
			close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
