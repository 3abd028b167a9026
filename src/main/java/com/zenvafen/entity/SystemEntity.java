/*
 * Lazily created singleton that holds device values shared across the app. LoginModel sends the
 * imei, and HttpClient adds timeOffset to the local clock for every request timestamp.
 */
package com.zenvafen.entity;

/**
 * 设备信息 单例：设备id、位置、推送token、与服务器的时间差
 */
public class SystemEntity {
	private static SystemEntity mSystemEntity;

	private String imei;
	private String latitude;
	private String longitude;
	private String phoneToken;
	/** 服务器时间减去本机时间（毫秒） */
	private long timeOffset;

	private SystemEntity() {
	}

	/**
	 * synchronized so two threads calling it for the first time at once still share one instance.
	 */
	public static synchronized SystemEntity getinstance() {
		if (mSystemEntity == null) {
			mSystemEntity = new SystemEntity();
		}
		return mSystemEntity;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getPhoneToken() {
		return phoneToken;
	}

	public long getTimeOffset() {
		return timeOffset;
	}

	/**
	 * Set by JsonAnalysis.refreshTime. Until then it is 0, and timestamps use the plain local
	 * clock.
	 */
	public void setTimeOffset(long timeOffset) {
		this.timeOffset = timeOffset;
	}
}
