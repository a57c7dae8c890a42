/*
 * Checks PackageHelper against packages installed in the shadow package manager. install registers
 * a package, its uid and that uid's name. The instant-app check follows the calling uid that
 * ShadowBinder reports, so the test switches the caller between the test's own uid, an instant
 * package, a full package and an unknown uid.
 */
package app.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

@RunWith(RobolectricTestRunner.class)
public class PackageHelperTest {

    /**
     * setNameForUid lets the helper find the package from a caller's uid as well as from its name.
     */
    private static void install(Application app, String name, int uid, boolean instant) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.uid = uid;
        // Only the instant package carries the instant flag; the full package is installed without
        // it.
        if (instant) info.applicationInfo.privateFlags |= ApplicationInfo.PRIVATE_FLAG_INSTANT;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setNameForUid(uid, name);
    }

    @Test
    public void instantAppCheckLooksAtTheBinderCaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        install(app, "com.example.instant", 20001, true);
        install(app, "com.example.full", 20002, false);
        PackageHelper helper = new PackageHelper(app);

        // The test process's own uid is checked first and reads as not instant.
        ShadowBinder.setCallingUid(Process.myUid());
        assertFalse(helper.isInstantApp2());
        ShadowBinder.setCallingUid(20001);
        assertTrue(helper.isInstantApp2());
        // The flag decides the answer: a full package found by its uid is still false.
        ShadowBinder.setCallingUid(20002);
        assertFalse(helper.isInstantApp2());
        ShadowBinder.setCallingUid(29999); // no package for this uid
        assertFalse(helper.isInstantApp2());

        // The lookups by name return what install registered.
        assertEquals(20001, helper.getApplicationInfo2("com.example.instant", 0).uid);
        assertEquals("com.example.full", helper.getPackageInfo2("com.example.full", 0).packageName);
    }

    @Test(expected = PackageManager.NameNotFoundException.class)
    public void unknownPackageIsNotFound() throws Exception {
        // An uninstalled name throws NameNotFoundException instead of returning null.
        new PackageHelper(RuntimeEnvironment.getApplication()).getPackageInfo2("com.example.absent", 0);
    }
}
