/*
 * Exercises the order detail screen along the path a driver takes: home loads, the trips menu item
 * opens the list, and tapping its first row opens OrderFragment. TestServer serves the order built
 * with order(...) and merges each PUT update into it. Each reload therefore shows the new state,
 * and a test can follow one order through its statuses, step timestamps and payment. The tests
 * check the card text, when the action button is hidden, the chain of confirmation sheets, the
 * cash sheet's required choice, and the call and map intents. Every assertion that depends on a
 * response waits through waitFor, which idles the main looper.
 */
package eu.beltedex.vaocontainers;

import static eu.beltedex.vaocontainers.TestServer.TODAY;
import static eu.beltedex.vaocontainers.TestServer.list;
import static eu.beltedex.vaocontainers.TestServer.row;
import static eu.beltedex.vaocontainers.TestServer.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import eu.beltedex.vaocontainers.fragments.OrderFragment;
import eu.beltedex.vaocontainers.fragments.TripsListFragment;

import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderFragmentTest {
    /**
     * A step timestamp at nine today, used to mark steps of an order as already done.
     */
    static final String T = TODAY + " 09:00:00";
    @Rule
    public TestServer server = new TestServer();
    /**
     * The current home activity; each open() replaces it, so the helpers always read the latest
     * screen.
     */
    HomeActivity home;

    /** Opens the order from the trip list, as a driver does, once the dashboard has loaded today's list. */
    private void open(JSONObject order, String todayList) throws Exception {
        // todayList is what the dashboard treats as today's orders, while the order under test
        // reaches the trips screen through orders/list.
        server.answers.put("GET orders/today_list", todayList);
        server.answers.put("GET orders/list", list(order));
        home = Robolectric.setupActivity(HomeActivity.class);
        // The refresh layout turning visible is taken as the sign that the dashboard has loaded.
        waitFor(() -> home.findViewById(R.id.refreshLayout).getVisibility() == View.VISIBLE);
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_trips, 0);
        // Both the fragment swap and an attached adapter are awaited, since row() needs the
        // adapter to lay out and find the first row.
        waitFor(() -> shown() instanceof TripsListFragment && ((RecyclerView) view(R.id.trips_view)).getAdapter() != null);
        row(view(R.id.trips_view), 0).performClick();
        // The card shows only once the order's detail has been loaded, so the test polls until it
        // is visible.
        waitFor(() -> shown() instanceof OrderFragment && view(R.id.order_card).getVisibility() == View.VISIBLE);
    }

    /**
     * The fragment now in the home content container; view() and text() read from it, so they
     * follow each fragment change.
     */
    private Fragment shown() {
        return home.getSupportFragmentManager().findFragmentById(R.id.home_content);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) shown().getView().findViewById(id);
    }

    private String text(int id) {
        // Whitespace, no-break spaces and narrow no-break spaces become plain spaces, so "150,00
        // €" compares equal whichever space the number formatter puts before the sign.
        return ((TextView) view(id)).getText().toString().replaceAll("[\\s\u00a0\u202f]", " ");
    }

    /**
     * Returns the latest dialog, taken as the sheet the action button just opened.
     */
    private Dialog tapAction() {
        view(R.id.action_button).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the action button and a sheet's button; returns the update sent, once the reloaded order shows. */
    private JSONObject step(int sheetButton) throws Exception {
        // Button text plus visibility form one signature that changes once the reloaded order
        // shows. On the last step the text may stay the same while the button is hidden, and the
        // visibility part still catches that change.
        String before = text(R.id.action_button) + view(R.id.action_button).getVisibility();
        tapAction().findViewById(sheetButton).performClick();
        waitFor(() -> !before.equals(text(R.id.action_button) + view(R.id.action_button).getVisibility()));
        // The last recorded update is the one this step sent.
        List<RecordedRequest> updates = server.sent("PUT /api/orders/update/1");
        return new JSONObject(updates.get(updates.size() - 1).getBody().readUtf8());
    }

    private String sheetTitle() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.action_title)).getText().toString();
    }

    @Test
    public void orderCardShowsCashAndTransferDetails() throws Exception {
        // Status 5 (En curso), delivery, cash, started today: the card must offer the arrived
        // action.
        open(server.order(1, 5, 1, 1, T), list());
        assertEquals("Entrega", text(R.id.activity_type));
        assertEquals("En curso", text(R.id.order_status));
        // delivery_at of 09:30:00 today must show as 09:30.
        assertEquals("09:30", text(R.id.delivery_time));
        assertEquals("P-1", text(R.id.order_number));
        assertEquals("Cliente: Obras Norte", text(R.id.customer_name));
        // The container number and its volume, joined by a slash.
        assertEquals("CNT-1 / 6 m3", text(R.id.container_description));
        assertEquals("150,00 €", text(R.id.payment_description));
        assertEquals("Calle Mayor 12 28013 Madrid (Madrid)", text(R.id.location_description));
        // The driver's full name, then the vehicle and tow plates.
        assertEquals("Ana Ruiz 1234-KLM / R-5678", text(R.id.driver));
        assertEquals(home.getString(R.string.order_action_arrived), text(R.id.action_button));
        assertEquals(View.VISIBLE, view(R.id.action_button).getVisibility());

        // Status 4 (Pendiente), pickup paid by transfer, with no steps done: the card must offer
        // the start action.
        open(server.order(1, 4, 2, 2), list());
        assertEquals("Transferencia bancaria", text(R.id.payment_description));
        assertEquals(home.getString(R.string.order_action_start), text(R.id.action_button));
    }

    @Test
    public void actionButtonHiddenForFinishedCancelledAndWhileAnotherOrderIsActive() throws Exception {
        String active = list(server.order(9, 5, 1, 1, T));
        // Each case gives the status, today's list and the expected visibility. Finished (6) and
        // cancelled (7) orders hide the button. A pending order hides it while in-progress order 9
        // is in today's list, but an in-progress order keeps it even then.
        Object[][] cases = {{6, list(), View.INVISIBLE}, {7, list(), View.INVISIBLE}, {4, active, View.INVISIBLE},
                {4, list(), View.VISIBLE}, {5, active, View.VISIBLE}};
        for (Object[] c : cases) {
            open(server.order(1, (int) c[0], 1, 1), (String) c[1]);
            assertEquals("status " + c[0], c[2], view(R.id.action_button).getVisibility());
        }
    }

    @Test
    public void transferOrderGoesFromPendingToFinished() throws Exception {
        open(server.order(1, 4, 2, 2), list());
        // Starting sets status 5 and a started_at timestamp dated today.
        JSONObject update = step(R.id.action_yes_button);
        assertEquals(home.getString(R.string.step1_title), sheetTitle());
        assertEquals(5, update.getInt("order_status_id"));
        assertTrue(update.getString("started_at").startsWith(TODAY));

        // Each following yes records the next step's timestamp.
        assertTrue(step(R.id.action_yes_button).has("arrived_at"));
        assertEquals(home.getString(R.string.step2_title), sheetTitle());
        assertEquals("Realizar Recogida", text(R.id.action_button));

        assertTrue(step(R.id.action_yes_button).has("executed_at"));
        // The execute sheet's title uses the activity name, here Recogida for a pickup.
        assertEquals("¿Realizar Recogida?", sheetTitle());

        // A transfer is confirmed with the accept button, which sends is_payed 1 with payed_at.
        update = step(R.id.action_accept_button);
        assertEquals(1, update.getInt("is_payed"));
        assertTrue(update.has("payed_at"));

        update = step(R.id.action_yes_button);
        assertEquals(home.getString(R.string.step5_title), sheetTitle());
        assertEquals(6, update.getInt("order_status_id"));
        assertTrue(update.has("finished_at"));
        assertEquals(View.INVISIBLE, view(R.id.action_button).getVisibility());
        // Five updates in all, one for each step of the order.
        assertEquals(5, server.sent("PUT /api/orders/update/1").size());
    }

    @Test
    public void cashSheetNeedsPaidOrPending() throws Exception {
        // Runs once choosing pending and once choosing paid, each pass on a fresh order with three
        // steps done so that paying is next.
        for (int choice : new int[]{R.id.selected_pending, R.id.selected_payed}) {
            open(server.order(1, 5, 1, 1, T, T, T), list());
            assertEquals(home.getString(R.string.order_action_pay), text(R.id.action_button));
            Dialog sheet = tapAction();
            // Only no-break spaces are replaced here, since the expected amount uses a normal
            // space.
            assertEquals("150,00 €", ((TextView) sheet.findViewById(R.id.payment_amount)).getText().toString().replaceAll("[\u00a0\u202f]", " "));
            sheet.findViewById(R.id.action_yes_button).performClick();
            // Confirming without a choice must show a toast and leave the sheet open.
            TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
            assertEquals(home.getString(R.string.no_mode_selected), toast.getText().toString());
            assertTrue(sheet.isShowing());
            sheet.findViewById(R.id.action_no_button).performClick();
            assertFalse(sheet.isShowing());
            // The pause lets any stray update arrive before asserting that none was sent.
            Thread.sleep(100);
            assertTrue(server.sent("PUT /api/orders/update/1").isEmpty());

            sheet = tapAction();
            sheet.findViewById(choice).performClick();
            sheet.findViewById(R.id.action_yes_button).performClick();
            waitFor(() -> text(R.id.action_button).equals(home.getString(R.string.order_action_finish)));
            JSONObject update = new JSONObject(server.sent("PUT /api/orders/update/1").get(0).getBody().readUtf8());
            // Pending sends is_payed 0 and paid sends 1.
            assertEquals(choice == R.id.selected_payed ? 1 : 0, update.getInt("is_payed"));
            // Clearing the record makes the next pass's get(0) its own update.
            server.requests.clear();
        }
    }

    @Test
    public void phoneCallsOnceAllowedAndAddressOpensMap() throws Exception {
        open(server.order(1, 5, 1, 1, T), list());
        view(R.id.phone).performClick();
        // The first tap, without permission, must only request CALL_PHONE.
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        // Cleared so that the next started activity is the call.
        shadowOf(home).clearNextStartedActivities();
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        view(R.id.phone).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:600111222", call.getDataString());
        view(R.id.location_description).performClick();
        Intent map = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map intent's daddr puts the street on one line and the zip, city and state on the
        // next.
        assertEquals("Calle Mayor 12\n28013 Madrid (Madrid)", map.getData().getQueryParameter("daddr"));
    }
}
