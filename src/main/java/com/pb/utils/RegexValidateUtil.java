/*
 * Static format checks built on String.matches, which must match the whole string; a null argument
 * throws.
 */
package com.pb.utils;

/**
 * 输入格式校验
 */
public class RegexValidateUtil {

	/** 11位手机号 */
	public static boolean checkMobileNumber(String mobile) {
		return mobile.matches("1\\d{10}");
	}

	public static boolean checkEmail(String email) {
		return email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** 账户名和密码：6到16位字母、数字或下划线 */
	public static boolean checkName(String name) {
		return name.matches("\\w{6,16}");
	}

	/** 6位数字验证码 */
	public static boolean checkVerrificationCode(String code) {
		return code.matches("\\d{6}");
	}
}
