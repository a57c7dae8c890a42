/*
 * Checks that MeasurementServiceClient.connect fails while the services package is absent or too
 * old and binds once it is new enough. Each listener callback is recorded as a string in events,
 * so the assertions check the order of outcomes. installServices puts a fake services package with
 * a given version code into the shadow package manager.
 */
package app.measurement.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;

import app.signin.ConnectionOutcome;
import app.signin.internal.ClientConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeasurementServiceClientTest {
    /**
     * Holds every callback in the order it arrived, such as "failed <code>" or "connected".
     */
    private final List<String> events = new ArrayList<>();
    private final ClientConnection.ConnectionListener connected = new ClientConnection.ConnectionListener() {
        @Override
        public void onConnected(Bundle bundle) {
            events.add("connected");
        }

        @Override
        public void onConnectionSuspended(int cause) {
            events.add("suspended " + cause);
        }
    };
    private final ClientConnection.FailureListener failed = result -> events.add("failed " + result.statusCode);

    /**
     * Installing again with another version code replaces the earlier package.
     */
    private static void installServices(Application app, long versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        info.setLongVersionCode(versionCode);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void connectsOnlyToAServicesAppThatIsNewEnough() {
        Application app = RuntimeEnvironment.getApplication();
        MeasurementServiceClient client = new MeasurementServiceClient(app, Looper.getMainLooper(), connected, failed);

        // No services package is installed yet, so this attempt reports SERVICE_MISSING.
        client.connect();
        // One version below 12451000, which this test shows is the lowest accepted version, so the
        // next attempt reports SERVICE_VERSION_UPDATE_REQUIRED.
        installServices(app, 12450999);
        client.connect();
        assertEquals(List.of("failed " + ConnectionOutcome.SERVICE_MISSING,
                "failed " + ConnectionOutcome.SERVICE_VERSION_UPDATE_REQUIRED), events);

        installServices(app, 12451000);
        // Registering a binder for this component lets bindService succeed and hand back that
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.google.android.gms", "MeasurementService"), new Binder());
        client.connect();
        // The connection callback is queued on the main looper, so it runs only when the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        // Index 2, after the two failures recorded earlier.
        assertEquals("connected", events.get(2));
        assertTrue(client.getService() instanceof MeasurementServiceProxy);
    }
}
