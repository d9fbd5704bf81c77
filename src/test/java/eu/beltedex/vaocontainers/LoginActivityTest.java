package eu.beltedex.vaocontainers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import eu.beltedex.vaocontainers.services.ApiService;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        ApiService.BASE_URL = server.url("/api/").toString();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void onlineShowsClickableLoginAndHidesToast() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        assertTrue(activity.findViewById(R.id.btnLogin).isClickable());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.toastLayout).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.versionNumber)).getText().toString().matches("© Contoso \\d{4} / v. 1.0"));
    }

    @Test
    public void offlineGreysLoginAndShowsNoInternet() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        assertFalse(activity.findViewById(R.id.btnLogin).isClickable());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toastLayout).getVisibility());
        assertEquals(activity.getString(R.string.login_no_internet_text), ((TextView) activity.findViewById(R.id.toast_text)).getText().toString());
    }

    @Test
    public void validTokenStoresSessionAndOpensHome() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"token\":\"user-token\",\"user\":{\"driver\":{\"id\":7,\"name\":\"Ana\",\"surname\":\"Ruiz\"}}}"));
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.token)).setText("login-token");
        activity.findViewById(R.id.btnLogin).performClick();

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/api/auth/login/token", request.getPath());
        assertEquals("{\"token\":\"login-token\"}", request.getBody().readUtf8());
        waitFor(() -> activity.isFinishing());
        SharedPreferences prefs = activity.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
        assertEquals("login-token", prefs.getString("LOGIN_TOKEN", null));
        assertEquals("user-token", prefs.getString("USER_TOKEN", null));
        assertEquals("Ana Ruiz", prefs.getString("USER_NAME", null));
        assertEquals(7, prefs.getInt("USER_ID", 0));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
