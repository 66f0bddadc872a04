/*
 * Names the shortcuts table and its columns and builds the SQL that creates and drops it. The
 * column constants also serve as ContentValues keys and selection fields in the provider.
 */
package com.android.HandySmartTv.model;

public interface ShortcutsEntries extends BaseEntries {

    public static final String TABLE_NAME = "shortcuts";

    public static final String NAME = "name";
    public static final String FRAGMENT = "fragment";
    public static final String IMAGE = "image";
    public static final String LEFT_PANEL_PREVIOUS_ID = "left_panel_previous_id";
    public static final String PACKAGE= "package";
    public static final String PAID= "paid";
    public static final String PREVIOUS_ID = "previous_id";
    public static final String DELETED = "deleted";
    /**
     * The provider fills this with Calendar milliseconds whenever a write omits it.
     */
    public static final String TIMESTAMP = "timestamp";

    /**
     * The BaseEntries fragments carry their own spaces, so this expands to CREATE TABLE shortcuts
     * (_id INTEGER PRIMARY KEY,name TEXT,fragment INTEGER, and so on. Every column is followed by
     * a comma except TIMESTAMP, which closes the list.
     */
    public static final String SQL_CREATE_SHORTCUTS =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    _ID + INTEGER_TYPE + PRIMARY_KEY + COMMA_SEP +
                    NAME + TEXT_TYPE + COMMA_SEP +
                    FRAGMENT + INTEGER_TYPE + COMMA_SEP +
                    IMAGE + TEXT_TYPE + COMMA_SEP +
                    LEFT_PANEL_PREVIOUS_ID + INTEGER_TYPE + COMMA_SEP +
                    PACKAGE + TEXT_TYPE + COMMA_SEP +
                    PAID + INTEGER_TYPE + COMMA_SEP +
                    PREVIOUS_ID + INTEGER_TYPE + COMMA_SEP +
                    DELETED + INTEGER_TYPE + COMMA_SEP +
                    TIMESTAMP + INTEGER_TYPE + ")";

    /**
     * SQL query for deleting table.
     */
    public static final String SQL_DELETE_SHORTCUTS = "DROP TABLE IF EXISTS " + TABLE_NAME;

}
