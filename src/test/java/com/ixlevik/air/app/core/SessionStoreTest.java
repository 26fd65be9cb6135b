/*
 * Checks that SessionStore state persists and is cleared, under a plain Application so no app
 * start-up runs. Each test starts from signedIn, which saves a user with a token, refresh token
 * and device id. The first test reads everything back through a second SessionStore on the same
 * context, so the values must come from storage and not from the first instance's fields. The
 * second checks that logout clears both the store and what PushPrefs keeps.
 */
package com.ixlevik.air.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.ixlevik.air.api.model.Device;
import com.ixlevik.air.api.model.Language;
import com.ixlevik.air.api.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionStoreTest {

    private final Application app = ApplicationProvider.getApplicationContext();

    private SessionStore signedIn() {
        SessionStore store = new SessionStore(app);
        User user = new User();
        user.setStatus(1);
        user.setToken("token-1");
        user.setRefreshToken("refresh-1");
        user.setDeviceId("phone-1");
        store.saveUser(user);
        return store;
    }

    @Test
    public void sessionSurvivesARestartWithRenewedCredentials() {
        SessionStore store = signedIn();
        // Only the tokens change here. Nothing in this test sets the version directly, so the 133
        // checked below comes from SessionStore's own handling of these arguments.
        store.updateCredentials("refresh-2", "token-2", "1", null);
        store.saveRegionCode("eu");
        store.saveTimezone("Europe/Berlin");

        // A new instance over the same context acts like a restart: it can only see what the first
        // one wrote.
        SessionStore restarted = new SessionStore(app);
        User user = restarted.getUser();
        assertEquals("token-2", user.getToken());
        assertEquals("refresh-2", user.getRefreshToken());
        assertEquals("phone-1", user.getDeviceId());
        assertEquals(133, user.getVersion());
        assertEquals("eu", restarted.getRegionCode());
        assertEquals("Europe/Berlin", restarted.getTimezone());
    }

    @Test
    public void logoutClearsSessionAndPushState() {
        SessionStore store = signedIn();
        store.updateDevices(Collections.singletonList(new Device()));
        // Push state is written through PushPrefs, so the assertions below show that logout clears
        // it as well.
        PushPrefs.saveGcmState(app, true, "push-token", true);

        store.logout();

        assertFalse(store.getUser().hasCredentials());
        // After logout getUser() still returns a user, now without credentials and with status 2,
        // so callers do not get null.
        assertEquals(2, store.getUser().getStatus().intValue());
        assertTrue(store.getDevices().isEmpty());
        assertNull(PushPrefs.getGcmToken(app));
        assertFalse(PushPrefs.isGcmEnabled(app));
        assertFalse(PushPrefs.isGcmTokenSent(app));
    }
}
