/*
 * Wraps a Jackson 1.x ObjectMapper to turn objects into JSON and back. Either failure returns null
 * rather than throwing. Each instance fixes its serialization inclusion when it is built. The two
 * factories return one mapper that writes every property and one that writes only non-default
 * values.
 */
package com.minerex.network;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * @function:JsonMapper
 */
@SuppressLint("SimpleDateFormat")
public class JsonMapper {
    private ObjectMapper mapper;

    /**
     * itype decides which properties are written. Unknown JSON properties are ignored when
     * reading, so extra server fields do not make parsing fail.
     */
    public  JsonMapper(JsonSerialize.Inclusion itype) {
        mapper = new ObjectMapper();
        mapper.getSerializationConfig().setSerializationInclusion(itype);
        mapper.getDeserializationConfig().set(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public static JsonMapper newAlwaysMapper() {
        return new JsonMapper(JsonSerialize.Inclusion.ALWAYS);
    }

    public static JsonMapper newNonDefaultMapper() {
        return new JsonMapper(JsonSerialize.Inclusion.NON_DEFAULT);
    }

    /**
     * @Description: in case of parse error, return null.
     */
    public <T> T fromJson(String jsonStr, Class<T> clazz) {
        // A null or empty string returns null before Jackson is called.
        if (StringUtils.isEmpty(jsonStr)) {
            return null;
        }
        try {
            return mapper.readValue(jsonStr, clazz);
        } catch (IOException e) {
            // A parse error gives the same null as an empty input, so callers cannot tell the two
            // apart.
            return null;
        }
    }

    /**
     * @Description: in case of parse error, return null.
     */
    public String toJson(Object object) {
        try {
            return mapper.writeValueAsString(object);
        } catch (IOException e) {
            // Logs the object and the exception, then returns null.
            Log.w("write to jsonStr error:" + object, e);
            return null;
        }
    }
}
