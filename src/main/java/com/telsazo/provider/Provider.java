package com.telsazo.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

public class Provider extends ContentProvider 
{
    public static final String AUTHORITY = "com.telsazo.provider.Provider";
    public static final Uri BOOKMARK_URI = Uri.parse("content://" + AUTHORITY + "/bookmark");
    
    
    
    public static final String _ID = "_id";
    public static final String BOOKMARK_ID = "Book_Id";
    public static final String BOOKMARK_DATE = "Date";
    public static final String BOOKMARK_CHAPTER_NAME = "Chapter_Name";
    public static final String BOOKMARK_PAGE = "Page_Number";
    public static final String BOOKMARK_THUMBNAIL = "Thumb_path";
    private static final int BOOKMARK_FULL_QUERY = 1;
    private static final int BOOKMARK_USER_NAME_SEARCH = 2;
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final String DATABASE_NAME = "bookmark_manager";

	private static final int DATABASE_VERSION = 1;
    /**
     * Column names here must stay equal to the public string constants above, which every query
     * and ContentValues key uses.
     */
    private static final String BOOKMARK_DATABASE_CREATE = " CREATE TABLE " + MainTable.BOOKMARK_TABLE + " (" +
    															"    _id INTEGER PRIMARY KEY AUTOINCREMENT," +
    															"    Date TEXT NOT NULL," +
    															"   Book_Id TEXT NOT NULL," +
    															"    Chapter_Name TEXT," +
    															"    Page_Number LONG," +
    															"    Thumb_path TEXT" + 
    														"  ) ";
    														  
    private static final String DATABASE_DROP = " DROP TABLE IF EXISTS " + MainTable.BOOKMARK_TABLE;
    
    // Holds the database object
    private SQLiteDatabase mBookmarkDB;
    private static final String TAG = "Provider";

    /**
     * This class helps open, create, and upgrade the database file.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
		
    	private static final String TAG = "DatabaseHelper";
    	
    	DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /* (non-Javadoc)
         * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, String.format("Upgrading database from version %d to %d which will destroy all old data",  oldVersion, newVersion));
            // Drops the table and recreates it empty, so all old bookmarks are lost.
            db.execSQL(DATABASE_DROP);
            onCreate(db);
        }

        /* (non-Javadoc)
         * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(BOOKMARK_DATABASE_CREATE);
        }
    }
    
    /**
     * URI definitions
     *
     */
    public static final class MainTable implements BaseColumns {
    	
        private MainTable() {}
    	
    	/**
         * The table name offered by this provider
         */
        public static final String BOOKMARK_TABLE = "bookmark";
        /**
         * COLLATE LOCALIZED is Android's locale-aware collation, so pages compare by the current
         * locale's rules.
         */
        public static final String DEFAULT_SORT_ORDER = Provider.BOOKMARK_PAGE + " COLLATE LOCALIZED DESC";
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI =  Uri.parse("content://" + AUTHORITY + "/bookmark");
        /**
         * The content URI base for a single bookmark. Callers append a numeric id to this Uri
         */
        public static final Uri CONTENT_ID_URI_BASE = Uri.parse("content://" + AUTHORITY + "/bookmark/");

    }
    
    static {

        /*
         * Initializes the URI matcher
         */
        uriMatcher.addURI(AUTHORITY, "bookmark", BOOKMARK_FULL_QUERY);
        // "#" matches only a numeric segment, so bookmark/12 routes to BOOKMARK_USER_NAME_SEARCH
        // and filters on Book_Id, not _id.
        uriMatcher.addURI(AUTHORITY, "bookmark/#", BOOKMARK_USER_NAME_SEARCH);
    
    }
    
    
    /* (non-Javadoc)
     * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String, java.lang.String[])
     * Used for deleting bookmark from database
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
    	int count = 0;
    	Log.d(TAG,"delete......START");
    	if (selection != null)
    		Log.d(TAG,"delete selection = " + selection);
    	// A bookmark/# URI limits the delete to its Book_Id, as query does; any other URI acts on
    	// the bookmark table with the given selection.
    	if (uriMatcher.match(uri) == BOOKMARK_USER_NAME_SEARCH) {
    		String idClause = Provider.BOOKMARK_ID + " = ?";
    		selection = (selection == null || selection.isEmpty()) ? idClause : idClause + " AND (" + selection + ")";
    		String[] args = new String[(selectionArgs == null ? 0 : selectionArgs.length) + 1];
    		args[0] = uri.getPathSegments().get(1);
    		if (selectionArgs != null)
    			System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
    		selectionArgs = args;
    	}
    	count = mBookmarkDB.delete(MainTable.BOOKMARK_TABLE, selection, selectionArgs);
    	// Notifies observers of the caller's URI even when count is 0.
    	getContext().getContentResolver().notifyChange(uri, null);
    	Log.d(TAG,"delete...END");
        return count;
    }
    /* (non-Javadoc)
     * @see android.content.ContentProvider#getType(android.net.Uri)
     * Do nothing this is not used
     */
    @Override
    public String getType(Uri uri) {
    	Log.d(TAG,"getType");
        return null;
    }
    /* (non-Javadoc)
     * @see android.content.ContentProvider#insert(android.net.Uri, android.content.ContentValues)
     * Used for inserting bookmark to database
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
    	Log.d(TAG,"insert...START");

        /*
         * Using the writeable database, inserts the ContentValues into the BookmarkDB database.
         * This returns the row Id of the inserted row. If the row isn't inserted, the value of rowId is -1.
         */
        long rowId = 0;
        // Only the exact bookmark URI inserts; any other URI leaves rowId at 0 and falls through
        // to return null.
        if (BOOKMARK_URI.equals(uri))
        	rowId = mBookmarkDB.insert(MainTable.BOOKMARK_TABLE, "", values);
    	
        /*
         * If the insert succeeded, the rowId is positive.
         */
        if (rowId > 0) {
            /*
             * Creates a URI with the new row ID appended to it and notifies observers.
             */
        	
            final Uri bookmarkInsertUri = ContentUris.withAppendedId(uri, rowId);
            getContext().getContentResolver().notifyChange(bookmarkInsertUri, null);
            Log.d(TAG,"insert...END uri = " + uri);
            return bookmarkInsertUri;
        }

        /*
         * The insert didn't succeed, so null is returned
         */
        Log.e(TAG,"rowId = " + rowId);
        return null;
    }

    /* (non-Javadoc)
     * @see android.content.ContentProvider#onCreate()
     * Opens the bookmark database.
     */
    @Override
    public boolean onCreate() 
    {
    	Log.d(TAG,"onCreate");
    	
        // Creates a new helper object
        Context context = getContext();
        DatabaseHelper dbHelper = new DatabaseHelper(context);

        // Opens a reference handle to the BookmarkDB database.
        mBookmarkDB = dbHelper.getWritableDatabase();
        // Assumes that any failures will be reported by a thrown exception.
        return false;
    }
    /* (non-Javadoc)
     * @see android.content.ContentProvider#query(android.net.Uri, java.lang.String[], java.lang.String, java.lang.String[], java.lang.String)
     * Used for querying bookmark for database
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
    	Log.d(TAG,"query...START uri = " + uri);
        /*
         * Constructs a new query builder and sets its table name
         */
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        /**
         * Choose the table to query based on the code returned for the incoming URI.
         */
        switch (uriMatcher.match(uri)) 
        {
        	case BOOKMARK_FULL_QUERY:
        		Log.e(TAG,"query = BOOKMARK_FULL_QUERY");
        		qb.setTables(MainTable.BOOKMARK_TABLE);
        		break;
        	case BOOKMARK_USER_NAME_SEARCH:
        		Log.e(TAG,"query = BOOKMARK_USER_NAME_SEARCH");
        		qb.setTables(MainTable.BOOKMARK_TABLE);
                        
        	    // The path segment is pasted into SQL unquoted; it is digits only because the "#"
        	    // matcher pattern admits nothing else.
        	    qb.appendWhere(String.format("%s = %s", Provider.BOOKMARK_ID, uri.getPathSegments().get(1)));
        		break;
        	
        }

        /*
         * Does the query against the database
         */
        Cursor c = qb.query(mBookmarkDB, projection, selection, selectionArgs, null, null, sortOrder);

        /*
         * Sets the ContentResolver to watch this content URI for data changes
         */
        c.setNotificationUri(getContext().getContentResolver(), uri);
        Log.d(TAG,"query...END");
        return c;
    }

    /* (non-Javadoc)
     * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues, java.lang.String, java.lang.String[])
     * Used for updating bookmark from database
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
    	Log.d(TAG,"update");
    	boolean isTrue = false;
         long rowId = 0;
         if (BOOKMARK_URI.equals(uri))
         	rowId = mBookmarkDB.update(MainTable.BOOKMARK_TABLE, values, selection, selectionArgs);
     	
         /*
          * If any rows were updated, notifies observers.
          */
         if (rowId > 0) {
         	
             // rowId here is the count of rows changed, not a row id, so the appended number is a
             // count.
             final Uri bookmarkInsertUri = ContentUris.withAppendedId(uri, rowId);
             getContext().getContentResolver().notifyChange(bookmarkInsertUri, null);
             Log.d(TAG,"update...END uri = " + uri);
             isTrue = true;
         } else {
         	isTrue = false;
         	Log.e(TAG,"rowId = " + rowId);
         }
         // Reports at most 1 even when several rows were updated, so callers cannot learn the real
         // count.
         return isTrue == false ? 0 : 1;
    }
}
