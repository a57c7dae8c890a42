/*
 * Checks the sign-in plumbing in four parts. Parcelables are round-tripped and compared field by
 * field. GoogleCertificatesProxy is run against a Binder that stands in for the services side.
 * ConnectionManager is checked both when one binding is shared by several listeners and when a
 * bind is refused. Parcels go through roundTrip, which writes, rewinds, reads and recycles.
 */
package app.signin.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;


import app.signin.CertificateRequest;
import app.signin.ConnectionOutcome;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.GmsClientSupervisor;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.dynamic.IObjectWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignInPlumbingTest {

    /**
     * The parcel is recycled in finally, so it is returned even when reading throws.
     */
    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void signInParcelablesReadBackWhatTheyWrite() {
        AccountRequest request = roundTrip(new AccountRequest(new Account("player", "com.example"), 5,
                new GoogleSignInAccount("id-1", "player@example.com")), AccountRequest.CREATOR);
        // Version 2 reads back although the constructor was given no version.
        assertEquals(2, request.version);
        assertEquals(new Account("player", "com.example"), request.account);
        assertEquals(5, request.flags);
        assertEquals("player@example.com", request.signInAccount.b);

        IAccountAccessor.Stub accessor = new IAccountAccessor.Stub() {
        };
        ConnectionOutcome outcome = new ConnectionOutcome(ConnectionOutcome.SERVICE_MISSING, null, "missing");
        ResolveAccountResponse response = roundTrip(
                new ResolveAccountResponse(2, accessor, outcome, true, false), ResolveAccountResponse.CREATOR);
        assertEquals(2, response.version);
        assertEquals(ConnectionOutcome.SERVICE_MISSING, response.connectionResult.statusCode);
        assertNull(response.connectionResult.resolution);
        assertEquals("missing", response.connectionResult.message);
        // Equality and hashCode of the outcome hold after the round trip.
        assertEquals(outcome, response.connectionResult);
        assertEquals(outcome.hashCode(), response.connectionResult.hashCode());
        assertEquals(new ResolveAccountResponse(2, accessor, outcome, true, false), response);
        // The accessor binder comes back as the same object, not a copy.
        assertSame(accessor, response.getAccountAccessor());
        assertTrue(response.resolved);
        assertFalse(response.saved);

        Scope[] scopes = {new Scope("profile"), new Scope("email")};
        ScopeRequest scopeRequest = roundTrip(new ScopeRequest(1, 0, 2, scopes), ScopeRequest.CREATOR);
        assertEquals(0, scopeRequest.clientVersion);
        assertEquals(2, scopeRequest.extraFlags);
        assertArrayEquals(scopes, scopeRequest.scopes);
        // Without scopes, field 4 is left out and reads back as null.
        assertNull(roundTrip(new ScopeRequest(3, 1), ScopeRequest.CREATOR).scopes);
    }

    /** Plays the services side of IGoogleCertificatesApi: trusts one package. */
    private static final class CertificatesService extends Binder {
        /**
         * Records the binder the proxy sent, so the test can compare it with what it passed in.
         */
        IBinder wrapperSeen;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // Throws unless the proxy wrote this interface token first.
            data.enforceInterface("com.google.android.gms.common.internal.IGoogleCertificatesApi");
            // A nonzero int flags that a request follows; 0 stands for a null request.
            CertificateRequest request = data.readInt() != 0 ? CertificateRequest.CREATOR.createFromParcel(data) : null;
            wrapperSeen = data.readStrongBinder();
            // Any transaction code other than 5, or a null request, gets a SecurityException
            // written into the reply, which the proxy throws on the caller's side.
            if (code != 5 || request == null) {
                reply.writeException(new SecurityException("bad call"));
                return true;
            }
            reply.writeNoException();
            // The reply is 1 only for "com.example.trusted" and 0 for any other package.
            reply.writeInt("com.example.trusted".equals(request.callingPackage) ? 1 : 0);
            return true;
        }
    }

    @Test
    public void certificatesProxyTransactsWithTheBinder() throws Exception {
        CertificatesService service = new CertificatesService();
        GoogleCertificatesProxy proxy = new GoogleCertificatesProxy(service);
        IObjectWrapper wrapper = new IObjectWrapper.Stub() {
        };

        assertTrue(proxy.verifyCertificate(new CertificateRequest("com.example.trusted", false), wrapper));
        // The wrapper handed to verifyCertificate reaches the service as the same binder.
        assertSame(wrapper, service.wrapperSeen);
        // A null wrapper is accepted; the untrusted package simply yields false.
        assertFalse(proxy.verifyCertificate(new CertificateRequest("com.example.other", false), null));
        try {
            // A null request is written as the 0 marker, so the service answers with the
            // exception.
            proxy.verifyCertificate(null, wrapper);
            fail();
        } catch (SecurityException expected) {
            assertEquals("bad call", expected.getMessage());
        }
    }

    /**
     * Records each connect and disconnect call as a string, in the order they arrive.
     */
    private static final class Recorder implements ServiceConnection {
        final List<String> events = new ArrayList<>();

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            events.add("connected " + name.getClassName() + " " + (service != null));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            events.add("disconnected " + name.getClassName());
        }
    }

    @Test
    public void sharedConnectionFansOutToEveryListener() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName("com.example.svc", "com.example.svc.Service");
        Binder binder = new Binder();
        shadowOf(app).setComponentNameAndServiceForBindService(component, binder);
        ConnectionManager manager = new ConnectionManager(app);
        GmsClientSupervisor.a key = new GmsClientSupervisor.a("com.example.START", "com.example.svc", Context.BIND_AUTO_CREATE);
        Recorder first = new Recorder();
        Recorder second = new Recorder();

        // Both listeners bind through the same key, so they share one entry.
        assertTrue(manager.bindService(key, first, "test"));
        assertTrue(manager.bindService(key, second, "test"));
        ServiceConnectionEntry entry = manager.entries.get(key);
        // The entry is in state 3 until the main looper delivers the connection.
        assertEquals(3, entry.state);
        shadowOf(Looper.getMainLooper()).idle();

        // After the connection arrives, the entry is in state 1 and holds the registered binder.
        assertEquals(1, entry.state);
        assertSame(binder, entry.service);
        // No message 1 remains queued for this key once connected.
        assertFalse(manager.handler.hasMessages(1, key));
        assertEquals(List.of("connected com.example.svc.Service true"), first.events);
        assertEquals(first.events, second.events);

        // A listener that comes later is told at once; a disconnect reaches all three.
        Recorder late = new Recorder();
        // The late listener receives the connected event during this call, without the looper
        // being idled.
        manager.bindService(key, late, "test");
        assertEquals(first.events, late.events);
        entry.onServiceDisconnected(component);
        // A disconnect moves the entry to state 2 and reaches every listener, including the late
        // one.
        assertEquals(2, entry.state);
        assertEquals("disconnected com.example.svc.Service", late.events.get(1));
        assertEquals(late.events, first.events);
    }

    @Test
    public void refusedBindLeavesTheEntryDisconnected() {
        Application app = RuntimeEnvironment.getApplication();
        // Makes any bind for this action fail.
        shadowOf(app).declareActionUnbindable("com.example.START");
        ConnectionManager manager = new ConnectionManager(app);
        GmsClientSupervisor.a key = new GmsClientSupervisor.a("com.example.START", "com.example.svc", Context.BIND_AUTO_CREATE);
        Recorder listener = new Recorder();

        assertFalse(manager.bindService(key, listener, "test"));
        // A refused bind still creates an entry for the key, in state 2 and not bound.
        assertEquals(2, manager.entries.get(key).state);
        assertFalse(manager.entries.get(key).bound);
        assertFalse(manager.handler.hasMessages(1, key));
        // The listener is never called when the bind is refused.
        assertTrue(listener.events.isEmpty());
    }
}
