/*
 * Exposes the shortcuts database through a content provider and passes changes on to the bound
 * sync service. Each URI is matched against two two-segment patterns, table/number and table/raw.
 * The match decides the table name, the URI that observers are notified on, and whether a change
 * is sent through SyncSendCommand. onCreate opens the writable database and starts and binds
 * NewService. mService stays null until the binding connects and is cleared again on disconnect.
 * Inserts and updates add a TIMESTAMP when the caller gives none.
 */
package com.android.HandySmartTv.model;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.IBinder;

import com.android.HandySmartTv.commands.SyncSendCommand;
import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.tools.UriFactory;

import java.util.Calendar;
import java.util.List;

import net.handysmart.android.launcher.R;

import org.acra.ACRA;

public class STContentProvider extends ContentProvider implements ServiceConnection, ShortcutsEntries {

    public static final String RAW = "raw";

    public static final int NOT_MANUAL_POINTER = 0;
    public static final int RAW_INDEX = 1;

    private SQLiteDatabase mDataBase;
    private UriMatcher mUriMatcher;
    private NewService mService;


    @Override
    public boolean onCreate() {
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // '*' matches any one segment and '#' matches only digits. So shortcuts/5 gives
        // NOT_MANUAL_POINTER and shortcuts/raw gives RAW_INDEX, while a one-segment URI such as
        // shortcuts matches neither and falls to the default branches.
        mUriMatcher.addURI(getContext().getString(R.string.authority), "*/#", NOT_MANUAL_POINTER);
        mUriMatcher.addURI(getContext().getString(R.string.authority), "*/" + RAW, RAW_INDEX);
        mDataBase = new STSQLiteHelper(getContext()).getWritableDatabase();

        // The service is started before binding so it keeps running apart from this binding. The
        // binder arrives later in onServiceConnected, so mService is null until then.
        Intent intentService = new Intent(getContext(), NewService.class);
		getContext().startService(intentService);
		getContext().bindService(intentService, this, Context.BIND_ALLOW_OOM_MANAGEMENT);

        return mDataBase != null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor cursor;
        switch (mUriMatcher.match(uri)){
            case RAW_INDEX:{
                // For raw URIs the selection holds the whole SQL statement, and projection and
                // sortOrder are ignored.
                cursor = mDataBase.rawQuery(selection, selectionArgs);
                break;
            }
            default:{
                String tableName = getTableName(uri);
                cursor = mDataBase.query(tableName, projection, selection, selectionArgs, null,
                        null, sortOrder);
                break;
            }
        }
        // The cursor is registered on the same notification URI that insert, update and delete
        // notify, and it is left on its first row.
        Uri notifyUri = getUri(uri);
        if (null != cursor) {
            cursor.setNotificationUri(getContext().getContentResolver(), notifyUri);
            cursor.moveToFirst();
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, final ContentValues values) {
        String tableName = getTableName(uri);
        // When TIMESTAMP is absent, checkContentValues writes the current time into the caller's
        // own values object. The stored row and any synced values therefore carry the same
        // timestamp.
        final ContentValues cv = checkContentValues(values);
        long id = 0;
        try {
            id = mDataBase.insertOrThrow(tableName, null, cv);
            getContext().getContentResolver().notifyChange(getUri(uri), null);
        } catch (SQLException e) {
            ACRA.getErrorReporter().handleException(e);
            return null;
        }
        // An insert through a table/number URI is not synced. A plain table URI sends the stored
        // values, timestamp included.
        if (getFlag(uri)) {
            new SyncSendCommand(mService, cv).launch();
        }

        return ContentUris.withAppendedId(getUri(uri), id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableName = getTableName(uri);
        int count = mDataBase.delete(tableName, selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(getUri(uri), null);
        }
        getFlag(uri);
        return count;
    }

    @Override
    public int update(Uri uri, final ContentValues values, final String selection,
                      final String[] selectionArgs) {
        String pack=null;
        // The package is looked up before the update, so it comes from the row the selection
        // matched before its columns change. Only the first matching row's package is used.
        pack = getPack(selection, selectionArgs);

        String tableName = getTableName(uri);
        final ContentValues cv = checkContentValues(values);
        int count = mDataBase.update(tableName, cv, selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(getUri(uri), null);
        }
        // Sync needs a URI other than table/number, a connected service and a matched package. The
        // values sent are reread by package after the update, so they hold the row's new state.
        if (getFlag(uri) && mService!=null && pack != null) {
            new SyncSendCommand(mService, getData(pack)).launch();
        }
        return count;
    }
	
	public int update(final String name) {
        return 0;
    }

    /**
     * Returns the PACKAGE of the first shortcuts row matching the selection, or null when there is
     * no cursor or no row. The cursor is closed whenever one was returned.
     */
    public String getPack(final String selection,final String[] selectionArgs) {
        Uri uri = UriFactory.createUri(TABLE_NAME);
        String[] projection = new String[]{PACKAGE};
        Cursor cursor = getContext().getContentResolver().query(uri, projection, selection, selectionArgs, null);
        String pack =null;
        if(cursor!=null && cursor.getCount()>0){
            cursor.moveToFirst();
            pack = cursor.getString(cursor.getColumnIndex(PACKAGE));
        }
        if (cursor != null) {
            cursor.close();
        }
        return pack;
    }

    /**
     * Copies every shortcut column except _ID from the row whose PACKAGE equals pack. It reads the
     * cursor without moving it, relying on it already sitting on a row, as query here leaves it.
     */
    public ContentValues getData(String pack){
        Uri uri = UriFactory.createUri(TABLE_NAME);
        String selection = PACKAGE + " = ?";
        String[] selectionArgs = new String[]{String.valueOf(pack)};
        Cursor cursor = getContext().getContentResolver().query(uri, null, selection,
                selectionArgs, null);
        ContentValues cv = new ContentValues();
        try {
            cv.put(NAME, cursor.getString(cursor.getColumnIndex(NAME)));
            cv.put(FRAGMENT, cursor.getInt(cursor.getColumnIndex(FRAGMENT)));
            cv.put(IMAGE, cursor.getString(cursor.getColumnIndex(IMAGE)));
            cv.put(LEFT_PANEL_PREVIOUS_ID, cursor.getInt(cursor.getColumnIndex(LEFT_PANEL_PREVIOUS_ID)));
            cv.put(PACKAGE, cursor.getString(cursor.getColumnIndex(PACKAGE)));
            cv.put(PAID, cursor.getInt(cursor.getColumnIndex(PAID)));
            cv.put(PREVIOUS_ID, cursor.getInt(cursor.getColumnIndex(PREVIOUS_ID)));
            cv.put(DELETED, cursor.getInt(cursor.getColumnIndex(DELETED)));
            cv.put(TIMESTAMP, cursor.getLong(cursor.getColumnIndex(TIMESTAMP)));
        } finally {
            cursor.close();
        }
        return cv;
    }

    /**
     * Get table name. If manual pointer was there then getting table name from segments otherwise
     * table name is last segment in this {@code uri}.
     */
    private String getTableName(Uri uri) {
        switch (mUriMatcher.match(uri)) {
            case NOT_MANUAL_POINTER: {
                List<String> segments = uri.getPathSegments();
                // For shortcuts/5 the segments are [shortcuts, 5], and size minus two picks
                // shortcuts. Raw and unmatched URIs use their last segment instead.
                return segments.get(segments.size() - 2);
            }
            default:
                return uri.getLastPathSegment();
        }
    }

    /**
     * For either matched pattern the notification URI is rebuilt from the path segments by
     * UriFactory.createUriWithoutLast; any other URI is returned as given.
     */
    private Uri getUri(Uri uri) {
        switch (mUriMatcher.match(uri)) {
            case RAW_INDEX:
            case NOT_MANUAL_POINTER: {
                List<String> segments = uri.getPathSegments();
                return UriFactory.createUriWithoutLast(segments);
            }
            default:
                return uri;
        }
    }

    /**
     * True for every URI except the table/number pattern, so only changes made through that
     * pattern stay local.
     */
    private boolean getFlag(Uri uri){
        boolean flag = true;
        switch (mUriMatcher.match(uri)){
            case NOT_MANUAL_POINTER:{
                flag = false;
                break;
            }
        }

        return flag;
    }

    ContentValues checkContentValues(ContentValues cv) {
        if (!cv.containsKey(TIMESTAMP)) {
            cv.put(TIMESTAMP, Calendar.getInstance().getTimeInMillis());
        }
        return cv;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Once set, mService is the service that update checks before syncing and that
        // SyncSendCommand is given.
        NewService.NewBinder b = (NewService.NewBinder) service;
        if(b!=null){
            mService = b.getService();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mService = null;
    }
}
