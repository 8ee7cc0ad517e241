/*
 * Reads the saved location from the private preferences file location, under key location, and
 * wraps it in LocationBean. Nothing here writes that key.
 */
package cn.obrodex.util;

import android.content.Context;

import cn.obrodex.dataaccess.bean.LocationBean;

public class LocationKeeper {

	private static final String PREFERENCES_NAME = "location";

	/** 读取保存的位置 "经度,纬度"；没有保存过时为空串，不为 null */
	public static LocationBean readLocation(Context context) {
		return new LocationBean(context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE).getString("location", ""));
	}
}
