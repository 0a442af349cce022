package com.weldanor.utils.db;

import android.database.AbstractCursor;

/**
 * A cursor with no columns and no rows. DB.execute hands one out instead of null when the database
 * is closed or a query fails, so callers can always move, read the count and close.
 */
public final class EmptyCursor extends AbstractCursor {

    private static final String[] NO_COLUMNS = new String[0];

    /**
     * A new cursor on every call: callers close what they get, and a closed cursor is not shared.
     */
    public static EmptyCursor instance() {
        return new EmptyCursor();
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public String[] getColumnNames() {
        return NO_COLUMNS;
    }

    @Override
    public String getString(int column) {
        throw new IndexOutOfBoundsException("Empty cursor has no rows");
    }

    @Override
    public short getShort(int column) {
        throw new IndexOutOfBoundsException("Empty cursor has no rows");
    }

    @Override
    public int getInt(int column) {
        throw new IndexOutOfBoundsException("Empty cursor has no rows");
    }

    @Override
    public long getLong(int column) {
        throw new IndexOutOfBoundsException("Empty cursor has no rows");
    }

    @Override
    public float getFloat(int column) {
        throw new IndexOutOfBoundsException("Empty cursor has no rows");
    }

    @Override
    public double getDouble(int column) {
        throw new IndexOutOfBoundsException("Empty cursor has no rows");
    }

    @Override
    public boolean isNull(int column) {
        throw new IndexOutOfBoundsException("Empty cursor has no rows");
    }
}
