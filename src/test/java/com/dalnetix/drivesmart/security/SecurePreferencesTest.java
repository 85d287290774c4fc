/*
 * Checks that the secure preferences store named UserLogin gives back each written type unchanged.
 * It also checks that putting a null string drops the key, and that neither key names nor values
 * can be read in its backing plain preferences file.
 */
package com.dalnetix.drivesmart.security;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalnetix.drivesmart.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class SecurePreferencesTest {

    @Test
    public void valuesComeBackAndAreStoredEncrypted() {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the reads below see all five values; each type,
        // string, int, boolean, long and float, goes through its own put and get pair.
        SecurePreferences.getSecurePreferences(context, "UserLogin").edit()
                .putString("token", "t0k3n").putInt("status", 4).putBoolean("loginAutoLogin", true)
                .putLong("points", 1200L).putFloat("distance", 12.5f).commit();

        // A second lookup by the same name must read back what the first one committed.
        SharedPreferences prefs = SecurePreferences.getSecurePreferences(context, "UserLogin");
        assertEquals("t0k3n", prefs.getString("token", null));
        assertEquals(4, prefs.getInt("status", 1));
        assertTrue(prefs.getBoolean("loginAutoLogin", false));
        assertEquals(1200L, prefs.getLong("points", 0));
        assertEquals(12.5f, prefs.getFloat("distance", 0), 0f);
        // getAll must also hand back the decrypted value, not its stored form.
        assertEquals("t0k3n", prefs.getAll().get("token"));

        // A null string removes the key, as a token is cleared on logout
        prefs.edit().putString("token", null).commit();
        assertNull(prefs.getString("token", null));
        assertFalse(prefs.contains("token"));

        // Neither key nor value is written in the clear
        String file = context.getSharedPreferences("UserLogin_secure", Context.MODE_PRIVATE).getAll().toString();
        // The token was removed above, so the check looks for the remaining key names and the
        // long's decimal digits in the raw file's map text.
        assertFalse(file.contains("status") || file.contains("points") || file.contains("1200"));
    }
}
