/*
 * Robolectric tests that open HomeActivity's trips screen through the navigation drawer while a
 * TestServer rule answers requests with canned JSON keyed by method and path. The first test
 * checks that orders are grouped under day headers, that a rebound row keeps its hidden header,
 * and that tapping a row opens the order and fetches it exactly once. The second checks that an
 * unreadable delivery date ends in an error toast with the loading shimmer hidden. Both poll with
 * waitFor because the list fills in after the activity is set up.
 */
package eu.beltedex.vaocontainers;

import static eu.beltedex.vaocontainers.TestServer.list;
import static eu.beltedex.vaocontainers.TestServer.row;
import static eu.beltedex.vaocontainers.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import eu.beltedex.vaocontainers.fragments.OrderFragment;
import eu.beltedex.vaocontainers.fragments.TripsListFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TripsListFragmentTest {
    /**
     * Answers are registered on this server before setupActivity, so they are in place when the
     * screen asks for them.
     */
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void tripListShowsEveryOrderUnderDateHeaders() throws Exception {
        Calendar today = Calendar.getInstance(), tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // The expected headers are built with this default-locale pattern (weekday name, then
        // day/month), so they follow whatever day the test runs on.
        SimpleDateFormat day = new SimpleDateFormat("EEEE dd/MM");
        // Only this order gets tomorrow's date, in yyyy-MM-dd HH:mm:ss form; the first header
        // assertion shows the other two fall on today.
        JSONObject later = server.order(3, 4, 3, 1).put("delivery_at", new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()) + " 08:00:00");
        server.answers.put("GET orders/list", list(server.order(1, 6, 1, 1), server.order(2, 4, 2, 2), later));
        server.answers.put("GET orders/today_list", list());
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_trips, 0);
        // A one-element array lets the lambda hand back the fragment it found, since lambdas can
        // only capture effectively final locals.
        Fragment[] shown = new Fragment[1];
        // Waiting for the adapter as well as the fragment makes sure the rows exist before they
        // are counted.
        waitFor(() -> (shown[0] = home.getSupportFragmentManager().findFragmentById(R.id.home_content)) instanceof TripsListFragment
                && ((RecyclerView) shown[0].getView().findViewById(R.id.trips_view)).getAdapter() != null);
        RecyclerView trips = shown[0].getView().findViewById(R.id.trips_view);
        assertEquals(3, trips.getAdapter().getItemCount());

        // Rows 0 and 1 share today, so only row 0 shows a header; row 2 starts tomorrow's group.
        View first = row(trips, 0), second = row(trips, 1), third = row(trips, 2);
        assertEquals("Hoy,  " + day.format(today.getTime()), ((TextView) first.findViewById(R.id.order_date)).getText().toString());
        assertEquals(View.GONE, second.findViewById(R.id.order_date).getVisibility());
        assertEquals("Mañana, " + day.format(tomorrow.getTime()), ((TextView) third.findViewById(R.id.order_date)).getText().toString());
        assertEquals(Color.parseColor("#D4F4E7"), ((CardView) first.findViewById(R.id.order_card)).getCardBackgroundColor().getDefaultColor());
        assertEquals("Cambio", ((TextView) third.findViewById(R.id.activity_type)).getText().toString());
        // A row bound again, as after scrolling back, keeps the header of its place in the list
        trips.getAdapter().notifyItemChanged(1);
        // Idling the main looper runs the pending layout pass, so row 1 is the rebound view when
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        View r1 = row(trips, 1); System.out.println("ROW1 " + trips.findViewHolderForAdapterPosition(1) + " vis=" + r1.findViewById(R.id.order_date).getVisibility());
        assertEquals(View.GONE, r1.findViewById(R.id.order_date).getVisibility());

        // Tapping order 3 should replace the list with OrderFragment and send one show request for
        // that id.
        third.performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.home_content) instanceof OrderFragment
                && server.sent("GET /api/orders/show/3").size() == 1);
    }

    @Test
    public void unreadableDateSaysTheListCouldNotLoad() throws Exception {
        // Day-first dd/MM/yyyy text cannot be read as the yyyy-MM-dd form used above, so loading
        // fails.
        server.answers.put("GET orders/list", list(server.order(1, 4, 1, 1).put("delivery_at", "17/12/2026 09:30:00")));
        server.answers.put("GET orders/today_list", list());
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_trips, 0);
        waitFor(() -> home.getString(R.string.load_error_text).equals(ShadowToast.getTextOfLatestToast()));
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.home_content);
        // The shimmer must be hidden on failure too, or the placeholder would stay on screen.
        assertEquals(View.GONE, shown.getView().findViewById(R.id.facebookShimmerLayout).getVisibility());
    }
}
