/*
 * Static checks for an email address against a shared pattern and a six-character minimum password
 * length.
 */
package velravo.vhs.healthrun.util;

/**
 * 邮箱与密码格式检查。
 */
public class EmailValidator {

	/** 邮箱格式，同 CommonUtils 的 emailPattern。 */
	public static boolean isValid(String email) {
		// Null is rejected before matching; the whole string must match, not just a part of it.
		return email != null && CommonUtils.emailPattern.matcher(email).matches();
	}

	/** 密码至少6位（AppConfig.passwordMinMsg）。 */
	public static boolean isValidPassword(String password) {
		// Length counts UTF-16 chars, so "abc123" passes and "abc12" fails.
		return password != null && password.length() >= 6;
	}
}
