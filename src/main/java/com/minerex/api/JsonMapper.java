/*
 * Wraps a Jackson 1.x ObjectMapper that the constructor configures once: output inclusion comes
 * from the argument, and reading ignores JSON keys the target class lacks, so extra server fields
 * don't break binding. create() builds the ALWAYS-inclusion variant that DeviceService shares.
 */
package com.minerex.api;

import android.annotation.SuppressLint;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * 封装了Jackson ObjectMapper操作.
 */
@SuppressLint("SimpleDateFormat")
public class JsonMapper {

    private ObjectMapper mapper;

    public JsonMapper(JsonSerialize.Inclusion include) {
        mapper = new ObjectMapper();
        // 设置输出时包含属性的风格
        mapper.getSerializationConfig().setSerializationInclusion(include);
        // 设置输入时忽略在JSON字符串中存在但Java对象实际没有的属性
        mapper.getDeserializationConfig().set(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    }

    /**
     * 创建输出全部属性到Json字符串的Mapper.
     */
    public static JsonMapper create() {
        return new JsonMapper(JsonSerialize.Inclusion.ALWAYS);
    }

    /**
     * json字符串转化为Bean对象, 为空或解析失败时返回null
     */
    public <T> T fromJson(String jsonString, Class<T> clazz) {
        // Null or empty input returns null before Jackson runs. Parse and mapping errors are
        // IOException subtypes in Jackson 1.x and also return null, so a caller can't tell a bad
        // reply from an empty one.
        if (StringUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            return mapper.readValue(jsonString, clazz);
        } catch (IOException e) {
            return null;
        }
    }

}
