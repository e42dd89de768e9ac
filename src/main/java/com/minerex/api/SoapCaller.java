/*
 * Makes one SOAP 1.1 call to a service URL and returns the first property of the response body as
 * a string. Callers get a request from createSoapObject, add properties to it, then pass it to
 * call. A null response, a SoapFault, an IOException or an XmlPullParserException each returns the
 * timeoutJson text instead of throwing.
 */
package com.minerex.api;

import com.minerex.util.LogUtil;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * WebService请求
 */
public class SoapCaller {
	private String methodName;
	private String serviceUrl;

	private String namespace = SoapConfig.NAMESPACE;
	private final String timeoutJson = "{\"message\":\"网络连接超时!\",\"data\":null,\"result\":false,"
			+ "\"error\":true,}", soapErrorJson = "{\"message\":\"生成soap异常!\",\"data\":null,\"result\":false"
			+ "\"error\":true,}", ioErrorJson = "{\"message\":\"IO异常!\",\"data\":null,\"result\":false"
			+ "\"error\":true,}", xmlErrorJson = "{\"message\":\"xmlPull解析异常!\",\"data\":null,\"result\":false"
			+ "\"error\":true,}";

	public SoapCaller(String methodName, String serviceUrl) {
		this.methodName = methodName;
		this.serviceUrl = serviceUrl;
	}

	/**
	 * 创建soap请求
	 */
	public SoapObject createSoapObject() {
		return new SoapObject(namespace, methodName);
	}

	/**
	 * 发起请求
	 */
	public String call(SoapObject outSoap) {
		String result = null;
		// The timeout is 1000 * 10 = 10000 ms, which is ten seconds.
		HttpTransportSE httpTransportSE = new HttpTransportSE(serviceUrl, 1000 * 10);
		httpTransportSE.debug = true;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.bodyOut = outSoap;

		try {
			// This property is system-wide and is set on every call, so it also turns off HTTP
			// keep-alive for any other HttpURLConnection use in the process.
			System.setProperty("http.keepAlive", "false");
			httpTransportSE.call("http://tempuri.org/" + methodName, envelope);
			if (envelope.getResponse() == null) {
				return timeoutJson;
			}
			result = ((SoapObject) envelope.bodyIn).getProperty(0).toString();
		} catch (SoapFault e) {
			e.printStackTrace();
			LogUtil.error("JSONInfoEntity", e.getMessage());
			return timeoutJson;
		} catch (IOException e) {
			e.printStackTrace();
			return timeoutJson;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return timeoutJson;
		}

		return result;
	}


}
