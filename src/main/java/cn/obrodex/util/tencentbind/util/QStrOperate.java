/*
 * Single string helper: true for any string with at least one character, including one made only
 * of spaces.
 */
package cn.obrodex.util.tencentbind.util;

public class QStrOperate {

	/** 非 null 且非空串 */
	public static boolean hasValue(String str) {
		return str != null && str.length() > 0;
	}
}
