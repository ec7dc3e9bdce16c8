/*
 * Re-exports array resource ids into this package. Each keys or values array is named beside a
 * labels array; the class holds constants only, with no lookup logic.
 */
package com.valrezo.iSyncr;

public final class ArrayResources {
    public final static int FIELD_KEYS = valrezo.R.array.FIELD_KEYS;
    public final static int FIELD_LABELS = valrezo.R.array.FIELD_LABELS;
    public final static int OPERATION_KEYS = valrezo.R.array.OPERATION_KEYS;
    public final static int OPERATION_LABELS = valrezo.R.array.OPERATION_LABELS;
    public final static int limit_by_labels = valrezo.R.array.limit_by_labels;
    public final static int limit_by_values = valrezo.R.array.limit_by_values;

}
