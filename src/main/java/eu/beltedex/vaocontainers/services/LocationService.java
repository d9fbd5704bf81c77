/*
 * A started foreground service that reports the device's position to a server. onCreate builds the
 * fused location client and a callback; each onStartCommand posts a persistent notification and
 * asks for high-accuracy updates. Each update's latest fix, with device model, OS and app version
 * and battery state, becomes a JSON body posted to "driver-positions/store" with a token read from
 * shared preferences. The client and callback must exist before startTracking runs, which the
 * service lifecycle ensures by calling onCreate first. onDestroy removes the updates and deletes
 * the notification channel.
 */
package eu.beltedex.vaocontainers.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import eu.beltedex.vaocontainers.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationService extends Service {
    public Context context;
    CheckConnectionService mConnectionDetector;
    /**
     * Passed to startForeground, which requires a non-zero id.
     */
    private static final int NOTIFICATION_ID = 1;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;
    /**
     * Overwritten by every location result; only the most recent fix is kept.
     */
    private Location location;
    String fleet_version = "";
    /**
     * Fields rather than locals, rewritten on every send, so they only ever hold the last values
     * posted.
     */
    String latitude, longitude, accuracy, altitude, heading, speed, timestamp, altitude_accuracy, manufacturer, model, platform, os_version;
    Integer battery_level, is_charging;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;

        // Created once per service instance and shared by startTracking and stopTracking.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        /* UPDATE LOCATION*/
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // A result may carry several fixes; only the newest is sent.
                location = locationResult.getLastLocation();  // Obtener la última ubicación

                if (location != null) {
                    /* SEND LOCATION TO SERVER VIA API */
                    sendCurrentLocation(location);
                }
            }
        };
    }

    /**
     * A no-argument private helper, distinct from the framework startForeground(int, Notification)
     * it calls.
     */
    private void startForeground() {
        // Crear un canal para notificación persistente
        NotificationChannel channel = new NotificationChannel(
                "gps_service_channel",
                "GPS Service Channel",
                NotificationManager.IMPORTANCE_HIGH
        );

        // Obtener el servicio de notificación del sistema
        NotificationManager manager = getSystemService(NotificationManager.class);
        // Creating a channel whose id already exists does not add a second one, so repeated start
        // commands reuse it.
        manager.createNotificationChannel(channel);

        // Crear una notificación
        Notification notification = new NotificationCompat.Builder(this, "gps_service_channel")
                .setContentTitle("fleetDriver")
                .setContentText("Servicio de ubicación en ejecución.")
                .setSmallIcon(R.mipmap.ic_launcher)
                .build();

        // Iniciar el servicio en primer plano
        startForeground(NOTIFICATION_ID, notification);

        // Comenzar el seguimiento de ubicación
        startTracking();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start command, so each startService call rebuilds the notification and
        // requests updates again with the same callback.
        startForeground();
        // After the system kills the service it is recreated and onStartCommand is called again,
        // possibly with a null intent; the intent is not read here.
        return START_STICKY;  // Para mantener el servicio activo
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Location updates are removed before the channel is deleted.
        stopTracking();  // Detener el seguimiento de ubicación

        // Deshabilitar el canal de notificación del servicio
        String channelId = "gps_service_channel";
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.deleteNotificationChannel(channelId);  // Eliminar el canal
    }

    @SuppressLint("MissingPermission")
    public void startTracking() {
        // 300000 ms means one update about every five minutes; a zero minimum interval accepts
        // faster fixes when they are available, a zero max delay turns off batching, and waiting
        // for an accurate location can hold back the first fix.
        LocationRequest locationRequest = new LocationRequest.Builder(LocationRequest.PRIORITY_HIGH_ACCURACY, 300000)
                .setWaitForAccurateLocation(true)
                .setMinUpdateIntervalMillis(0)
                .setMaxUpdateDelayMillis(0)
                .setGranularity(0)
                .build();

        // Either fine or coarse permission is enough; with neither, it returns silently and no
        // updates arrive while the notification stays up.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Callbacks run on the main thread, so each send, including its battery lookup, runs
        // there.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
    }

    private void stopTracking() {
        fusedLocationClient.removeLocationUpdates(locationCallback);
        stopForeground(true);  // Detener la notificación persistente
        stopSelf();  // Detener el servicio
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used only through start
        // commands.
        return null;
    }

    private void getCurrentLocation(Location location) {
        mConnectionDetector = new CheckConnectionService(LocationService.this);
        if (mConnectionDetector.isConnectedToInternet()) {
            sendCurrentLocation(location);
        }
    }

    private void sendCurrentLocation(Location location) {
        // Each number is sent as its string form, for example latitude 52.37 becomes "52.37";
        // timestamp is getTime in epoch milliseconds.
        latitude = String.valueOf(location.getLatitude());
        longitude = String.valueOf(location.getLongitude());
        accuracy = String.valueOf(location.getAccuracy());
        altitude = String.valueOf(location.getAltitude());
        heading = String.valueOf(location.getBearing());
        speed = String.valueOf(location.getSpeed());
        timestamp = String.valueOf(location.getTime());
        // getVerticalAccuracyMeters returns 0.0 when the fix has no vertical accuracy.
        altitude_accuracy = String.valueOf(location.getVerticalAccuracyMeters());
        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;
        platform = Build.HARDWARE;
        os_version = Build.VERSION.RELEASE;
        fleet_version = getString(R.string.app_version);
        IntentFilter intFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver reads the sticky battery broadcast once without registering anything.
        Intent batteryStatus = LocationService.this.registerReceiver(null, intFilter);

        // The raw level is sent without dividing by the battery scale, and -1 when the extra is
        // missing.
        battery_level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        // Charging or full gives 1; discharging, not charging, or a missing status (-1) gives 0.
        is_charging = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1) == BatteryManager.BATTERY_STATUS_CHARGING ||
                batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1) == BatteryManager.BATTERY_STATUS_FULL ? 1 : 0;

        ApiService apiService = new ApiService(LocationService.this);
        try {
            JSONObject postData = new JSONObject();
            postData.put("latitude", latitude);
            postData.put("longitude", longitude);
            postData.put("accuracy", accuracy);
            postData.put("altitude", altitude);
            postData.put("heading", heading);
            postData.put("speed", speed);
            postData.put("timestamp", timestamp);
            postData.put("altitude_accuracy", altitude_accuracy);
            postData.put("manufacturer", manufacturer);
            postData.put("model", model);
            postData.put("platform", platform);
            postData.put("os_version", os_version);
            postData.put("fleet_version", fleet_version);
            postData.put("battery_level", battery_level);
            postData.put("is_charging", is_charging);
            // The token is null when none was stored, and it is passed on as it is.
            SharedPreferences prefs = getSharedPreferences("MyAppPrefs", MODE_PRIVATE);
            String user_token = prefs.getString("USER_TOKEN", null);
            // Both callbacks do nothing, so the outcome of the post changes nothing in this
            // service and a failed post is not retried.
            apiService.httpPost("driver-positions/store", user_token, postData, response -> {
            }, error -> {
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
