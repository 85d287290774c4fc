package com.dalnetix.drivesmart.model;

import android.text.format.DateFormat;

import com.dalnetix.drivesmart.AppTestRunner;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.util.UtilsDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class UserProfileTest {

    /**
     * The birthday the server sends is sent back unchanged by updateaccount, and survives the
     * text Persistence stores it as (R.string.birthdate_date_format).
     */
    @Test
    public void birthdayFromServerSurvivesStorageAndUpdate() {
        UserProfile profile = new UserProfile();
        profile.setBirthday("05-03-1990");
        assertEquals("05-03-1990", UtilsDate.getBirthDayFromCalendar(profile.getBirthday()));

        String stored = (String) DateFormat.format(
                RuntimeEnvironment.getApplication().getString(R.string.birthdate_date_format), profile.getBirthday());
        UserProfile restored = new UserProfile();
        restored.setBirthday(stored);
        assertEquals(profile.getBirthday(), restored.getBirthday());

        // no stored birthday: none is sent ("" in updateaccount)
        restored.setBirthday((String) null);
        assertNull(restored.getBirthday());
        assertEquals("", UtilsDate.getBirthDayFromCalendar(restored.getBirthday()));
    }
}
