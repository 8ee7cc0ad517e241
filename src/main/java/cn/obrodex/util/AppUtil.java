/*
 * Finds the device's first non-loopback IPv4 address by walking every network interface and each
 * of its addresses in enumeration order.
 */
package cn.obrodex.util;

import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class AppUtil {

	/** 本机第一个非回环的 IPv4 地址，没有时为 null */
	public static String getLocalIpAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// IPv6 addresses are skipped. A device with only loopback or IPv6 addresses
					// gets null.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			// A failure to list interfaces is logged and then handled like finding no address.
			Log.e("AppUtil", "getLocalIpAddress: " + e.getMessage());
		}
		return null;
	}
}
