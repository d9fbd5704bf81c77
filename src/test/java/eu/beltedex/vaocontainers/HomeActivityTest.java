/*
 * Drives HomeActivity under Robolectric against the TestServer rule, whose answers map is keyed by
 * method and path below api/, while sent and hold use the full request path. Each test sets its
 * answers, opens the activity and polls with waitFor because replies arrive asynchronously; the
 * assertions then read views, the ORDER_ACTIVE flag in MyAppPrefs and toasts. Together the tests
 * cover the dashboard card and trip list, refresh, empty and failed loads, drawer and back
 * navigation, and answers that arrive after their screen was left.
 */
package eu.beltedex.vaocontainers;

import static eu.beltedex.vaocontainers.TestServer.list;
import static eu.beltedex.vaocontainers.TestServer.row;
import static eu.beltedex.vaocontainers.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;

import eu.beltedex.vaocontainers.fragments.DashBoardFragment;
import eu.beltedex.vaocontainers.fragments.OrderFragment;
import eu.beltedex.vaocontainers.fragments.TripsListFragment;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Rule
    public TestServer server = new TestServer();

    private HomeActivity openDashboard(String todayList) throws Exception {
        // The answer is set before the activity starts, so its first load already gets it.
        server.answers.put("GET orders/today_list", todayList);
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // A visible refreshLayout is taken as the sign that the first load has been shown.
        waitFor(() -> home.findViewById(R.id.refreshLayout).getVisibility() == View.VISIBLE);
        return home;
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.home_content);
    }

    private static void refresh(HomeActivity home) {
        // Refresh is triggered through SwipeRefreshLayout's private listener field, so no swipe
        // gesture is needed.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(home.findViewById(R.id.refreshLayout), "mListener");
        refresh.onRefresh();
    }

    private void waitForOrder(HomeActivity home, int id) throws Exception {
        // Exactly one show request ensures that opening the order loaded it only once.
        waitFor(() -> shown(home) instanceof OrderFragment && server.sent("GET /api/orders/show/" + id).size() == 1);
    }

    @Test
    public void dashboardShowsOrderInProgressAndListsPendingOnes() throws Exception {
        // Of these four orders the card shows order 1, and the list holds a single row, order 2,
        // which row 0 later opens.
        String today = list(server.order(1, 5, 1, 1, TestServer.TODAY + " 08:00:00"), server.order(2, 4, 2, 2),
                server.order(3, 6, 1, 1), server.order(4, 7, 3, 2));
        HomeActivity home = openDashboard(today);
        assertEquals("Entrega", text(home, R.id.activity_type));
        assertEquals("P-1", text(home, R.id.order_number));
        assertEquals("En curso", text(home, R.id.order_status));
        assertEquals("09:30", text(home, R.id.delivery_time));
        assertEquals("REF-1", text(home, R.id.order_reference));
        assertEquals("Llamar al llegar", text(home, R.id.order_info));
        assertEquals("Calle Mayor 12", text(home, R.id.address));
        assertEquals("28013-Madrid (Madrid)", text(home, R.id.address_2));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.timer_off).getVisibility());
        int done = ContextCompat.getColor(home, R.color.fleet_card_bg_finished);
        // The first step is coloured as finished, while the second has no plain colour background.
        assertEquals(done, ((ColorDrawable) home.findViewById(R.id.step_1).getBackground()).getColor());
        assertFalse(home.findViewById(R.id.step_2).getBackground() instanceof ColorDrawable);
        assertTrue(home.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE).getBoolean("ORDER_ACTIVE", false));
        assertEquals(home.getString(R.string.today_trips), text(home, R.id.trips_title));
        RecyclerView trips = home.findViewById(R.id.trips_view);
        assertEquals(1, trips.getAdapter().getItemCount());

        // Swipe to refresh loads the orders again and shows the refresh toast
        refresh(home);
        // A second today_list request proves the refresh reloaded the orders.
        waitFor(() -> server.sent("GET /api/orders/today_list").size() == 2);
        assertNotNull(ShadowToast.getLatestToast());

        // A row opens its order
        row(trips, 0).performClick();
        waitForOrder(home, 2);
    }

    @Test
    public void noOrdersSaysNoTripsAssigned() throws Exception {
        // An empty list leaves the card empty and the trips title saying no trips are assigned.
        HomeActivity home = openDashboard(list());
        assertEquals(home.getString(R.string.no_trips_assigned), text(home, R.id.trips_title));
        assertEquals(View.VISIBLE, home.findViewById(R.id.timer_off).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.order_number).getVisibility());
        // The default here is true, so the assertion passes only if false was actually stored.
        assertFalse(home.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE).getBoolean("ORDER_ACTIVE", true));
    }

    @Test
    public void drawerAndBackLeadBetweenDashboardTripsAndOrder() throws Exception {
        // The trip list's request is answered with an empty list.
        server.answers.put("GET orders/list", list());
        HomeActivity home = openDashboard(list(server.order(1, 5, 1, 1, TestServer.TODAY + " 08:00:00")));
        // The back button is hidden on the dashboard and shows only once an order is open.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.backButton).getVisibility());

        home.findViewById(R.id.current_order_card).performClick();
        waitForOrder(home, 1);
        assertEquals(View.VISIBLE, home.findViewById(R.id.backButton).getVisibility());
        home.findViewById(R.id.backButton).performClick();
        waitFor(() -> shown(home) instanceof DashBoardFragment);

        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_trips, 0);
        waitFor(() -> shown(home) instanceof TripsListFragment);
        home.onBackPressed();
        waitFor(() -> shown(home) instanceof DashBoardFragment);
        // Back from the trip list must return to the dashboard, not close the activity.
        assertFalse(home.isFinishing());

        home.findViewById(R.id.current_order_card).performClick();
        // Waiting for backpressedlistener ensures the order is resumed before back is pressed,
        // since that decides where back leads.
        waitFor(() -> shown(home) instanceof OrderFragment && OrderFragment.backpressedlistener != null);
        home.onBackPressed();
        waitFor(() -> shown(home) instanceof DashBoardFragment);
        assertFalse(home.isFinishing());
    }

    @Test
    public void refreshClearsAFinishedOrderAndAnEmptiedList() throws Exception {
        String t = TestServer.TODAY + " 08:00:00";
        HomeActivity home = openDashboard(list(server.order(1, 5, 1, 1, t), server.order(2, 4, 2, 2)));
        RecyclerView trips = home.findViewById(R.id.trips_view);
        // Each refresh installs a new adapter, so a change of adapter shows that the reload has
        // arrived.
        RecyclerView.Adapter<?> before = trips.getAdapter();
        // Order 1 comes back with more time values, which the dashboard treats as finished: the
        // flag clears and the card hides.
        server.answers.put("GET orders/today_list", list(server.order(1, 6, 1, 1, t, t, t, t, t), server.order(2, 4, 2, 2)));
        refresh(home);
        waitFor(() -> trips.getAdapter() != before);
        assertFalse(home.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE).getBoolean("ORDER_ACTIVE", true));
        assertEquals(View.VISIBLE, home.findViewById(R.id.timer_off).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.order_number).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.border_layout).getVisibility());
        assertEquals(1, trips.getAdapter().getItemCount());

        server.answers.put("GET orders/today_list", list());
        refresh(home);
        waitFor(() -> text(home, R.id.trips_title).equals(home.getString(R.string.no_trips_assigned)));
        // An emptied list removes the adapter altogether.
        assertNull(trips.getAdapter());
    }

    @Test
    public void failedLoadsAreToldAndAnOrderWithoutTimeStillShows() throws Exception {
        // A null delivery_at leaves the time empty while the rest of the order still shows.
        HomeActivity home = openDashboard(list(server.order(1, 5, 1, 1).put("delivery_at", JSONObject.NULL)));
        assertEquals("P-1", text(home, R.id.order_number));
        assertEquals("", text(home, R.id.delivery_time));

        // A body that is not JSON and a server that is shut down both end in load_error_text; each
        // openDashboard starts a new activity.
        home = openDashboard("not json");
        assertEquals(home.getString(R.string.load_error_text), text(home, R.id.trips_title));
        server.server.shutdown();
        home = openDashboard(list());
        assertEquals(home.getString(R.string.load_error_text), text(home, R.id.trips_title));
    }

    @Test
    public void leavingBeforeAnAnswerArrivesKeepsTheAppRunning() throws Exception {
        server.answers.put("GET orders/today_list", list(server.order(1, 5, 1, 1, TestServer.TODAY + " 08:00:00")));
        server.answers.put("GET orders/list", list(server.orders.get("1")));
        // The dashboard is left for the trip list before its order in progress arrives
        server.hold("GET /api/orders/today_list");
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_trips, 0);
        // A one-slot array lets the lambda hand back the fragment it found.
        Fragment[] shown = new Fragment[1];
        waitFor(() -> (shown[0] = shown(home)) instanceof TripsListFragment && server.sent("GET /api/orders/today_list").size() == 1
                && ((RecyclerView) shown[0].getView().findViewById(R.id.trips_view)).getAdapter() != null);
        server.release();

        // An order is left before it arrives, and another time before its update is answered
        server.hold("GET /api/orders/show/1");
        row(shown[0].getView().findViewById(R.id.trips_view), 0).performClick();
        waitForOrder(home, 1);
        home.onBackPressed();
        waitFor(() -> shown(home) instanceof DashBoardFragment && home.findViewById(R.id.refreshLayout).getVisibility() == View.VISIBLE);
        server.release();
        server.hold("PUT /api/orders/update/1");
        home.findViewById(R.id.current_order_card).performClick();
        waitFor(() -> shown(home) instanceof OrderFragment && home.findViewById(R.id.order_card).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.action_button).performClick();
        // Confirming the dialog sends the update, which is held so that its answer comes after the
        // order has been left.
        ShadowDialog.getLatestDialog().findViewById(R.id.action_yes_button).performClick();
        waitFor(() -> server.sent("PUT /api/orders/update/1").size() == 1);
        home.onBackPressed();
        waitFor(() -> shown(home) instanceof DashBoardFragment);
        server.release();
        // The answers released after their screens were left must not end the activity.
        assertFalse(home.isFinishing());
    }
}
