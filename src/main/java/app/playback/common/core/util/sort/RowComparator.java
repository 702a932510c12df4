/*
 * Compares two rows of strings by the cell at one fixed column index, case-sensitively, with
 * missing rows and null cells first.
 */
package app.playback.common.core.util.sort;

import java.util.Comparator;

/**
 * Orders rows by one column; a null value sorts first.
 */
public class RowComparator implements Comparator<String[]> {

    private final int column;

    public RowComparator(int column) {
        this.column = column;
    }

    @Override
    public int compare(String[] a, String[] b) {
        String x = a == null ? null : a[column];
        String y = b == null ? null : b[column];
        // A null row counts as a null cell, and two nulls are equal. compareTo orders by UTF-16
        // code unit, so "Zebra" sorts before "apple".
        if (x == null) return y == null ? 0 : -1;
        if (y == null) return 1;
        return x.compareTo(y);
    }
}
