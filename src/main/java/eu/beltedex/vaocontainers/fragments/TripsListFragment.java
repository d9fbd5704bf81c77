/*
 * Shows the signed-in user's orders in a vertical list, with a shimmer placeholder while they
 * load. onCreateView makes the host activity's back button visible, inflates the layout and calls
 * getOrders, which sets up the RecyclerView and sends an authenticated GET for the order list. The
 * success callback reads each JSON order and its nested activity, status and customer objects into
 * models. It adds a header whenever the delivery date changes, then hands the orders to
 * OrdersAdapter and swaps the shimmer for the list. Network, JSON and date-parsing failures all
 * end in showLoadError.
 */
package eu.beltedex.vaocontainers.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;

import eu.beltedex.vaocontainers.R;
import eu.beltedex.vaocontainers.adapters.OrdersAdapter;
import eu.beltedex.vaocontainers.helpers.HelperUtils;
import eu.beltedex.vaocontainers.models.HeaderOrders;
import eu.beltedex.vaocontainers.models.OrderActivity;
import eu.beltedex.vaocontainers.models.OrderCustomer;
import eu.beltedex.vaocontainers.models.OrderStatus;
import eu.beltedex.vaocontainers.models.TodayOrders;
import eu.beltedex.vaocontainers.services.ApiService;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripsListFragment extends Fragment {
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Created only after a response with at least one order, so it stays null when the list is
     * empty.
     */
    private RecyclerView.Adapter adapter;
    /**
     * Rebuilt from scratch on each response that has at least one order; an empty response leaves
     * them as they were.
     */
    private ArrayList<TodayOrders> orders;
    private ArrayList<HeaderOrders> headers;

    /**
     * Taken from the container in onCreateView, before getOrders needs it for the layout manager,
     * the API service and the toasts.
     */
    Context context;

    /**
     * Holds the date part of the last order that got a header; a new header is added whenever an
     * order's date part differs from it.
     */
    String dateTmp = "";

    /**
     * Placeholder shown while loading; the success and failure paths both stop and hide it.
     */
    ShimmerFrameLayout shimmerFrameLayout;

    public TripsListFragment() {
    }

    /**
     * Attaches an empty argument bundle; nothing in this fragment reads arguments.
     */
    public static TripsListFragment newInstance() {
        TripsListFragment fragment = new TripsListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The container must be non-null here, so the fragment has to be added into a view
        // container rather than created headless.
        context = container.getContext();

        // The back button belongs to the host activity's layout, so that layout must contain
        // R.id.backButton; this fragment only shows the button.
        ImageButton backButton = getActivity().findViewById(R.id.backButton);
        backButton.setVisibility(View.VISIBLE);

        View view = inflater.inflate(R.layout.fragment_trips_list, container, false);
        shimmerFrameLayout = view.findViewById(R.id.facebookShimmerLayout);
        // The request is asynchronous, so the view is returned with the shimmer still running and
        // the list filled in later by the callback.
        getOrders(view);

        return view;
    }

    private void getOrders(View view) {
        recyclerView = view.findViewById(R.id.trips_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        ApiService apiService = new ApiService(context);
        // Read from shared preferences and passed to the request as is, even when it is null
        // because no token was stored.
        String currentUser = HelperUtils.getUserToken(getActivity());
        apiService.httpGet("orders/list",
            currentUser,
            response -> {
                try {
                    // Expects an object with a "data" array. A missing key or wrong type throws
                    // JSONException, which is logged and told in a toast.
                    JSONArray list = new JSONObject(response).getJSONArray("data");

                    // An empty data array skips the loop and adapter setup, but the code below
                    // still removes the shimmer and shows the empty list.
                    if (list.length() > 0) {
                        orders = new ArrayList<>();
                        headers = new ArrayList<>();
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject object = list.getJSONObject(i);


                            JSONObject act = object.getJSONObject("activity");
                            OrderActivity activity = new OrderActivity(
                                act.getInt("id"),
                                act.getString("name")
                            );

                            JSONObject sts = object.getJSONObject("status");
                            OrderStatus status = new OrderStatus(
                                sts.getInt("id"),
                                sts.getString("name")
                            );

                            JSONObject cus = object.getJSONObject("customer");
                            OrderCustomer customer = new OrderCustomer(
                                cus.getInt("id"),
                                cus.getString("customer_name")
                            );

                            int order_status_id = object.getInt("order_status_id");

                            String date = object.getString("delivery_at");
                            // Only the text before the first space decides the header date. If
                            // delivery_at has no space, the whole string is treated as the date
                            // part.
                            String[] dateSplit = date.split(" ");
                            // Headers assume the server sends orders sorted by date: dates A, A, B
                            // give two headers, while A, B, A give three because only the previous
                            // date is compared.
                            if (!Objects.equals(dateSplit[0], dateTmp)) {
                                dateTmp = dateSplit[0];
                                // setOrderListHeaderDate throws ParseException for a malformed
                                // date, which abandons the whole list, including orders already
                                // read.
                                headers.add(new HeaderOrders(1, HelperUtils.setOrderListHeaderDate(dateSplit[0])));
                            }

                            // Any missing key or wrong type here throws JSONException before the
                            // adapter is set, so a single bad order hides every order. The last
                            // argument is always 0.
                            orders.add(
                                new TodayOrders(
                                    object.getInt("id"),
                                    object.getString("order_number"),
                                    object.getString("order_reference"),
                                    object.getString("delivery_at"),
                                    object.getString("order_address"),
                                    object.getString("order_zip_code"),
                                    object.getString("order_city"),
                                    object.getString("order_state"),
                                    object.getInt("activity_type_id"),
                                    activity,
                                    object.getInt("order_status_id"),
                                    0
                                )
                            );

                        }
                        // Only the orders are given to the adapter; each successful load replaces
                        // any earlier adapter.
                        adapter = new OrdersAdapter(orders);
                        recyclerView.setAdapter(adapter);
                    }
                    // Runs for both empty and non-empty results, so the shimmer never stays on
                    // after a successful response.
                    shimmerFrameLayout.stopShimmer();
                    shimmerFrameLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                } catch (JSONException e) {
                    Log.e("Error: ", e.toString());
                    showLoadError();
                } catch (ParseException e) {
                    // Thrown when the date part is not yyyy-MM-dd. Like a JSON error, it is logged
                    // and told in a toast.
                    Log.e("Error: ", e.toString());
                    showLoadError();
                }
            }, error -> {
                // Network or HTTP failure reported by ApiService; on this path the list is not
                // made visible.
                Log.e("apiError", error.toString());
                showLoadError();
            }
        );
    }

    /**
     * Shared by the three failure paths. It hides the shimmer and shows a long toast, but it
     * leaves the list's visibility unchanged.
     */
    private void showLoadError() {
        shimmerFrameLayout.stopShimmer();
        shimmerFrameLayout.setVisibility(View.GONE);
        Toast.makeText(context, R.string.load_error_text, Toast.LENGTH_LONG).show();
    }
}
