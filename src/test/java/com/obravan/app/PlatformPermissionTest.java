/*
 * Builds AppActivity with the phone-state permission denied and follows it to the platform's
 * PermissionCheckActivity, then answers that activity's request. The answer is delivered through
 * onRequestPermissionsResult as the system would. Granting must let the platform init finish.
 * Denying must leave IQY_INIT false and log the init failure.
 */
package com.obravan.app;

import static com.obravan.app.GameTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.iqiyi.sdk.platform.PermissionCheckActivity;
import com.obravan.account.provider.IQYAccountProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The platform's own permission check before it sets up, as a user who is asked answers it. */
@RunWith(RobolectricTestRunner.class)
public class PlatformPermissionTest {
    @Rule
    public GameTestSupport.ServerRule tmp = new GameTestSupport.ServerRule();
    private ActivityController<PermissionCheckActivity> check;

    @Before
    public void setUp() throws Exception {
        IQYAccountProvider.IQY_INIT = false;
        GameTestSupport.startPlatformService();
        GameTestSupport.prepareDevice();
        // Only the phone-state permission is missing, so the platform's own check has something to
        // ask for.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        Intent next;
        // Started intents are drained until the check activity turns up; intents without a
        // component are passed over.
        do {
            next = shadowOf(game).getNextStartedActivity();
        } while (next != null && !PermissionCheckActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName()));
        check = Robolectric.buildActivity(PermissionCheckActivity.class, next).setup();
    }

    private void answer(int result) {
        if (result == PackageManager.PERMISSION_GRANTED) {
            // The grant is recorded before the result is delivered, so a check made while handling
            // it sees the permission held.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        }
        // The request code is taken from the request the activity made, so the result matches it.
        check.get().onRequestPermissionsResult(shadowOf(check.get()).getLastRequestedPermission().requestCode,
                new String[]{android.Manifest.permission.READ_PHONE_STATE}, new int[]{result});
    }

    @Test
    public void allowedPermissionsLetThePlatformSetUp() {
        answer(PackageManager.PERMISSION_GRANTED);
        assertTrue(idleUntil(() -> IQYAccountProvider.IQY_INIT));
    }

    @Test
    public void deniedPermissionsFailThePlatformsInit() {
        answer(PackageManager.PERMISSION_DENIED);
        // There is no event to wait for, so the looper runs a fixed 500 ms before the flag and the
        // failure log are checked.
        GameTestSupport.idle(5);
        assertEquals(false, IQYAccountProvider.IQY_INIT);
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("ENJOY_GAME").stream()
                .anyMatch(l -> l.msg.startsWith("IQY initPlatform onFail")));
    }
}
