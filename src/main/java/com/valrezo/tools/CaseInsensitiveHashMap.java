/*
 * Maps string keys to values ignoring case, while also remembering each value under the exact key
 * it was put with. Every put writes both the exact-key side map and the lowercased key in the
 * inherited map. Reads and contains checks try the exact key first and fall back to the lowercased
 * key. remove drops every case variant from both maps. Non-String keys give null or false instead
 * of matching.
 */
package com.valrezo.tools;

import java.util.HashMap;
import java.util.Iterator;

public class CaseInsensitiveHashMap extends HashMap
{
    private static final long serialVersionUID = -22574453523208L;
    /**
     * Values under their keys exactly as passed to put; consulted before the lowercased entries,
     * so an exact match wins.
     */
    private final HashMap mOriginalValues;

    public Object put(Object obj, Object obj1)
    {
        // A non-String key fails the cast with ClassCastException.
        return put((String)obj, obj1);
    }

    public CaseInsensitiveHashMap()
    {
        mOriginalValues = new HashMap();
    }

    public CaseInsensitiveHashMap(CaseInsensitiveHashMap casehashmap)
    {
        super(casehashmap);
        // The copy gets only the lowercased entries, so its lookups start with an empty exact-key
        // map.
        mOriginalValues = new HashMap();
    }

    public Object put(String s, Object obj)
    {
        // After put("Foo", 1) and put("FOO", 2), the inherited map holds foo=2 but this map keeps
        // Foo=1, so get("Foo") returns 1 and get("fOO") returns 2.
        mOriginalValues.put(s, obj);
        return super.put(s.toLowerCase(), obj);
    }

    public Object get(String s)
    {
        Object obj = mOriginalValues.get(s);
        // A value stored as null under the exact key also falls through to the lowercased lookup.
        if(obj == null)
            obj = super.get(s.toLowerCase());
        return obj;
    }

    public Object get(Object obj)
    {
        if(obj instanceof String)
            return get((String)obj);
        else
            return null;
    }

    public boolean containsKey(String s)
    {
        boolean flag = false;
        if(s != null)
        {
            boolean flag1 = mOriginalValues.containsKey(s);
            flag = flag1;
            if(!flag1)
                flag = super.containsKey(s.toLowerCase());
        }
        return flag;
    }

    public boolean containsKey(Object obj)
    {
        if(obj instanceof String)
            return containsKey((String)obj);
        else
            return false;
    }

    public Object remove(String s)
    {
        String lower = s.toLowerCase();
        // Every exact key is scanned so remove("foo") drops both "Foo" and "FOO".
        for(Iterator it = mOriginalValues.keySet().iterator(); it.hasNext();)
            if(lower.equals(((String)it.next()).toLowerCase()))
                it.remove();
        return super.remove(lower);
    }

    public Object remove(Object obj)
    {
        if(obj instanceof String)
            return remove((String)obj);
        else
            return null;
    }

    public void clear()
    {
        mOriginalValues.clear();
        super.clear();
    }
}
