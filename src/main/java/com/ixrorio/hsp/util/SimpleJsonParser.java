package com.ixrorio.hsp.util;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.util.Map;

/** JSON text to maps, over json-simple. */
public final class SimpleJsonParser {
    private SimpleJsonParser() {}

    /** Parses a JSON object; nested objects are maps, arrays are lists, numbers are Long or Double. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> json2Map(String json) {
        try {
            return (Map<String, Object>) new JSONParser().parse(json);
        } catch (ParseException | ClassCastException e) {
            throw new IllegalArgumentException("not a JSON object: " + json, e);
        }
    }
}
