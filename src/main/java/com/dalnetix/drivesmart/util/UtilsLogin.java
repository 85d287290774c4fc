package com.dalnetix.drivesmart.util;

import com.dalnetix.drivesmart.de.R;

/**
 * Password rules of account creation and password change.
 */
public class UtilsLogin {

	/**
	 * Fewest characters of a password
	 */
	public static final int PASSWORD_MIN_LENGTH = 6;

	/**
	 * A password is correct with at least {@link #PASSWORD_MIN_LENGTH} characters, among them at
	 * least one letter and one digit.
	 * 
	 * @param password password to check
	 * @param newAccount true when creating an account, false when changing the password; it picks
	 *            the message
	 * @return 0 when the password is correct, otherwise the string resource id of the message to show
	 */
	public static int isCorrectPassword(String password, boolean newAccount) {
		boolean correct = password.length() >= PASSWORD_MIN_LENGTH
				&& password.matches(".*\\p{L}.*")
				&& password.matches(".*\\p{Nd}.*");

		if (correct)
			return 0;

		return newAccount ? R.string.create_account_check_password_format : R.string.change_password_error_passwords_format;
	}
}
