/*
 * Holds manifest details tied to one store SDK: the store ID, the minimum SDK version, and lists
 * of permissions, activities, services and receivers. It is a plain holder: every value comes in
 * through a setter and goes out unchanged through a getter, with no checks between them.
 */
package com.ixrorio.hsp.payment.core.model;

import com.ixrorio.hsp.payment.core.constant.StoreId;

import java.util.List;

/**
 * 매니패스트의 정보를 가지는 클래스
 */
public class ManifestInfo {
	/** SDK의 STORE ID */
	private StoreId storeId;
	
	/** 
	 * 매니패스트의 minSdkVersion.
	 */
	private int minSdkVersion;
	
	/** SKD에서 호출하는 서비스 권한 목록 */
	private List<String> permissions;
	
	/** 매니패스트 Activity 목록*/
	private List<String> activities;
	
	/** 매니패스트 Service 목록*/
	private List<String> services;
	
	/** 매니패스트 BroadcastReceiver 목록*/
	private List<String> receivers;
	
	/**
	 * Leaves minSdkVersion at 0 and every list and the store ID null, so getters return null until
	 * the matching setter has run.
	 */
	public ManifestInfo() {
		super();
	}

	/**
	 * 매니패스트 액티비티 목록를 리턴한다.
	 * @return 액티비티 목록
	 */
	public List<String> getActivities() {
		return activities;
	}
	
	/**
	 * 매니패스트의 minSdkVersion을 리턴한다.
	 * @return minSdkVersion
	 */
	public int getMinSdkVersion() {
		return minSdkVersion;
	}
	
	/**
	 * SDK의 퍼미션 목록를 리턴한다.
	 * @return 퍼미션 목록
	 */
	public List<String> getPermissions() {
		return permissions;
	}
	
	/**
	 * 매니패스트 리시버 목록를 리턴한다.
	 * @return 리시버 목록
	 */
	public List<String> getReceivers() {
		return receivers;
	}
	
	/**
	 * 매니패스트 서비스 목록을 리턴한다.
	 * @return 서비스 목록
	 */
	public List<String> getServices() {
		return services;
	}
	
	/**
	 * Store ID 리턴한다.
	 * @return Store ID
	 */
	public StoreId getStoreId() {
		return storeId;
	}
	
	/**
	 * 매니패스트 액티비티 목록을 셋팅한다.
	 * @param activities 액티비티 목록
	 */
	public void setActivities(List<String> activities) {
		// Stores the list reference itself rather than a copy, and the other list setters do the
		// same, so a caller that keeps changing its list changes what this object reports.
		this.activities = activities;
	}
	
	/**
	 * 매니패스트의 minSdkVersion을 셋팅한다.
	 * @param minSdkVersion 
	 */
	public void setMinSdkVersion(int minSdkVersion) {
		this.minSdkVersion = minSdkVersion;
	}
	
	/**
	 * SDK의 퍼미션 목록을 셋팅한다.
	 * @param permissions 퍼미션목록
	 */
	public void setPermissions(List<String> permissions) {
		this.permissions = permissions;
	}
	
	/**
	 * 매니패스트 리시버 목록을 셋팅한다.
	 * @param receivers
	 */
	public void setReceivers(List<String> receivers) {
		this.receivers = receivers;
	}
	
	/**
	 * 매니패스트 서비스 목록을 셋팅한다.
	 * @param services
	 */
	public void setServices(List<String> services) {
		this.services = services;
	}

	/**
	 * Store ID를 셋팅한다.
	 * @param storeId Store ID
	 */
	public void setStoreId(StoreId storeId) {
		this.storeId = storeId;
	}

	/**
	 * Lists print through their own toString, and a list that was never set shows as null.
	 */
	@Override
	public String toString() {
		return "ManifestInfo [storeId=" + storeId + ", minSdkVersion="
				+ minSdkVersion + ", permissions=" + permissions
				+ ", activities=" + activities + ", services=" + services
				+ ", receivers=" + receivers + "]";
	}

	
	
}
