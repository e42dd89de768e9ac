/*
 * Endpoint settings are read once when the class loads, and the system property
 * smartvillage.wsdlUrl overrides the default address.
 */
package com.minerex.api;

/**
 * WebServer配置
 */
public class SoapConfig {
	public static String NAMESPACE = "http://tempuri.org/";

	/**
	 * 获取设备列表用
	 */
	public static String WSDL_URL = System.getProperty("smartvillage.wsdlUrl", "http://device.service.example/SmartHomeService.asmx?wsdl");

}
