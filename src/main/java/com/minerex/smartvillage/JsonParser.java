/*
 * Cuts the response to the span from its first "{" to its last "}" and maps that span to the given
 * type with JsonMapper; a response with no "{" makes substring throw.
 */
package com.minerex.smartvillage;

import com.minerex.network.JsonMapper;

public class JsonParser<T> {
    public T parseJson(String response,Class<T> type){
        String json = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
        return JsonMapper.newAlwaysMapper().fromJson(json,type);
    }
}
