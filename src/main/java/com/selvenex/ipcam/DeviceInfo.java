/*
 * Holds one camera's connection record: login, address, ports, type ids and relay servers.
 * Constructors without credentials fill themselves by querying DdnsClient.fetchDevice, and refresh
 * repeats that query. copyFrom merges only the server-supplied fields, so id, name, connect mode
 * and relay servers survive. The TURN server is fetched on demand when getTurnServer finds it
 * empty.
 */
package com.selvenex.ipcam;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
	private String deviceId;
	private String name;

	private String username;
	private String password;

	private String ip;
	private int port;

	private String relayAddress;
	private int status = 0;

	private int extra;
	/**
	 * Starts at 1, the same mode the two- and three-argument constructors pass.
	 */
	private int connectMode = 1;
	private String stunServer = null;
	private String turnServer = null;
	/**
	 * Applies to the no-argument constructor; the delegating constructors pass the same host
	 * explicitly.
	 */
	private String ddnsServer = "ddns.example";

	private boolean secure = false;
	private boolean verified = false;
	private int linkTypeId;
	private int factoryTypeId;
	private int deviceTypeId;
	private int webPort;
	private int rtmpPort;


	private String vendor;

	public DeviceInfo(){
	}

	public DeviceInfo(String id, String name){
		this(id, name, "ddns.example", 1);
	}
	public DeviceInfo(String id, String name, int connectType){
		this(id, name, "ddns.example", connectType);
	}
	public DeviceInfo(String id, String name, String ddnsServer){
		this(id, name, ddnsServer, 1);
	}

	/**
	 * Performs a network request during construction.
	 */
	public DeviceInfo(String id, String name, String ddnsServer, int connectType){
		this.deviceId = id;
		this.name = name;
		// copyFrom also sets ddnsServer, which fetchDevice copies from its argument into the
		// result.
		copyFrom(DdnsClient.fetchDevice(id, ddnsServer));
		// copyFrom never touches connectMode, so this value is kept.
		this.connectMode = connectType;
	}

	/**
	 * Assigns fields directly without any network call; DdnsClient uses it to build fetched
	 * results.
	 */
	public DeviceInfo(String deviceId, String name,
					  String username, String password,	String ip,  int port,
					  int status, int extra, String relayAddress, int webPort, int rtmpPort, int deviceTypeId, int factoryTypeId, int linkTypeId,
					  String ddnsServer){
		this.deviceId = deviceId;
		this.name = name;

		this.username = username;
		this.password = password;

		this.ip = ip;
		this.port = port;
		this.status = status;
		this.extra = extra;
		this.relayAddress = relayAddress;
		this.webPort = webPort;
		this.rtmpPort = rtmpPort;
		this.deviceTypeId = deviceTypeId;
		this.factoryTypeId = factoryTypeId;
		this.linkTypeId = linkTypeId;

		this.ddnsServer = ddnsServer;
	}

	/**
	 * A failed fetch still returns a placeholder, so refresh then resets credentials and address
	 * to null and the ports and type ids to 0.
	 */
	public void refresh(){
		copyFrom(DdnsClient.fetchDevice(this.deviceId, this.ddnsServer));
	}

	public void setStatus(int status){
		this.status = status;
	}
	public void copyFrom(DeviceInfo resVi){
		// Null leaves this object unchanged.
		if (resVi==null) return;

		this.username = resVi.username;
		this.password = resVi.password;
		this.ip = resVi.ip;
		this.port = resVi.port;
		this.status = resVi.status;

		this.webPort = resVi.webPort;
		this.rtmpPort = resVi.rtmpPort;
		this.deviceTypeId = resVi.deviceTypeId;
		this.factoryTypeId = resVi.factoryTypeId;
		this.linkTypeId = resVi.linkTypeId;

		this.ddnsServer = resVi.ddnsServer;
	}

	public void setStunServer(String server){
		this.stunServer = server;
	}


	public String getUsername(){
		return username;
	}

	public void setTurnServer(String server){
		this.turnServer = server;
	}

	public void setConnectMode(int mode){
		this.connectMode = mode;
	}

	public String getPassword(){
		return password;
	}

	public int getStatus(){
		return status;
	}

	public String getDeviceId(){
		return deviceId;
	}

	public String getIp(){
		return ip;
	}
	public int getPort(){
		return port;
	}

	public int getFactoryTypeId(){
		return factoryTypeId;
	}

	public int getLinkTypeId(){
		return linkTypeId;
	}

	public String getVendor(){
		return vendor;
	}

	public String getTurnServer(){
		// Both null and empty count as missing; if the fetch also fails, the value stays missing
		// and each later call asks the server again.
		if (turnServer==null || turnServer.length()==0){
			DdnsClient.fetchP2pServer(this);
		}
		return turnServer;
	}

	public String getDdnsServer(){
		return ddnsServer;
	}

	public int getConnectMode(){
		return connectMode;
	}

	public boolean isSecure(){
		return secure;
	}

	public boolean isVerified(){
		return  verified;
	}

}
