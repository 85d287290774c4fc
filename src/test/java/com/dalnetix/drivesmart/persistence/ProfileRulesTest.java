package com.dalnetix.drivesmart.persistence;

import com.dalnetix.drivesmart.AppTestRunner;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.util.UtilsJSON;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Rules of the locally stored profile (Persistence). */
@RunWith(AppTestRunner.class)
public class ProfileRulesTest {

    /** Login of a different user (LoginActivity): after the reset, the new account keeps none of the old one's birthday. */
    @Test
    public void anotherUsersProfileDropsTheFormerBirthday() throws Exception {
        LoginManager.userLogged("42", "ana@example.com", "secret1", true, true);
        Persistence.saveUserProfile(UtilsJSON.getUserProfileFromJSON(new JSONObject(
                "{\"resultdata\":{\"UserId\":\"42\",\"FistName\":\"Ana\",\"Birthday\":\"05-03-1990\"}}")));
        assertNotNull(Persistence.getUserProfile().getBirthday());

        LoginManager.userLogged("43", "ben@example.com", "secret1", true, true);
        Persistence.resetAllUserData();
        Persistence.saveUserProfile(UtilsJSON.getUserProfileFromJSON(new JSONObject(
                "{\"resultdata\":{\"UserId\":\"43\",\"FistName\":\"Ben\",\"Birthday\":null}}")));
        assertNull(Persistence.getUserProfile().getBirthday());
    }
}
