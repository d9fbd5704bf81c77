/*
 * Checks three parts of driver tracking under Robolectric with the TestServer rule. The home
 * screen must ask for fine location and start LocationService only after the grant. A location fix
 * handed to the service's callback must be posted to the driver-positions endpoint with the
 * battery state and the stored user token. CheckConnectionService must count only Wi-Fi, cellular
 * and Ethernet networks as connected. The rule stores "user-token" before each test, which is why
 * the Authorization header can be asserted, and posts are awaited with waitFor because they reach
 * the server off the main thread.
 */
package eu.beltedex.vaocontainers;

import static eu.beltedex.vaocontainers.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import eu.beltedex.vaocontainers.services.CheckConnectionService;
import eu.beltedex.vaocontainers.services.LocationService;

import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    @Rule
    public TestServer server = new TestServer();
    /**
     * The Robolectric application; its shadow records started services and granted permissions for
     * the assertions below.
     */
    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void homeStartsLocationServiceOnceLocationIsAllowed() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // Before any grant no service may start, and the first permission the screen asks for must
        // be fine location.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);

        // The shadow grant makes later permission checks pass, while the explicit result callback
        // drives the activity's reaction as the system dialog would.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        home.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void fixIsPostedWithBatteryAndUserToken() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Sending the battery state as a sticky broadcast lets the service read the last value
        // when it starts; 80 and charging come back in the post as battery_level 80 and
        // is_charging 1.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        // create() and startCommand() run the service's creation and start; it must then run in
        // the foreground with its notification on the gps_service_channel.
        LocationService service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1).get();
        assertEquals("gps_service_channel", shadowOf(service).getLastForegroundNotification().getChannelId());

        Location fix = new Location("fused");
        fix.setLatitude(40.4168);
        fix.setLongitude(-3.7038);
        // The private callback is read by reflection and fed a fix directly instead of through the
        // location provider.
        LocationCallback callback = ReflectionHelpers.getField(service, "locationCallback");
        callback.onLocationResult(LocationResult.create(List.of(fix)));
        // The post is made off the main thread, so the test polls until exactly one request to the
        // endpoint is recorded.
        waitFor(() -> server.sent("POST /api/driver-positions/store").size() == 1);
        RecordedRequest post = server.sent("POST /api/driver-positions/store").get(0);
        assertEquals("Bearer user-token", post.getHeader("Authorization"));
        JSONObject position = new JSONObject(post.getBody().readUtf8());
        assertEquals("40.4168", position.getString("latitude"));
        assertEquals("-3.7038", position.getString("longitude"));
        assertEquals(80, position.getInt("battery_level"));
        assertEquals(1, position.getInt("is_charging"));
        assertEquals("1.0", position.getString("fleet_version"));
    }

    @Test
    public void connectedOnlyWithWifiCellularOrEthernet() {
        // The shadow lets the test replace the device's networks and their capabilities between
        // checks.
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        CheckConnectionService check = new CheckConnectionService(app);
        // With no network at all the check must report offline.
        connectivity.clearAllNetworks();
        assertFalse(check.isConnectedToInternet());
        int[] transports = {NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_CELLULAR,
                NetworkCapabilities.TRANSPORT_ETHERNET, NetworkCapabilities.TRANSPORT_BLUETOOTH};
        for (int transport : transports) {
            connectivity.clearAllNetworks();
            // Transport ids 0 to 3 plus one give each pass its own network id from 1 to 4.
            Network network = ShadowNetwork.newInstance(transport + 1);
            // Every network is reported as connected, so only its transport type decides the
            // result.
            connectivity.addNetwork(network, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 0, 0, true, NetworkInfo.State.CONNECTED));
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            shadowOf(capabilities).addTransportType(transport);
            connectivity.setNetworkCapabilities(network, capabilities);
            // Bluetooth is the one transport expected to count as offline; the message names the
            // transport that failed.
            assertEquals("transport " + transport, transport != NetworkCapabilities.TRANSPORT_BLUETOOTH, check.isConnectedToInternet());
        }
    }
}
