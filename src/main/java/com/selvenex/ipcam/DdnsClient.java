/*
 * Queries a DDNS server over HTTP for a device's connection details and its TURN and STUN servers,
 * turning JSON replies into DeviceInfo data. fetchUrl performs the GET and returns the body, or an
 * empty string when the URL or the read fails. fetchDevice and fetchP2pServer parse that body. A
 * parse failure or a result other than 1 leads to logged defaults rather than an exception.
 */
package com.selvenex.ipcam;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class DdnsClient {

	private static DeviceComparator deviceComparator = new DeviceComparator();
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");

	public static String ddnsHost = "";
	static {
		// Sets default connect and read timeouts of 3000 ms for the whole process when the class
		// loads; fetchUrl also sets the same timeouts on each connection.
		System.setProperty("sun.net.client.defaultConnectTimeout","3000");
		System.setProperty("sun.net.client.defaultReadTimeout","3000");
	}

    /**
     * Returns 0 when the key is missing or not convertible, so absent numeric fields read as 0.
     */
    private static int getJsonInt(JSONObject json, String key) {
        int result = 0;
        try {
            result = json.getInt(key);
        } catch (Exception e) {
        }
        return  result;
    }

    /**
     * Returns null instead of throwing when the key is missing.
     */
    private static String getJsonString(JSONObject json, String key) {
        String result = null;
        try {
            result = json.getString(key);
        } catch (Exception e) {
        }
        return  result;
    }

	public static DeviceInfo fetchDevice(String deviceId,String ddnsServer){
		DeviceInfo vi = null;

		String urlString = "http://" + ddnsServer + "/ddns/Device!toGetDevice.action?oper=1&bean.ddns=" + deviceId;
		// An empty reply makes the JSONObject constructor throw, which lands in the catch and
		// yields a placeholder device.
		String s = fetchUrl(urlString, "get device from ddns server");

		try{
			JSONObject json = new JSONObject(s);
			if (json.getInt("result")==1){
				json = json.getJSONObject("device");
				// Name is set to the device id; extra and relay address are fixed at 0 and null.
				vi = new DeviceInfo(deviceId, deviceId, getJsonString(json, "username") ,
                    getJsonString(json, "password") , getJsonString(json, "ip") , getJsonInt(json, "port"), getJsonInt(json, "status"), 0,
                    null,
                    getJsonInt(json, "webPort"),
                    getJsonInt(json, "rtmpPort"),
                    getJsonInt(json, "deviceTypeId"),
					getJsonInt(json, "factoryTypeId"),
					getJsonInt(json, "linkTypeId"),
					ddnsServer
                );
			}else{
				// On a result other than 1, only the id, name and server are set; all numbers are
				// 0 and all strings null.
				vi = new DeviceInfo(deviceId, deviceId, null, null, null, 0, 0,0, null,0,0,0,0,0, ddnsServer);
			}

		}catch(Exception e){
			Log.e("get video info" + "JSONException", e.toString());
			vi = new DeviceInfo(deviceId, deviceId, null, null, null, 0, 0, 0,null,0,0,0,0,0, ddnsServer);
		}
		return vi;
	}

	public static void fetchP2pServer(DeviceInfo vi){
		// With no server to ask, returns and leaves the device unchanged.
		if (vi==null || vi.getDdnsServer()==null) return;
		String urlString = "http://" + vi.getDdnsServer() + "/ddns/Device!toGetServer.action?ddns=" + vi.getDeviceId();
		String s = fetchUrl(urlString, "get p2p server from ddns server");

		try{
			JSONObject json = new JSONObject(s);
			if (json.getInt("result")==1){
				json = json.getJSONObject("server");
				// If "stun" is missing, the turn value already set stays and the exception is only
				// logged.
				vi.setTurnServer(json.getString("turn"));
				vi.setStunServer(json.getString("stun"));
			}
		}catch(Exception e){
			Log.e("get p2p server from ddns server" + "JSONException", e.toString());
		}
	}


	public static String fetchUrl(String urlString, String tag){
		String response = "";
		URL url = null;
		HttpURLConnection connection = null;
		try {
			Log.d("url", urlString);
			url = new URL(urlString);
		} catch (Exception e) {
			Log.e(tag, "URLException");
		}
		if (url != null) {
			try {
				connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(3000);
				connection.setReadTimeout(3000);
				InputStreamReader isr = new InputStreamReader(connection.getInputStream(), "UTF-8");
				BufferedReader br = new BufferedReader(isr);
				String line;
				while ((line = br.readLine()) != null) {
					// Each line gets a trailing newline, so a one-line body "x" is returned as
					// "x\n".
					response = response + line + "\n";
				}
				isr.close();
			} catch (IOException e) {
				Log.e(tag, "IOException");
			} finally {
				// Runs on both success and failure, releasing the connection.
				if (connection != null) connection.disconnect();
			}
		} else {
			Log.e(tag, "Url NULL");
			response = "";
		}
		return response;
	}
}
