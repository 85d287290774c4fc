package com.dalnetix.drivesmart.encryption;

import android.content.Context;

import com.dalnetix.drivesmart.AppTestRunner;
import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Needs the real Application (its context) and R.bool.encryption_is_available set.
 */
@RunWith(AppTestRunner.class)
public class EncryptionManagerTest {

    private int started;

    @Test
    public void plainPreferencesOfAnOlderVersionAreFoundInSecurePreferences() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("UserLogin", Context.MODE_PRIVATE).edit().putString("loginUserName", "ana@b.c").commit();
        context.getSharedPreferences("WebServicesPrefs", Context.MODE_PRIVATE).edit().putString("token", "t0k3n").commit();
        context.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE).edit().putBoolean("first_connection", false).commit();
        // As before the first start of this version (1.9.15 < 1.10)
        Application.getSharedPreferences().edit().remove(EncryptionManager.KEY_ENCRYPTED_FILES).commit();

        EncryptionManager.OnEncryptionListener listener = new EncryptionManager.OnEncryptionListener() {
            public void OnEncryptionStarted() { started++; }
            public void OnEncryptionFinished() { }
        };
        EncryptionManager.getInstance().checkEncryptedFiles(listener);

        assertEquals("ana@b.c", LoginManager.getUserName());
        // WebServicesPrefs is copied into UserLogin, where the web services read the token
        assertEquals("t0k3n", Application.getSharedPreferences("UserLogin").getString("token", null));
        assertFalse(Application.getSharedPreferences().getBoolean("first_connection", true));

        // Migrated once: a later start neither copies nor announces a migration
        EncryptionManager.getInstance().checkEncryptedFiles(listener);
        assertEquals(1, started);
    }
}
