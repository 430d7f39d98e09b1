package com.cydavan.jobs.launch;

import android.os.Looper;
import android.view.KeyEvent;

import com.cydavan.MainActivity;
import com.cydavan.host.AppHost;

import gameserver.GameServerStandIn;

import java.security.Permission;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Back warns first; a second Back within 2 s exits (stopped here before the JVM ends). */
@RunWith(RobolectricTestRunner.class)
public class BackKeyTest {
    /** Turns System.exit into an exception carrying its status. */
    static final class ExitTrap extends SecurityManager {
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            throw new SecurityException("exit " + status);
        }
    }

    private static boolean back(MainActivity app) {
        return app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    @SuppressWarnings("removal")
    public void secondBackWithinTwoSecondsExits() throws Exception {
        GameServerStandIn server = new GameServerStandIn().start();
        try {
            MainActivity app = new AppHost(server).launch();
            assertTrue(back(app));
            assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());

            // After 2 s the first press is forgotten: Back warns again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
            assertTrue(back(app));
            assertEquals(2, ShadowToast.shownToastCount());

            System.setSecurityManager(new ExitTrap());
            try {
                back(app);
                fail("no exit");
            } catch (SecurityException e) {
                assertEquals("exit 0", e.getMessage());
            } finally {
                System.setSecurityManager(null);
            }
        } finally {
            server.stop();
        }
    }
}
