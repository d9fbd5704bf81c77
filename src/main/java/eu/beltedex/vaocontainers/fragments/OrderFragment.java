/*
 * Shows one order fetched from the "orders/show/<id>" endpoint and lets the user move it through
 * its steps. onCreateView hides the cards and the action button, then getOrder binds the views and
 * starts getOrderData. That fills the card and the timeline, keeps the status, payment and step
 * timestamps in fields, and shows the cards. The action button opens a sheet that
 * showBottomSheetDialog picks from the first unset timestamp. Confirming sends a PUT to
 * "orders/update/<id>" through checkOrderForUpdate or registerAsPayedOrder, and every successful
 * PUT calls getOrderData again, so the fields always describe the most recent fetch.
 */
package eu.beltedex.vaocontainers.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import eu.beltedex.vaocontainers.R;
import eu.beltedex.vaocontainers.enums.EnumConstants;
import eu.beltedex.vaocontainers.helpers.HelperOrders;
import eu.beltedex.vaocontainers.helpers.HelperUtils;
import eu.beltedex.vaocontainers.interfaces.Backpressedlistener;
import eu.beltedex.vaocontainers.models.OrderActivity;
import eu.beltedex.vaocontainers.models.OrderContainer;
import eu.beltedex.vaocontainers.models.OrderCustomer;
import eu.beltedex.vaocontainers.models.OrderDriver;
import eu.beltedex.vaocontainers.models.OrderPaymentMethod;
import eu.beltedex.vaocontainers.models.OrderStatus;
import eu.beltedex.vaocontainers.models.OrderTow;
import eu.beltedex.vaocontainers.models.OrderVehicle;
import eu.beltedex.vaocontainers.services.ApiService;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The order id comes only from the fragment arguments. Nearly all other state is refilled on each
 * fetch and read later by the click handlers.
 */
public class OrderFragment extends Fragment implements Backpressedlistener {

    /**
     * Static, so code outside any instance can reach the listening fragment. It points at this
     * fragment from onResume to onPause and is null at other times.
     */
    public static Backpressedlistener backpressedlistener;
    /**
     * Bundle key shared by newInstance, which writes the id, and onCreate, which reads it.
     */
    private static final String ORDER_ID = "id";
    /**
     * Server id used in every request path. It stays 0 when the fragment was created without
     * arguments.
     */
    private int orderId;
    private ImageView orderIcon;
    private TextView activityType,
                     orderStatusTxt,
                     deliveryTime,
                     customerName,
                     orderReference,
                     orderNumber,
                     containerDescription,
                     paymentDescription,
                     locationDescription,
                     phone,
                     comments,
                     driver;
    /**
     * Step timestamps as the server returned them. org.json's getString turns a JSON null into the
     * text "null", so the whole step logic compares against that string rather than against Java
     * null.
     */
    private String startedAt,
                   finishedAt,
                   arrivedAt,
                   executedAt,
                   payedAt,
                   currentActivityText;
    TextView sheetTitle;
    View v;
    Context context;
    private Button actionButton;
    ShimmerFrameLayout shimmerFrameLayout;
    LinearLayout orderCardHeader;
    private LinearLayout step1, step2, step3, step4, step5;
    private ImageView step3Icon, paymentIcon;
    private CardView orderCard, timeLineCard;
    BottomSheetDialog bottomSheetDialog;
    BottomSheetDialog creditSheetDialog;
    BottomSheetDialog cashSheetDialog;
    RadioButton payedSelected, pendingSelected;
    RadioGroup paymentSelector;
    ImageView sheetIcon;
    /**
     * Copy of the server's "is_payed" value from the last fetch. registerAsPayedOrder works out
     * its own value in a local of the same name instead of reading this field.
     */
    private int isPayed;
    /**
     * currentActivityId chooses the icon on the step 3 sheet, and currentPaymentMethodId chooses
     * which payment sheet the fourth step opens.
     */
    private int currentActivityId, currentPaymentMethodId;
    /**
     * Decides what checkOrderForUpdate sends and whether the action button is shown, both in
     * getOrderData and in checkOrderActive.
     */
    private int currentOrderStatusId;
    /**
     * Order amount from the last fetch, formatted as currency on the cash payment sheet.
     */
    int amountTmp;

    /**
     * Putting the id in the arguments bundle, not in a field, lets it survive when the framework
     * recreates the fragment through the empty constructor and restores its arguments.
     */
    public static OrderFragment newInstance(int orderId) {
        OrderFragment fragment = new OrderFragment();
        Bundle args = new Bundle();
        args.putInt(ORDER_ID, orderId);
        fragment.setArguments(args);
        return fragment;
    }

    public OrderFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, orderId keeps its default of 0 and the requests go to ".../0".
        if (getArguments() != null) {
            orderId = getArguments().getInt(ORDER_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The container's context is kept for the API service, the dialogs, the toasts and the
        // drawables used later, so later code relies on it being set here.
        context = container.getContext();
        // The toolbar title and the back button belong to the host activity's layout, not to this
        // fragment's view. The title is blanked and the back button is shown while this screen is
        // open.
        TextView title   = getActivity().findViewById(R.id.toolbarTitle);
        ImageButton back = getActivity().findViewById(R.id.backButton);
        title.setText(R.string.blank_title);
        back.setVisibility(View.VISIBLE);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_trip, container, false);
        orderCard       = view.findViewById(R.id.order_card);
        orderCardHeader = view.findViewById(R.id.card_header);
        timeLineCard    = view.findViewById(R.id.timeline_card);
        actionButton    = view.findViewById(R.id.action_button);
        shimmerFrameLayout = view.findViewById(R.id.facebookShimmerLayout);
        // Everything but the shimmer placeholder stays hidden until getOrderData succeeds. On
        // failure, nothing here is ever shown.
        orderCard.setVisibility(view.GONE);
        timeLineCard.setVisibility(view.GONE);
        actionButton.setVisibility(view.GONE);
        // Binds the views and starts the request. The response arrives later, so the click
        // listener below is attached before any data is present. A tap before the load ends sees
        // null timestamps.
        getOrder(view);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBottomSheetDialog();
            }
        });
        return view;
    }

    /**
     * Clears the static listener before the fragment stops being in front, so back presses are not
     * sent to a paused fragment.
     */
    @Override
    public void onPause() {
        backpressedlistener = null;
        shimmerFrameLayout.stopShimmer();
        super.onPause();
    }

    /**
     * Registers this fragment as the back-press listener each time it comes back to the front, and
     * restarts the placeholder animation.
     */
    @Override
    public void onResume() {
        super.onResume();
        backpressedlistener = OrderFragment.this;
        shimmerFrameLayout.startShimmer();
    }

    /**
     * Every view field must be bound before getOrderData runs, because its callback writes to
     * these views without checking for null.
     */
    private void getOrder(View view)
    {
        orderIcon            = view.findViewById(R.id.order_icon);
        activityType         = view.findViewById(R.id.activity_type);
        orderStatusTxt       = view.findViewById(R.id.order_status);
        deliveryTime         = view.findViewById(R.id.delivery_time);
        customerName         = view.findViewById(R.id.customer_name);
        orderReference       = view.findViewById(R.id.order_reference);
        orderNumber          = view.findViewById(R.id.order_number);
        containerDescription = view.findViewById(R.id.container_description);
        paymentIcon          = view.findViewById(R.id.payment_icon);
        paymentDescription   = view.findViewById(R.id.payment_description);
        locationDescription  = view.findViewById(R.id.location_description);
        phone                = view.findViewById(R.id.phone);
        comments             = view.findViewById(R.id.comments);
        driver               = view.findViewById(R.id.driver);
        // Steps from the time line
        step1             = view.findViewById(R.id.step_1);
        step2             = view.findViewById(R.id.step_2);
        step3             = view.findViewById(R.id.step_3);
        step3Icon         = view.findViewById(R.id.step_3_icon);
        step4             = view.findViewById(R.id.step_4);
        step5             = view.findViewById(R.id.step_5);
        // Get data from the API
        getOrderData();
        // Action when phone is clicked
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number is the text shown in the phone view, so it is whatever getOrderData
                // put there from "order_phone".
                String callNumber    = "tel:" + phone.getText();
                // ACTION_CALL dials at once, without the dialer's confirmation. It needs the
                // CALL_PHONE permission granted, so without it the permission is asked for and
                // the next tap dials.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
                    return;
                }
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse(callNumber));
                startActivity(callIntent);
            }
        });
        // Action when location is clicked
        locationDescription.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
                // The text is the multi-line address built in getOrderData, passed encoded as the
                // destination.
                String uri = "http://maps.google.com/maps?daddr=" + Uri.encode(locationDescription.getText().toString());
                Intent mapIntent = new Intent(Intent.ACTION_VIEW);
                mapIntent.setData(Uri.parse(uri));
                startActivity(mapIntent);
           }
        });
    }

    /**
     * Also called again after each successful update, so one fragment runs this request many
     * times. Each run overwrites every view and field from the newest response.
     */
    private void getOrderData() {
        // Nothing is loaded or shown once the fragment has left its activity, as when the user
        // leaves before an answer arrives.
        if (!isAdded()) {
            return;
        }
        ApiService apiService = new ApiService(context);
        String currentUser = HelperUtils.getUserToken(getActivity());
        // The user token goes with every request. The first lambda receives the raw response
        // string, and the second one runs on a transport or server error.
        apiService.httpGet("orders/show/" + orderId, currentUser, response -> {
            if (!isAdded()) {
                return;
            }
            try {
                // Expects an object whose "data" member is an array. A missing "data" member or a
                // non-array value raises a JSONException and leads to showLoadError.
                JSONArray dataArray = new JSONObject(response).getJSONArray("data");
                Log.d("Data:", dataArray.toString());
                if (dataArray.length() > 0) {
                    // Each element rewrites the same views and fields, so with several elements
                    // the last one wins. An empty array skips the loop: the cards are still shown
                    // with the layout's default texts and checkOrderActive still runs.
                    for(int i =0; i < dataArray.length(); i++){
                        JSONObject dataObject = dataArray.getJSONObject(i);
                        // Every nested object and key below is required. getJSONObject and getInt
                        // throw on a missing key, and the whole load then counts as failed.
                        JSONObject statusObject = dataObject.getJSONObject("status");
                        OrderStatus orderStatus = new OrderStatus(statusObject.getInt("id"),
                                                                  statusObject.getString("name"));
                        JSONObject customerObject = dataObject.getJSONObject("customer");
                        OrderCustomer orderCustomer = new OrderCustomer(customerObject.getInt("id"),
                                                                        customerObject.getString("customer_name"));
                        JSONObject vehicleObject = dataObject.getJSONObject("vehicle");
                        OrderVehicle orderVehicle = new OrderVehicle(vehicleObject.getInt("id"),
                                                                     vehicleObject.getString("plate"));
                        JSONObject towObject = dataObject.getJSONObject("tow");
                        OrderTow orderTow = new OrderTow(towObject.getInt("id"),
                                                         towObject.getString("plate"));
                        JSONObject activityObject = dataObject.getJSONObject("activity");
                        OrderActivity orderActivity = new OrderActivity(activityObject.getInt("id"),
                                                                        activityObject.getString("name"));
                        JSONObject containerObject = dataObject.getJSONObject("container");
                        OrderContainer orderContainer = new OrderContainer(containerObject.getInt("id"),
                                                                           containerObject.getString("description"),
                                                                           containerObject.getString("volume"));
                        JSONObject paymentObject = dataObject.getJSONObject("payment_method");
                        OrderPaymentMethod orderPaymentMethod = new OrderPaymentMethod(paymentObject.getInt("id"),
                                                                                       paymentObject.getString("description"));
                        JSONObject driverObject = dataObject.getJSONObject("driver");
                        OrderDriver orderDriver = new OrderDriver(driverObject.getInt("id"),
                                driverObject.getString("name"),
                                driverObject.getString("surname"));
                        // Read before the helpers run, because the header and card backgrounds are
                        // chosen from this status.
                        currentOrderStatusId = dataObject.getInt("order_status_id");
                        String customerNameTmp, containerTmp, locationTmp, driverTmp;
                        HelperOrders.setOrderBackgrounds(currentOrderStatusId, orderCardHeader, orderCard, timeLineCard, orderStatusTxt, context);
                        HelperOrders.setOrderIcon(dataObject.getInt("activity_type_id"), orderIcon, step3Icon, context);
                        activityType.setText(orderActivity.getName());
                        orderStatusTxt.setText(orderStatus.getName());
                        // The raw "delivery_at" string is handed to HelperOrders.getDeliveryTime,
                        // and whatever text that returns is shown.
                        deliveryTime.setText(HelperOrders.getDeliveryTime(dataObject.getString("delivery_at")));
                        customerNameTmp = "Cliente: " + orderCustomer.getName();
                        customerName.setText(customerNameTmp);
                        orderReference.setText(dataObject.getString("order_reference"));
                        orderNumber.setText(dataObject.getString("order_number"));
                        containerTmp = dataObject.getString("container_number") + " / " + orderContainer.getVolume();
                        containerDescription.setText(containerTmp);
                        // The payment method id, the amount and the method's description go to
                        // HelperOrders.setPaymentInfo, which gets the payment icon and text views
                        // to fill.
                        HelperOrders.setPaymentInfo(dataObject.getInt("payment_method_id"), dataObject.getInt("amount"), paymentIcon, paymentDescription, orderPaymentMethod.getDescription(), context);
                        // Builds a two-line address. For example, address "Main St 1", zip
                        // "28001", city "Madrid" and state "MD" give "Main St 1\n28001 Madrid
                        // (MD)". The map link later encodes exactly this text.
                        locationTmp = dataObject.getString("order_address") + "\n" +
                                      dataObject.getString("order_zip_code") + " " +
                                      dataObject.getString("order_city") + " " +
                                      "(" + dataObject.getString("order_state") + ")";
                        locationDescription.setText(locationTmp);
                        phone.setText(dataObject.getString("order_phone"));
                        comments.setText(dataObject.getString("comments"));
                        driverTmp = orderDriver.getName() + " " +
                                    orderDriver.getSurname() + "\n" +
                                    orderVehicle.getPlate() + " / " +
                                    orderTow.getPlate();
                        driver.setText(driverTmp);
                        // The five timestamps, the paid flag and the activity name go to the
                        // helper along with the step views and the action button. The visibility
                        // set just below may then override whatever it does to the button.
                        HelperOrders.setTimeLineStepsAndButtonDefaultState(dataObject.getString("started_at"),
                                                                           dataObject.getString("arrived_at"),
                                                                           dataObject.getString("executed_at"),
                                                                           dataObject.getString("payed_at"),
                                                                           dataObject.getString("finished_at"),
                                                                           dataObject.getInt("is_payed"),
                                                                           step1, step2, step3, step4, step5,
                                                                           actionButton,
                                                                           orderActivity.getName(),
                                                                           context);
                        // These fields are what showBottomSheetDialog and checkOrderForUpdate read
                        // on the next tap, so they must match the views set above.
                        currentActivityId  = dataObject.getInt("activity_type_id");
                        currentActivityText = orderActivity.getName();
                        startedAt  = dataObject.getString("started_at");
                        finishedAt = dataObject.getString("finished_at");
                        arrivedAt  = dataObject.getString("arrived_at");
                        executedAt = dataObject.getString("executed_at");
                        payedAt    = dataObject.getString("payed_at");
                        isPayed    = dataObject.getInt("is_payed");
                        currentPaymentMethodId = dataObject.getInt("payment_method_id");
                        amountTmp = dataObject.getInt("amount");
                        Log.d("Status:", String.valueOf(currentOrderStatusId));
                        // A finished or cancelled order keeps its space but hides the button.
                        // Every other status shows the button.
                        switch (currentOrderStatusId) {
                            case EnumConstants.ORDER_FINISHED:
                            case EnumConstants.ORDER_CANCELLED:
                                actionButton.setVisibility(View.INVISIBLE);
                                break;
                            default:
                                actionButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Reached only after parsing succeeds. On a JSON error or an API error the cards
                // stay hidden, the shimmer stops and a toast says the order could not be loaded.
                shimmerFrameLayout.stopShimmer();
                shimmerFrameLayout.setVisibility(View.GONE);
                orderCard.setVisibility(View.VISIBLE);
                timeLineCard.setVisibility(View.VISIBLE);
                // Runs last, so its rule can override the button visibility chosen inside the
                // loop.
                checkOrderActive();
            } catch (JSONException e) {
               Log.e("Error: ",e.toString());
               showLoadError();
            } // end try / catch
        }, error -> {
            Log.e("apiError", error.toString());
            showLoadError();
        });
    }

    /**
     * Leaves the order and timeline cards hidden, so after a failed load the screen shows only the
     * toast.
     */
    private void showLoadError() {
        shimmerFrameLayout.stopShimmer();
        shimmerFrameLayout.setVisibility(View.GONE);
        Toast.makeText(context, R.string.load_error_text, Toast.LENGTH_LONG).show();
    }

    /**
     * The timestamps form a chain of five steps: started, arrived, executed, payed and finished.
     * Each condition below requires every earlier timestamp to be set and the current one to be
     * "null", so at most one branch matches per tap. When all five are set, no sheet opens.
     */
    private void showBottomSheetDialog() {
        // Init the dialog
        bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetDialog.setContentView(R.layout.order_bottom_sheet_dialog);
        bottomSheetDialog.setCancelable(true);
        // Select the elements
        sheetIcon = bottomSheetDialog.findViewById(R.id.action_icon);
        sheetTitle = bottomSheetDialog.findViewById(R.id.action_title);
        Button bottomYes = bottomSheetDialog.findViewById(R.id.action_yes_button);
        Button bottomNo = bottomSheetDialog.findViewById(R.id.action_no_button);
        // "Yes" sends the update for the current step, and the sheet closes at once without
        // waiting for the server's answer.
        bottomYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkOrderForUpdate();
                bottomSheetDialog.dismiss();
            }
        });
        bottomNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });
        // Check the steps to show the modal
        // Check step 1
        if(Objects.equals(startedAt, "null")){
            sheetIcon.setImageDrawable(context.getDrawable(R.drawable.timer_on_icon));
            sheetTitle.setText(R.string.step1_title);
            bottomSheetDialog.show();
        }
        // Step 2: started but not arrived. Confirming records the arrival.
        if(!Objects.equals(startedAt, "null") && Objects.equals(arrivedAt, "null")){
            sheetIcon.setImageDrawable(context.getDrawable(R.drawable.flag_icon));
            sheetTitle.setText(R.string.step2_title);
            bottomSheetDialog.show();
        }
        // Step 3: arrived but not executed. The title joins the step text and the activity name,
        // for example step3_title + " " + "Delivery" + "?". An activity id outside the three cases
        // keeps the layout's default icon.
        if(!Objects.equals(startedAt,  "null") &&
            !Objects.equals(arrivedAt, "null") &&
            Objects.equals(executedAt, "null")){
                switch (currentActivityId) {
                    case EnumConstants.ACTIVITY_DELIVERY:
                        sheetIcon.setImageDrawable(context.getDrawable(R.drawable.delivery_icon));
                        break;
                    case EnumConstants.ACTIVITY_PICK_UP:
                        sheetIcon.setImageDrawable(context.getDrawable(R.drawable.pick_up_icon));
                        break;
                    case EnumConstants.ACTIVITY_CHANGE:
                        sheetIcon.setImageDrawable(context.getDrawable(R.drawable.change_icon));
                        break;
                }
                String titleTmp = context.getString(R.string.step3_title) + " " + currentActivityText + "?";

                sheetTitle.setText(titleTmp);
                bottomSheetDialog.show();
        }
        // Step 4: executed but not paid. The generic sheet is not shown here. A credit payment
        // opens a sheet that can only be accepted, a cash payment opens one with a paid or pending
        // choice, and any other method id opens nothing.
        if(!Objects.equals(startedAt,  "null") &&
            !Objects.equals(arrivedAt, "null") &&
            !Objects.equals(executedAt, "null") &&
                Objects.equals(payedAt, "null")
        ) {
            // Credit Card
            if(currentPaymentMethodId == EnumConstants.PAYMENT_CREDIT){
                creditSheetDialog = new BottomSheetDialog(context);
                creditSheetDialog.setContentView(R.layout.paymeny_credit_bottom_sheet_dialog);
                // Not cancelable, so the sheet closes only through its accept button, and
                // accepting always records the payment.
                creditSheetDialog.setCancelable(false);
                Button accept = creditSheetDialog.findViewById(R.id.action_accept_button);
                accept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkOrderForUpdate();
                        creditSheetDialog.dismiss();
                    }
                });
                creditSheetDialog.show();
            }
            // Cash
            if(currentPaymentMethodId == EnumConstants.PAYMENT_IN_CASH) {
                cashSheetDialog = new BottomSheetDialog(context);
                cashSheetDialog.setContentView(R.layout.paymeny_cash_bottom_sheet_dialog);
                cashSheetDialog.setCancelable(false);
                // A large peek height makes the sheet open fully expanded instead of partly
                // collapsed.
                cashSheetDialog.getBehavior().setPeekHeight(3000);
                // Formats the whole-number amount with French currency rules. For example, 1234 is
                // shown as 1 234,00 € with a space-like grouping separator.
                NumberFormat format = NumberFormat.getCurrencyInstance(Locale.FRANCE);
                String currency = format.format(amountTmp);
                TextView pendingAmount = cashSheetDialog.findViewById(R.id.payment_amount);
                pendingAmount.setText(currency);
                paymentSelector = cashSheetDialog.findViewById(R.id.payment_selector);
                payedSelected = cashSheetDialog.findViewById(R.id.selected_payed);
                pendingSelected = cashSheetDialog.findViewById(R.id.selected_pending);
                Button yes = cashSheetDialog.findViewById(R.id.action_yes_button);
                Button no = cashSheetDialog.findViewById(R.id.action_no_button);
                paymentSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                    }
                });
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Either choice is accepted. "Pending" still records payed_at, but with
                        // is_payed set to 0. With neither choice checked, the sheet stays open and
                        // a custom toast asks for a choice.
                        if(payedSelected.isChecked() || pendingSelected.isChecked()){
                            registerAsPayedOrder();
                            cashSheetDialog.dismiss();
                        } else{
                            // The custom toast layout is inflated with a root found in the host
                            // activity.
                            LayoutInflater inflater = getLayoutInflater();
                            View layout = inflater.inflate(R.layout.fleet_toast,
                                    getActivity().findViewById(R.id.custom_toast_layout));
                            ImageView icon = layout.findViewById(R.id.toast_icon);
                            TextView text = layout.findViewById(R.id.toast_text);
                            icon.setImageResource(R.drawable.toast_error_icon);
                            text.setText((R.string.no_mode_selected));
                            Toast toast = new Toast(context);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 100);
                            toast.setDuration(Toast.LENGTH_LONG);
                            toast.setView(layout);
                            toast.show();
                        }
                    }
                });
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cashSheetDialog.dismiss();
                    }
                });
                cashSheetDialog.show();
            }
        }
        // Step 5: all earlier steps are done and only finishing is left.
        if(!Objects.equals(startedAt,  "null") &&
                !Objects.equals(arrivedAt, "null") &&
                !Objects.equals(executedAt, "null") &&
                !Objects.equals(payedAt, "null") &&
                Objects.equals(finishedAt, "null")) {
            sheetIcon.setImageDrawable(context.getDrawable(R.drawable.globe));
            sheetTitle.setText(R.string.step5_title);
            bottomSheetDialog.show();
        }
    }


    /**
     * Maps the fetched status and the first unset timestamp to one PUT. For example, an
     * in-progress order with started_at set and arrived_at "null" calls registerAsArrivedOrder.
     * Statuses other than pending and in progress do nothing.
     */
    private void checkOrderForUpdate(){
        switch (currentOrderStatusId){
            case EnumConstants.ORDER_PENDING:
                initializeOrder();
                break;
            case EnumConstants.ORDER_IN_PROGRESS:
                // The checks run in timeline order, so only the earliest missing timestamp is
                // sent. If all of them are set, nothing is sent.
                if(Objects.equals(arrivedAt, "null")){
                    registerAsArrivedOrder();
                } else if(Objects.equals(executedAt, "null")) {
                    registerAsExecutedOrder();
                } else if(Objects.equals(payedAt, "null")) {
                    registerAsPayedOrder();
                } else if(Objects.equals(finishedAt, "null")) {
                    registerAsFinishedOrder();
                }
                break;
        }
    }

    /**
     * Starting an order sets the in-progress status together with started_at, in one request.
     */
    private void initializeOrder(){
        int newOrderStatus = EnumConstants.ORDER_IN_PROGRESS;
        String newDate = HelperUtils.currentDateTime();
        try {
            JSONObject postData = new JSONObject();
            postData.put("order_status_id", newOrderStatus);
            postData.put("started_at", newDate);
            ApiService apiService = new ApiService(context);
            // On success the order is fetched again, which refreshes the status and timestamps
            // that the next tap depends on. A failed update is told in a toast and leaves the
            // screen at the previous step. A response without a boolean "success" is rethrown
            // as a RuntimeException.
            apiService.httpPut("orders/update/" + orderId, HelperUtils.getUserToken(getActivity()), postData, response -> {
                try {
                    Log.d("Response: ", String.valueOf(response.getBoolean("success")));
                    getOrderData();
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }, error -> Toast.makeText(context, R.string.update_error_text, Toast.LENGTH_LONG).show());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

    }


    /**
     * Sends only arrived_at and leaves the status as it is. The response is handled as in
     * initializeOrder: a refetch on success and a toast on error.
     */
    private void registerAsArrivedOrder(){
        String newDate = HelperUtils.currentDateTime();
        try {
            JSONObject postData = new JSONObject();
            postData.put("arrived_at", newDate);
            ApiService apiService = new ApiService(context);
            apiService.httpPut("orders/update/" + orderId, HelperUtils.getUserToken(getActivity()), postData, response -> {
                try {
                    Log.d("Response: ", String.valueOf(response.getBoolean("success")));
                    getOrderData();
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }, error -> Toast.makeText(context, R.string.update_error_text, Toast.LENGTH_LONG).show());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sends only executed_at. The request and the refetch follow the same pattern as
     * registerAsArrivedOrder.
     */
    private void registerAsExecutedOrder(){
        String newDate = HelperUtils.currentDateTime();
        try {
            JSONObject postData = new JSONObject();
            postData.put("executed_at", newDate);
            ApiService apiService = new ApiService(context);
            apiService.httpPut("orders/update/" + orderId, HelperUtils.getUserToken(getActivity()), postData, response -> {
                try {
                    Log.d("Response: ", String.valueOf(response.getBoolean("success")));
                    getOrderData();
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }, error -> Toast.makeText(context, R.string.update_error_text, Toast.LENGTH_LONG).show());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The paid flag is derived, not taken from the field. A credit payment always counts as paid,
     * and any other method uses the cash sheet's radio choice. For example, cash with "pending"
     * checked sends is_payed 0 with the current time as payed_at.
     */
    private void registerAsPayedOrder(){
        String newDate = HelperUtils.currentDateTime();
        int isPayed;
        // For credit, the cash sheet's radio buttons are never read, which matters because they
        // are bound only when a cash sheet has been built.
        if (currentPaymentMethodId == EnumConstants.PAYMENT_CREDIT) {
            isPayed = 1;
        } else if(payedSelected.isChecked()){
            isPayed = 1;
        } else {
            isPayed = 0;
        }
        try {
            JSONObject postData = new JSONObject();
            postData.put("is_payed", isPayed);
            postData.put("payed_at", newDate);
            ApiService apiService = new ApiService(context);
            apiService.httpPut("orders/update/" + orderId, HelperUtils.getUserToken(getActivity()), postData, response -> {
                try {
                    Log.d("Response: ", String.valueOf(response.getBoolean("success")));
                    getOrderData();
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }, error -> Toast.makeText(context, R.string.update_error_text, Toast.LENGTH_LONG).show());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * The last step sets the finished status with finished_at. The next fetch then hides the
     * action button through the status switch in getOrderData.
     */
    private void registerAsFinishedOrder(){
        int newOrderStatus = EnumConstants.ORDER_FINISHED;
        String newDate = HelperUtils.currentDateTime();
        try {
            JSONObject postData = new JSONObject();
            postData.put("order_status_id", newOrderStatus);
            postData.put("finished_at", newDate);
            ApiService apiService = new ApiService(context);
            apiService.httpPut("orders/update/" + orderId, HelperUtils.getUserToken(getActivity()), postData, response -> {
                try {
                    Log.d("Response: ", String.valueOf(response.getBoolean("success")));
                    getOrderData();
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }, error -> Toast.makeText(context, R.string.update_error_text, Toast.LENGTH_LONG).show());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    // While an order is active, hide the action button for orders with status 4, 6 or 7
    private void checkOrderActive() {
        // The flag is read from the app's private "MyAppPrefs" store, and a missing key counts as
        // false.
        Boolean areOrderActive = getContext()
                .getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
                .getBoolean("ORDER_ACTIVE", false);
        // Runs after the status switch in getOrderData, so when the flag is true this decision
        // replaces that one: statuses 4, 6 and 7 are hidden and every other status is shown. When
        // the flag is missing or false, the earlier visibility stands.
        if(areOrderActive){
            // Unlike the rule in getOrderData, a pending order is hidden here too, so while the
            // flag is set a new order cannot be started from this screen.
            switch (currentOrderStatusId) {
                case EnumConstants.ORDER_PENDING:
                case EnumConstants.ORDER_FINISHED:
                case EnumConstants.ORDER_CANCELLED:
                    actionButton.setVisibility(View.INVISIBLE);
                    break;
                default:
                    actionButton.setVisibility(View.VISIBLE);
            }
        }
    }

}
