/*
 * Stand-in for the analytics library's parameter builder (outside code, not served by any
 * registry here). It collects an event's parameters in order; a later value of a key replaces
 * the earlier one.
 */
package com.barton.log.builder;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class ParamsBuilder {
    private final Map<String, String> params = new LinkedHashMap<>();

    public ParamsBuilder append(String key, String value) {
        params.put(key, value);
        return this;
    }

    public JSONObject toJSONObject() {
        return new JSONObject(params);
    }

    @Override
    public String toString() {
        return toJSONObject().toString();
    }
}
