/*
 * Row with a name and parallel lists of column values and per-column sort directions, ordered
 * column by column with the name as tie-breaker; equals reuses that ordering.
 */
package com.valrezo.iSyncr;

import java.util.List;

public class SortableRow implements Comparable<Object> {

    String name = null;
    List values = null;
    List ascending = null;

    public SortableRow(String n, List v, List a) {
        name = n;
        values = v;
        ascending = a;
    }

    @Override
    public boolean equals(Object another) {
        return (compareTo(another) == 0);
    }

    @Override
    public int compareTo(Object another) {
        SortableRow other = (SortableRow) another;
        // Comparing with null returns -1, placing this row first.
        if (other == null) {
            return -1;
        }

        int result = 0;
        int index = 0;
        for (Object q : values) {
            Comparable q1 = (Comparable) q;
            // A column that throws, such as one missing from the other row, is skipped.
            try {
                Comparable q2 = (Comparable) other.values.get(index);
                // In ascending order nulls sort after non-null values: null against x gives 1.
                if ((q1 == null) || (q2 == null)) {
                    if (q1 == null) {
                        result = (q2 == null) ? 0 : 1;
                    } else {
                        result = -1;
                    }
                } else {
                    result = q1.compareTo(q2);
                }

                // The first differing column decides, and a false ascending entry flips its sign:
                // 3 against 5 gives -1, or 1 when descending.
                if (result != 0) {
                    boolean asc = (Boolean) ascending.get(index);
                    if (!asc) {
                        result *= -1;
                    }
                    break;
                }
            } catch (Exception ex) {
            }
            index += 1;
        }
        // Ties fall back to names in reverse order: name a against b gives a positive result, so b
        // comes first.
        if (result == 0) {
            result = other.name.compareTo(name);
        }
        return result;
    }
}
