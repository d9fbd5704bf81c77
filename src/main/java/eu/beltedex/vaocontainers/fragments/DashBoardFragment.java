/*
 * Shows a driver's orders for the current day. onCreateView sets the toolbar, sets the
 * ORDER_ACTIVE preference to false and calls getTodayOrders, which looks up the card and list
 * views and then requests orders/today_list with the session token. Its success callback sorts
 * each returned order by status: an in-progress one fills the current order card and its timeline
 * and sets ORDER_ACTIVE to true, finished or cancelled ones are dropped, and the rest go into the
 * RecyclerView through TodayOrdersAdapter. A swipe refresh resets the flag and empties the card
 * before reloading. Both a parsed response and a failed load end by hiding the shimmer and showing
 * the refresh layout.
 */
package eu.beltedex.vaocontainers.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;

import eu.beltedex.vaocontainers.R;
import eu.beltedex.vaocontainers.adapters.TodayOrdersAdapter;
import eu.beltedex.vaocontainers.enums.EnumConstants;
import eu.beltedex.vaocontainers.helpers.HelperOrders;
import eu.beltedex.vaocontainers.helpers.HelperUtils;
import eu.beltedex.vaocontainers.models.OrderActivity;
import eu.beltedex.vaocontainers.models.OrderCustomer;
import eu.beltedex.vaocontainers.models.OrderStatus;
import eu.beltedex.vaocontainers.models.TodayOrders;
import eu.beltedex.vaocontainers.services.ApiService;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class DashBoardFragment extends Fragment {

    /*
     * Variables Initialisations
     * MainAdapter
     * */
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    private TextView tripsTitle;
    /**
     * Rebuilt on each response whose data array has entries, and holds only entries whose status
     * is not in progress, finished or cancelled; an empty response leaves the previous list here
     * but detaches it from the view.
     */
    private ArrayList<TodayOrders> orders;


    /*
     *Current Order Variables
     * */
    private CardView currentOrderCard;
    private ImageView timerOff;
    private ImageView orderIcon;
    private TextView activityType;
    private TextView separator;
    private TextView orderNumber;
    private TextView orderStatusTxt;
    private TextView deliveryTime;
    private TextView customerName;
    private TextView orderReference;
    private LinearLayout borderLayout;
    private ImageView infoIcon;
    private TextView orderInfo;
    private TextView address;
    private TextView address2;
    private ImageView detailsIcon;
    private CardView timeLineCard;
    private LinearLayout step1;
    private LinearLayout step2;
    private LinearLayout step3;
    private ImageView step3Icon;
    private LinearLayout step4;
    private LinearLayout step5;
    /**
     * Taken from the parent container in onCreateView and used for colours, drawables, the
     * ApiService and the toast.
     */
    Context context;

    /**
     * swipeRefreshLayout is assigned in onCreateView only after the first getTodayOrders call;
     * that works because the callbacks that read it run once the response arrives.
     */
    SwipeRefreshLayout swipeRefreshLayout;
    ShimmerFrameLayout shimmerFrameLayout;

    public DashBoardFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment DashBoardFragment.
     */
    public static DashBoardFragment newInstance() {
        DashBoardFragment fragment = new DashBoardFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * toolbarTitle and backButton are looked up on the host activity, so its layout must contain
     * both ids.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        this.context = container.getContext();
        /* Change the toolbar title to main app title*/
        TextView barTitle = getActivity().findViewById(R.id.toolbarTitle);
        ImageButton backArrow = getActivity().findViewById(R.id.backButton);
        barTitle.setText(R.string.app_name);
        // INVISIBLE, unlike GONE, keeps the back button's space in the toolbar layout.
        backArrow.setVisibility(View.INVISIBLE);
        // Inflate the layout for this fragment

        final View view = inflater.inflate(R.layout.fragment_dash_board, container, false);

        // The shimmer stays visible until a response parses successfully or the load fails. Only
        // then is it hidden and the refresh layout shown.
        shimmerFrameLayout = view.findViewById(R.id.facebookShimmerLayout);
        /*
         * set for no order active
         * */
        setOrderInactive();

        // ORDER_ACTIVE was just set to false. It becomes true again only if this response contains
        // an in-progress order. A swipe refresh clears it and the current order card first.
        getTodayOrders(view);


        /* Refresh Action
         * */
        swipeRefreshLayout = view.findViewById(R.id.refreshLayout);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // clear the current order, then reload the orders list
                        setOrderInactive();
                        // hideCurrentOrderFields reads the view fields filled by the earlier
                        // getTodayOrders call from onCreateView, so that call must already have
                        // run.
                        hideCurrentOrderFields();
                        getTodayOrders(view);
                        // The spinner stops as soon as the request is sent, not when its response
                        // arrives, and the shimmer is not shown again for a refresh.
                        swipeRefreshLayout.setRefreshing(false);


                        /* Custom Toast*/
                        LayoutInflater inflater = getLayoutInflater();
                        // The toast shows the fleet_toast layout rather than plain text and is
                        // built on the fragment's context.
                        View layout = inflater.inflate(R.layout.fleet_toast, getActivity().findViewById(R.id.custom_toast_layout));
                        Toast toast = new Toast(context);
                        // Centred vertically, then moved 100 pixels down from the centre.
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 100);
                        toast.setDuration(Toast.LENGTH_LONG);
                        toast.setView(layout);
                        toast.show();


                    }
                }
        );


        return view;
    }

    /*
     * Get list of orders for a driver for a day
     * */
    private void getTodayOrders(final View view) {

        // Every view is looked up again on each call, swipe refreshes included; the show, hide,
        // icon and timeline helpers read these fields, so they work only after this method has run
        // once.
        tripsTitle = view.findViewById(R.id.trips_title);
        recyclerView = view.findViewById(R.id.trips_view);
        // A fixed size lets RecyclerView skip measuring itself again when the adapter's contents
        // change.
        recyclerView.setHasFixedSize(true);
        // Each call attaches a new LinearLayoutManager in place of the previous one.
        layoutManager = new LinearLayoutManager(this.context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        currentOrderCard = view.findViewById(R.id.current_order_card);
        timerOff = view.findViewById(R.id.timer_off);
        orderIcon = view.findViewById(R.id.order_icon);
        activityType = view.findViewById(R.id.activity_type);
        separator = view.findViewById(R.id.separator);
        orderNumber = view.findViewById(R.id.order_number);
        orderStatusTxt = view.findViewById(R.id.order_status);
        deliveryTime = view.findViewById(R.id.delivery_time);
        customerName = view.findViewById(R.id.customer_name);
        orderReference = view.findViewById(R.id.order_reference);
        borderLayout = view.findViewById(R.id.border_layout);
        infoIcon = view.findViewById(R.id.info_icon);
        orderInfo = view.findViewById(R.id.order_info);
        address = view.findViewById(R.id.address);
        address2 = view.findViewById(R.id.address_2);
        detailsIcon = view.findViewById(R.id.details_icon);
        timeLineCard = view.findViewById(R.id.timeline_card);
        step1 = view.findViewById(R.id.step_1);
        step2 = view.findViewById(R.id.step_2);
        step3 = view.findViewById(R.id.step_3);
        step3Icon = view.findViewById(R.id.step_3_icon);
        step4 = view.findViewById(R.id.step_4);
        step5 = view.findViewById(R.id.step_5);


        // A new ApiService is made for each load, on the fragment's context.
        ApiService apiService = new ApiService(this.context);
        /*Get authenticated user token from session*/
        String currentUser = HelperUtils.getUserToken(getActivity());
        // The callback runs after this method has returned, and does nothing once the fragment has
        // left its activity. On a network error or a JSON error the title says so, the shimmer is
        // hidden and the list stays as it was.
        apiService.httpGet("orders/today_list", currentUser, response -> {
            if (!isAdded()) {
                return;
            }
            // A missing key or a wrong type throws JSONException and jumps to showLoadError; card
            // fields already set by earlier entries stay, and the adapter is not replaced.
            try {
                /* Main Object*/
                JSONObject jsonObject = new JSONObject(response);
                /* Data Array*/
                JSONArray dataArray = jsonObject.getJSONArray("data");

                // An empty data array is a normal result, handled by the else branch below rather
                // than as an error.
                if (dataArray.length() > 0) {
                    // A fresh list is made only when data has entries, so the adapter built below
                    // never holds the previous response's orders.
                    orders = new ArrayList<>();

                    for (int i = 0; i < dataArray.length(); i++) {
                        // Each entry must carry activity, status and customer objects, since
                        // getJSONObject throws when one is absent.
                        JSONObject dataObject = dataArray.getJSONObject(i);

                        /*Activity Data*/
                        JSONObject activityObject = dataObject.getJSONObject("activity");
                        OrderActivity activity = new OrderActivity(activityObject.getInt("id"), activityObject.getString("name"));
                        /*Status Data*/
                        JSONObject statusObject = dataObject.getJSONObject("status");
                        OrderStatus status = new OrderStatus(statusObject.getInt("id"), statusObject.getString("name"));
                        /*Customer Data*/
                        JSONObject customerObject = dataObject.getJSONObject("customer");
                        OrderCustomer customer = new OrderCustomer(customerObject.getInt("id"), customerObject.getString("customer_name"));


                        // Branching uses the top-level order_status_id, not the id inside the
                        // status object, which supplies only the displayed name.
                        int currentOrderStatus = dataObject.getInt("order_status_id");

                        // show current order to be delivered
                        if (currentOrderStatus == EnumConstants.ORDER_IN_PROGRESS) {

                            // Example: for entries with status 4, 5 and 6, the card shows the
                            // second, the list holds only the first, and the third is skipped. If
                            // several entries are in progress, each overwrites the card and its
                            // click listener, so the last one wins.
                            showCurrentOrderFields();

                            /*
                             * set for one order active
                             * */
                            setOrderActive();

                            setOrderIcon(dataObject.getInt("activity_type_id"));

                            setTimeLineSteps(dataObject.getString("started_at"), dataObject.getString("arrived_at"), dataObject.getString("executed_at"), dataObject.getString("payed_at"), dataObject.getInt("is_payed"));

                            currentOrderCard.setCardBackgroundColor(ContextCompat.getColor(this.context, R.color.fleet_card_bg_in_progress));
                            activityType.setText(activity.getName());
                            orderNumber.setText(dataObject.getString("order_number"));
                            orderStatusTxt.setText(status.getName());
                            deliveryTime.setText(HelperOrders.getDeliveryTime(dataObject.getString("delivery_at")));
                            orderReference.setText(dataObject.getString("order_reference"));
                            orderInfo.setText(dataObject.getString("comments"));
                            address.setText(dataObject.getString("order_address"));
                            address2.setText(getAddress2(dataObject.getString("order_zip_code"), dataObject.getString("order_city"), dataObject.getString("order_state")));
                            // Entries are handled in array order. A pending order that comes after
                            // this one sets the title to today_trips at the next branch. A pending
                            // order that comes before it keeps its title.
                            if (orders.isEmpty()) {
                                tripsTitle.setText(R.string.no_more_trips_assigned);
                            }

                            // Copied into a final local so the click listener keeps this order's
                            // id after the loop moves on.
                            final int currentOrderId = dataObject.getInt("id");
                            currentOrderCard.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    /* open current order details*/
                                    AppCompatActivity activity = (AppCompatActivity) view.getContext();
                                    // The view's context is cast to AppCompatActivity, so the card
                                    // must sit in an AppCompatActivity's layout; the order screen
                                    // replaces home_content, and the transaction is not added to
                                    // the back stack.
                                    Fragment orderFragment = OrderFragment.newInstance(currentOrderId);
                                    activity.getSupportFragmentManager().beginTransaction()
                                            .setCustomAnimations(R.anim.nav_enter, R.anim.nav_exit)
                                            .replace(R.id.home_content, orderFragment).commit();
                                }
                            });


                        } else if (currentOrderStatus == EnumConstants.ORDER_FINISHED || currentOrderStatus == EnumConstants.ORDER_CANCELLED) {
                            // hide from list
                        } else {
                            // Any status other than in progress, finished or cancelled lands here,
                            // unknown ids included, and every such entry sets this title again.
                            tripsTitle.setText(R.string.today_trips);
                            orders.add(new TodayOrders(
                                    dataObject.getInt("id"),
                                    dataObject.getString("order_number"),
                                    dataObject.getString("order_reference"),
                                    dataObject.getString("delivery_at"),
                                    dataObject.getString("order_address"),
                                    dataObject.getString("order_zip_code"),
                                    dataObject.getString("order_city"),
                                    dataObject.getString("order_state"),
                                    dataObject.getInt("activity_type_id"),
                                    activity,
                                    dataObject.getInt("order_status_id"),
                                    0
                            ));
                        }
                    }


                    // If every entry was finished or cancelled, this adapter gets an empty list
                    // and the title keeps whatever text it had before this response.
                    adapter = new TodayOrdersAdapter(orders);
                    recyclerView.setAdapter(adapter);

                } else {
                    /*
                     * No Trip Assigned for the moment
                     * */
                    tripsTitle.setText(R.string.no_trips_assigned);
                    // A null adapter removes the rows of the previous response; the orders field
                    // itself is left as it was.
                    recyclerView.setAdapter(null);
                }

                /*
                 * stop shimmer loading animation
                 * show dashboard
                 * */
                shimmerFrameLayout.stopShimmer();
                // Reached only after the whole array has parsed; on a refresh these views are
                // already in this state, so the calls change nothing.
                shimmerFrameLayout.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);

            } catch (JSONException e) {
                Log.e("Error: ", e.toString());
                showLoadError();
            }

        }, error -> {
            // ApiService calls this instead of the response lambda when the request fails; the
            // list and the current order card keep their previous content.
            Log.e("apiError", error.toString());
            showLoadError();
        });
    }

    // A failed load is told in the title, and the dashboard is shown so that a swipe can retry it
    private void showLoadError() {
        // Relies on getTodayOrders' view lookups and on onCreateView having assigned
        // swipeRefreshLayout, which holds because it runs only from the request callbacks.
        tripsTitle.setText(R.string.load_error_text);
        shimmerFrameLayout.stopShimmer();
        shimmerFrameLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reveals the order details and the five timeline steps, and hides timerOff, which
     * hideCurrentOrderFields shows when no order is active.
     */
    private void showCurrentOrderFields() {
        timerOff.setVisibility(View.INVISIBLE);
        orderIcon.setVisibility(View.VISIBLE);
        activityType.setVisibility(View.VISIBLE);
        separator.setVisibility(View.VISIBLE);
        orderNumber.setVisibility(View.VISIBLE);
        orderStatusTxt.setVisibility(View.VISIBLE);
        deliveryTime.setVisibility(View.VISIBLE);
        orderReference.setVisibility(View.VISIBLE);
        borderLayout.setVisibility(View.VISIBLE);
        infoIcon.setVisibility(View.VISIBLE);
        orderInfo.setVisibility(View.VISIBLE);
        address.setVisibility(View.VISIBLE);
        address2.setVisibility(View.VISIBLE);
        detailsIcon.setVisibility(View.VISIBLE);
        step1.setVisibility(View.VISIBLE);
        step2.setVisibility(View.VISIBLE);
        step3.setVisibility(View.VISIBLE);
        step4.setVisibility(View.VISIBLE);
        step5.setVisibility(View.VISIBLE);
        // set color
        timeLineCard.setCardBackgroundColor(ContextCompat.getColor(this.context, R.color.fleet_card_bg_in_progress));
    }

    /**
     * Mirrors showCurrentOrderFields, but hides infoIcon and orderInfo through borderLayout and
     * sets the pending colour.
     */
    private void hideCurrentOrderFields() {
        // INVISIBLE rather than GONE, so each hidden element keeps its space in the layout.
        timerOff.setVisibility(View.VISIBLE);
        orderIcon.setVisibility(View.INVISIBLE);
        activityType.setVisibility(View.INVISIBLE);
        separator.setVisibility(View.INVISIBLE);
        borderLayout.setVisibility(View.INVISIBLE);
        orderNumber.setVisibility(View.INVISIBLE);
        orderStatusTxt.setVisibility(View.INVISIBLE);
        deliveryTime.setVisibility(View.INVISIBLE);
        customerName.setVisibility(View.INVISIBLE);
        orderReference.setVisibility(View.INVISIBLE);
        address.setVisibility(View.INVISIBLE);
        address2.setVisibility(View.INVISIBLE);
        detailsIcon.setVisibility(View.INVISIBLE);
        // Only visibility changes here; step background colours set by setTimeLineSteps are left
        // as they were.
        step1.setVisibility(View.INVISIBLE);
        step2.setVisibility(View.INVISIBLE);
        step3.setVisibility(View.INVISIBLE);
        step4.setVisibility(View.INVISIBLE);
        step5.setVisibility(View.INVISIBLE);
        // set color
        timeLineCard.setCardBackgroundColor(ContextCompat.getColor(this.context, R.color.fleet_card_bg_pending));
    }

    /**
     * Example: zip Z, city C and state S give Z-C (S); a field that came as JSON null appears as
     * the text null.
     */
    private String getAddress2(String order_zip_code, String order_city, String order_state) {
        return order_zip_code + "-" + order_city + " (" + order_state + ")";
    }

    /**
     * Sets the header icon and the timeline's step 3 icon together; a code outside 1 to 3 matches
     * no case and has no default, so both drawables stay as they were.
     */
    private void setOrderIcon(int activity_id) {
        switch (activity_id) {
            case EnumConstants.ACTIVITY_DELIVERY:
                orderIcon.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.delivery_icon));
                step3Icon.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.delivery_icon));
                break;
            case EnumConstants.ACTIVITY_PICK_UP:
                orderIcon.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.pick_up_icon));
                step3Icon.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.pick_up_icon));
                break;
            case EnumConstants.ACTIVITY_CHANGE:
                orderIcon.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.change_icon));
                step3Icon.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.change_icon));
                break;
        }
    }

    // Timestamps arrive as the string "null" when a step has not happened yet
    private void setTimeLineSteps(String started_at, String arrived_at, String executed_at, String payed_at, int is_payed) {
        // Step 1 follows started_at, step 2 arrived_at, step 3 executed_at, and each takes the
        // finished colour once its timestamp exists; no parameter maps to step5, so it keeps its
        // layout colour.
        if (!Objects.equals(started_at, "null")) {
            step1.setBackgroundColor(ContextCompat.getColor(this.context, R.color.fleet_card_bg_finished));
        }
        if (!Objects.equals(arrived_at, "null")) {
            step2.setBackgroundColor(ContextCompat.getColor(this.context, R.color.fleet_card_bg_finished));
        }
        if (!Objects.equals(executed_at, "null")) {
            step3.setBackgroundColor(ContextCompat.getColor(this.context, R.color.fleet_card_bg_finished));
        }
        // Example: with payed_at set, is_payed 0 paints step 4 in the cancelled colour and any
        // non-zero value in the finished colour; with payed_at null, step 4 is left alone whatever
        // is_payed is.
        if (!Objects.equals(payed_at, "null")) {
            if (is_payed == 0) {
                step4.setBackgroundColor(ContextCompat.getColor(this.context, R.color.fleet_card_bg_cancelled));
            } else {
                step4.setBackgroundColor(ContextCompat.getColor(this.context, R.color.fleet_card_bg_finished));
            }
        }
    }

    // Mark that an order is active
    private void setOrderActive() {
        // apply updates the in-memory preferences at once and writes to disk in the background;
        // getActivity() is non-null here because the only caller runs after the isAdded check.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Save a Boolean value
        editor.putBoolean("ORDER_ACTIVE", true);
        editor.apply();
    }

    // Mark that no order is active
    private void setOrderInactive() {
        // Same file and key as setOrderActive; its callers, onCreateView and the refresh listener,
        // run while the fragment is attached, so getActivity() is non-null.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Save a Boolean value
        editor.putBoolean("ORDER_ACTIVE", false);
        editor.apply();
    }
}
