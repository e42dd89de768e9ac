/*
 * Fetches the device list for a uid over SOAP and binds the JSON reply to DeviceBean. Any failure,
 * including a reply that can't be parsed, is logged at debug level and yields null, so callers
 * must null-check.
 */
package com.minerex.api;

import com.minerex.beans.DeviceBean;
import com.minerex.util.LogUtil;

public class DeviceService {
    private static JsonMapper jsonMapper = JsonMapper.create();
    /**
     * 获取设备列表
     */
    public static DeviceBean getDevicesByUid(String uid, String authKey) {
        DeviceBean deviceBean = null;
        try {
            String jsonResult = SoapDeviceRequest.requestDevicesByUid(uid, authKey);
            LogUtil.debug("JSONInfoEntity", "GetDevicesByUid= " + jsonResult);
            deviceBean = jsonMapper.fromJson(jsonResult, DeviceBean.class);
        } catch (Exception e) {
            LogUtil.debug("JSONInfoEntity", "GetDevicesByUid = " + e);
        }
        return deviceBean;
    }
}
