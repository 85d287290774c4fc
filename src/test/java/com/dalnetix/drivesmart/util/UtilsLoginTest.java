/*
 * Checks that UtilsLogin.isCorrectPassword returns 0 for an accepted password and, for a rejected
 * one, a string resource id that depends on the boolean flag.
 */
package com.dalnetix.drivesmart.util;


import com.dalnetix.drivesmart.AppTestRunner;
import com.dalnetix.drivesmart.de.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;

@RunWith(AppTestRunner.class)
public class UtilsLoginTest {

    @Test
    public void passwordNeedsSixCharactersWithALetterAndADigit() {
        // CreateAccountActivity passes true, ChangePasswordFragment false: each gets its own message
        assertEquals(0, UtilsLogin.isCorrectPassword("abc123", true));
        // Mixed case and a non-ASCII character do not make an otherwise valid password fail.
        assertEquals(0, UtilsLogin.isCorrectPassword("Zürich2015", false));
        // Each case breaks one rule: five characters, no digit, no letter, empty.
        for (String wrong : new String[] { "abc12", "abcdefgh", "12345678", "" }) {
            assertEquals(wrong, R.string.create_account_check_password_format, UtilsLogin.isCorrectPassword(wrong, true));
            assertEquals(wrong, R.string.change_password_error_passwords_format, UtilsLogin.isCorrectPassword(wrong, false));
        }
    }
}
