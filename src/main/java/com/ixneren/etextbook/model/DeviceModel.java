/*
 * A plain holder of the device facts reported at login, each stored as a string behind a getter
 * and setter pair. A getter-based JSON writer therefore emits each of them under its property
 * name. Nothing here checks, converts or formats a value, so units and layouts are whatever the
 * caller sets.
 */
package com.ixneren.etextbook.model;

/**
 * 设备信息, sent as JSON at login.
 */
public class DeviceModel {
	/**
	 * Ties the report to the signed-in user.
	 */
	private String userId;
	private String deviceId;
	private String softwareVersion;
	private String cpu;
	private String memory;
	private String rom;
	private String location;
	private String battery;
	private String storage;
	private String ip;
	/**
	 * Stored as text, in whatever format the caller writes it.
	 */
	private String loginTime;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getSoftwareVersion() {
		return softwareVersion;
	}

	public void setSoftwareVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}

	public String getCpu() {
		return cpu;
	}

	public void setCpu(String cpu) {
		this.cpu = cpu;
	}

	public String getMemory() {
		return memory;
	}

	public void setMemory(String memory) {
		this.memory = memory;
	}

	public String getRom() {
		return rom;
	}

	public void setRom(String rom) {
		this.rom = rom;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getBattery() {
		return battery;
	}

	public void setBattery(String battery) {
		this.battery = battery;
	}

	public String getStorage() {
		return storage;
	}

	public void setStorage(String storage) {
		this.storage = storage;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}
}
