package com.android.HandySmartTv.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Calendar;

import net.handysmart.android.launcher.R;

/**
 * Class helping to create and destroy data base. Also in this class there is constants to work
 * with database.
 */
public class STSQLiteHelper extends SQLiteOpenHelper {

    private Resources mResources;

    /**
     * Any change to this number runs onUpgrade or onDowngrade. Both drop and reseed the table, so
     * user changes are lost.
     */
    private static final int DATABASE_VERSION = 12;

    private static final String DATABASE_NAME = "smart_database.db";

    private static final String ITEM = "item";
    /**
     * Constructor saves the resources of the given context.
     *
     * @param context context
     */
    public STSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mResources = context.getResources();
    }

    /**
     * Creates the shortcuts table in the database and fills it with items from the xml resource.
     *
     * @param db database
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // создаем таблицу с полями
        db.execSQL(ShortcutsEntries.SQL_CREATE_SHORTCUTS);
        // All seeded rows share this one timestamp.
        long timestamp = Calendar.getInstance().getTimeInMillis();
        XmlResourceParser parser = mResources.getXml(R.xml.data);
        // No transaction wraps the loop, so rows inserted before a parse error stay.
        try {
            // Walks the whole document, and only <item> elements become rows.
            for(int eventType = parser.getEventType(); eventType != XmlResourceParser.END_DOCUMENT; eventType = parser.next()){
                if(eventType==XmlResourceParser.START_TAG){
                    if(parser.getName().equals(ITEM)){
                        ContentValues cv = new ContentValues();
                        String name = parser.getAttributeValue(null, "name");
                        String pack = parser.getAttributeValue(null, ShortcutsEntries.PACKAGE);
                        String image = parser.getAttributeValue(null, ShortcutsEntries.IMAGE);
                        // A missing integer attribute becomes 0, and a missing string attribute is
                        // stored as null.
                        int previous_id = parser.getAttributeIntValue(null, "previous_id", 0);
                        int fragment = parser.getAttributeIntValue(null, "fragment", 0);
                        int leftColumn = parser.getAttributeIntValue(null, "left_panel_previous_id", 0);
                        int paid = parser.getAttributeIntValue(null, "paid", 0);

                        cv.put(ShortcutsEntries.NAME, name);
                        cv.put(ShortcutsEntries.PACKAGE, pack);
                        cv.put(ShortcutsEntries.IMAGE, image);
                        cv.put(ShortcutsEntries.PREVIOUS_ID, previous_id);
                        cv.put(ShortcutsEntries.FRAGMENT, fragment);
                        cv.put(ShortcutsEntries.LEFT_PANEL_PREVIOUS_ID, leftColumn);
                        cv.put(ShortcutsEntries.PAID, paid);
                        // Seeded rows start as not deleted.
                        cv.put(ShortcutsEntries.DELETED, 0);
                        cv.put(ShortcutsEntries.TIMESTAMP, timestamp);

                        // insert returns -1 on failure instead of throwing, so a bad row is
                        // skipped without notice.
                        db.insert(ShortcutsEntries.TABLE_NAME, null, cv);
                    }
                }
            }
        } catch (Exception e){
            // stop parsing on broken data
        } finally {
            parser.close();
        }
    }

    /**
     * Deleted all tables and creates new ones.
     *
     * @param db         database
     * @param oldVersion old version
     * @param newVersion new version
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Удаляем предыдущую таблицу при апгрейде
        db.execSQL(ShortcutsEntries.SQL_DELETE_SHORTCUTS);
		
        // Создаём новую таблицу
        onCreate(db);
    }

    /**
     * Deleted all tables and creates new ones.
     *
     * @param db         database
     * @param oldVersion old version
     * @param newVersion new version
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // A downgrade also wipes and reseeds the table.
        onUpgrade(db, oldVersion, newVersion);
    }

}
