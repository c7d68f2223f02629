package com.welrador.zinny;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the Zinny objects that the server sends as a map.
 */
public class NZObject {

    protected final Map<String, Object> content;

    protected NZObject(Map<String, Object> content) {
        // Null becomes an empty map, so get() never throws; a map that is passed in is kept as is,
        // not copied.
        this.content = (content != null) ? content : new LinkedHashMap<String, Object>();
    }

    public Object get(String key) {
        return content.get(key);
    }

    public Map<String, Object> getObject() {
        return content;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + content;
    }
}
