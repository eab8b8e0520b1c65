/*
 * Checks that starting main.Main makes it Unity's current activity, and that a start kills the
 * process when the package carries a foreign signature but not when it carries the expected one.
 */
package main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Process;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import plugin.Game;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    @Test
    public void startsAndIsKilledOnlyUnderAForeignSignature() {
        Main main = Game.start();
        assertSame(main, UnityPlayer.currentActivity);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // Robolectric's mutable package info lets the test change the signature that the next
        // start reads.
        PackageInfo packageInfo = shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName());
        packageInfo.signatures = new Signature[] {new Signature("3082aabb")};
        Game.start();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // Kills stay recorded across starts, so the record is cleared before the start that must
        // not kill.
        ShadowProcess.clearKilledProcesses();
        packageInfo.signatures = new Signature[] {new Signature("3082035130820239a003020102020445e69799300d06092a864886f70d0101ff")};
        Game.start();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }
}
