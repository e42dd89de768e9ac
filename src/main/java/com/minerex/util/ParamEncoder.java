/*
 * URL-encodes a value as form-encoded UTF-8 text, so a space becomes +.
 */
package com.minerex.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 请求参数编码：按 UTF-8 做 URL 编码
 */
public class ParamEncoder {

    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
