/*
 * Drives LoginActivity under Robolectric against TestServer. When online the login button is
 * clickable, and when offline it is greyed out. A repeating connectivity check on the activity's
 * handler must stop once the activity is destroyed. A login posts the typed token to
 * auth/login/token. On success the session goes into the "MyAppPrefs" preferences and HomeActivity
 * opens. An empty token is refused without a request, and a refused or unparseable answer shows an
 * error and keeps the screen open. Answers are put into server.answers before the click.
 */
package eu.beltedex.vaocontainers;

import static eu.beltedex.vaocontainers.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public TestServer server = new TestServer();

    /**
     * Reads the current text of a TextView by its view id.
     */
    private static String text(LoginActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Starts a fresh activity, types the token and taps login, returning at once without waiting
     * for any response, so callers do their own waiting.
     */
    private LoginActivity loginWith(String token) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.token)).setText(token);
        activity.findViewById(R.id.btnLogin).performClick();
        return activity;
    }

    @Test
    public void onlineShowsClickableLoginAndHidesToast() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        assertTrue(activity.findViewById(R.id.btnLogin).isClickable());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.toastLayout).getVisibility());
        // The footer must match any four-digit year, so the test does not depend on the current
        // year, followed by version 1.0.
        assertTrue(text(activity, R.id.versionNumber).matches("© Contoso \\d{4} / v\\. 1\\.0"));
    }

    @Test
    public void offlineGreysLoginAndShowsNoInternet() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen must start greyed out and show the no-internet
        // message.
        shadowOf(cm).setActiveNetworkInfo(null);
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        assertFalse(activity.findViewById(R.id.btnLogin).isClickable());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toastLayout).getVisibility());
        assertEquals(activity.getString(R.string.login_no_internet_text), text(activity, R.id.toast_text));
    }

    @Test
    public void leavingLoginStopsTheConnectivityCheck() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        // A message with what 0 must be pending on the activity's handler after setup and gone
        // after destroy, so the check does not keep running for a closed screen.
        assertTrue(controller.get().handler.hasMessages(0));
        controller.pause().stop().destroy();
        assertFalse(controller.get().handler.hasMessages(0));
    }

    @Test
    public void emptyTokenShowsToastAndSendsNothing() throws Exception {
        LoginActivity activity = loginWith("");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toastLayout).getVisibility());
        assertEquals(activity.getString(R.string.login_input_helper_text), text(activity, R.id.toast_text));
        // The pause gives any stray request time to reach the server before asserting that none
        // was recorded.
        Thread.sleep(200);
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void validTokenStoresSessionAndOpensHome() throws Exception {
        // The key omits "/api/" because TestServer strips that prefix before looking up answers.
        server.answers.put("POST auth/login/token", "{\"success\":true,\"token\":\"new-user-token\",\"user\":{\"driver\":{\"id\":7,\"name\":\"Ana\",\"surname\":\"Ruiz\"}}}");
        LoginActivity activity = loginWith("login-token");
        // The sheet text shows as soon as the button is tapped, before the response is handled.
        assertEquals(activity.getString(R.string.login_sheet_text), text(activity, R.id.toast_text));
        // The activity finishes only after the response has been handled on the main looper, so
        // the test polls for it.
        waitFor(activity::isFinishing);
        assertEquals("{\"token\":\"login-token\"}", server.sent("POST /api/auth/login/token").get(0).getBody().readUtf8());
        SharedPreferences prefs = activity.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
        // The typed login token, the returned user token, the driver's name and surname joined by
        // a space, and the driver id 7 must all be stored.
        assertEquals("login-token", prefs.getString("LOGIN_TOKEN", null));
        assertEquals("new-user-token", prefs.getString("USER_TOKEN", null));
        assertEquals("Ana Ruiz", prefs.getString("USER_NAME", null));
        assertEquals(7, prefs.getInt("USER_ID", 0));
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedOrFailedLoginShowsError() throws Exception {
        // Two failure shapes, an explicit success false and a body that is not JSON, must end on
        // the same error text.
        for (String answer : new String[]{"{\"success\":false}", "not json"}) {
            server.answers.put("POST auth/login/token", answer);
            LoginActivity activity = loginWith("wrong-token");
            waitFor(() -> text(activity, R.id.toast_text).equals(activity.getString(R.string.login_sheet_error_text)));
            // After a failure the screen stays open and no other activity is started.
            assertFalse(activity.isFinishing());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }
}
