/*
 * Stands in for the EasyLink (MXCHIP) SDK's TXT record helper: a small working replacement that
 * reads the fields JmdnsAPI asks for out of an mDNS TXT record text such as
 * "MAC=C8:93:46:00:00:01" or "MAC=C8:93:46:00:00:01,Binding=true,Protocol=com.mxchip.spp".
 * Despite the "set" names each method returns the field's value. A missing field gives "".
 */
package com.belderix.utils;

public class EasyLinkTXTRecordUtil {

	/** 绑定标志(Binding=true/false) */
	public static String setBinding(String txtRecord) {
		return readField(txtRecord, "Binding");
	}

	/** 协议(Protocol=...) */
	public static String setProtocol(String txtRecord) {
		return readField(txtRecord, "Protocol");
	}

	/** 设备 MAC(MAC=xx:xx:xx:xx:xx:xx) */
	public static String setDeviceMac(String txtRecord) {
		return readField(txtRecord, "MAC");
	}

	/**
	 * InetAddress.toString() 的结果("/192.168.1.20" 或 "host/192.168.1.20")取出 IP
	 */
	public static String setDeviceIP(String address) {
		if (address == null) {
			return "";
		}
		String ip = address.trim();
		int slash = ip.lastIndexOf('/');
		if (slash >= 0) {
			ip = ip.substring(slash + 1).trim();
		}
		if ("null".equals(ip)) {
			return "";
		}
		return ip;
	}

	/**
	 * 找到 "key=" (不区分大小写,且 key 前面是开头或分隔符),取到下一个分隔符为止
	 */
	private static String readField(String text, String key) {
		if (text == null) {
			return "";
		}
		String lower = text.toLowerCase();
		String wanted = key.toLowerCase() + "=";
		int from = 0;
		while (true) {
			int at = lower.indexOf(wanted, from);
			if (at < 0) {
				return "";
			}
			if (at == 0 || isSeparator(text.charAt(at - 1))) {
				int start = at + wanted.length();
				int end = start;
				while (end < text.length() && !isSeparator(text.charAt(end))) {
					end++;
				}
				return text.substring(start, end);
			}
			from = at + 1;
		}
	}

	// 字段之间的分隔:逗号、分号、空白和控制字符(原始 TXT 记录的长度字节)
	private static boolean isSeparator(char c) {
		return c == ',' || c == ';' || c < 0x20 || Character.isWhitespace(c);
	}
}
