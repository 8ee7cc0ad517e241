/*
 * Holds one saved location as a single unparsed longitude,latitude string; nothing here splits it
 * into numbers.
 */
package cn.obrodex.dataaccess.bean;

public class LocationBean {

	/** "经度,纬度"，例如 "116.4,39.9" */
	private String location;

	public LocationBean(String location) {
		this.location = location;
	}

	public String getLocation() {
		return location;
	}
}
