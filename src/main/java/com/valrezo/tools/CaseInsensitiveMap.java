/*
 * Sorted map that compares keys by their lowercased form, so keys differing only in case share one
 * entry and nulls sort last.
 */
package com.valrezo.tools;

import java.io.Serializable;
import java.util.Comparator;
import java.util.TreeMap;

public class CaseInsensitiveMap extends TreeMap
{
    private static final long serialVersionUID = -2257534453523208L;

    public CaseInsensitiveMap()
    {
        super(new CaseInsensitiveSort());
    }

    public CaseInsensitiveMap(CaseInsensitiveMap caseinsensitivemap)
    {
        // Java picks TreeMap's SortedMap constructor here, so the copy keeps the case-insensitive
        // comparator.
        super(caseinsensitivemap);
    }

    static class CaseInsensitiveSort
        implements Serializable, Comparator
    {
        private static final long serialVersionUID = 1L;

        public int compare(Object obj, Object obj1)
        {
            // Non-String keys fail this cast with ClassCastException.
            return compare((String)obj, (String)obj1);
        }

        public int compare(String s, String s1)
        {
            // Two nulls compare equal; a null sorts after every string.
            if(s == null && s1 == null)
                return 0;
            if(s == null)
                return 1;
            if(s1 == null)
                return -1;
            else
                return s.toLowerCase().compareTo(s1.toLowerCase());
        }

        CaseInsensitiveSort()
        {
        }
    }
}
