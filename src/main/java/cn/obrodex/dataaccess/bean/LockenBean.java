package cn.obrodex.dataaccess.bean;

public class LockenBean {

	/** "经度,纬度"，例如 "116.4,39.9" */
	private String location;

	public LockenBean(String location) {
		this.location = location;
	}

	public String getLocation() {
		return location;
	}
}
