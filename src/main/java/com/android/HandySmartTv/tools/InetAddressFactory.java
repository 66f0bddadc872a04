package com.android.HandySmartTv.tools;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Builds addresses from the Wi-Fi manager's values.
 */
public class InetAddressFactory {

	/**
	 * @param ip address as {@code WifiInfo.getIpAddress()} gives it: little-endian.
	 * @return the address.
	 * @throws UnknownHostException when the address cannot be built.
	 */
	public static InetAddress defineAddress(int ip) throws UnknownHostException {
		// Lowest byte first: 0x0100A8C0 gives 192.168.0.1.
		byte[] bytes = new byte[] {
				(byte) (ip & 0xff),
				(byte) ((ip >> 8) & 0xff),
				(byte) ((ip >> 16) & 0xff),
				(byte) ((ip >> 24) & 0xff)};
		return InetAddress.getByAddress(bytes);
	}
}
