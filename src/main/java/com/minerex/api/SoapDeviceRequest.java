/*
 * Builds the GetDevicesByUid request, sends its two arguments as the data and authKey properties,
 * and returns SoapCaller's reply text or the fallback JSON.
 */
package com.minerex.api;

import org.json.JSONException;
import org.ksoap2.serialization.SoapObject;

public class SoapDeviceRequest {
    /**
     * 获取设备列表
     */
    public static String requestDevicesByUid(String data, String authKey) throws JSONException {
        SoapCaller caller = new SoapCaller("GetDevicesByUid", SoapConfig.WSDL_URL);
        SoapObject request = caller.createSoapObject();
        request.addProperty("data", data);
        request.addProperty("authKey", authKey);
        return caller.call(request);
    }
}
