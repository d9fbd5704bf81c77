/*
 * Static helpers that style an order card's views in place from the order's codes and timestamps.
 * They choose icons by activity type, colours by order status, payment icon and text by payment
 * type, and timeline step colours and action button text from stage timestamps. They also cut the
 * hour and minute out of a delivery datetime string. None of them keep state. A code that no
 * switch case matches leaves the views as they were.
 */
package eu.beltedex.vaocontainers.helpers;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import eu.beltedex.vaocontainers.R;
import eu.beltedex.vaocontainers.enums.EnumConstants;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Objects;

public class HelperOrders {
    /**
     * Puts the same drawable on both the order icon and the arrived icon; an unknown activity type
     * leaves both untouched.
     */
    public static void setOrderIcon(int activity_type_id, ImageView orderIcon, ImageView arrivedIcon, Context context) {
        switch (activity_type_id) {
            case EnumConstants.ACTIVITY_DELIVERY:
                orderIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.delivery_icon));
                arrivedIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.delivery_icon));
                break;
            case EnumConstants.ACTIVITY_PICK_UP:
                orderIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pick_up_icon));
                arrivedIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pick_up_icon));
                break;
            case EnumConstants.ACTIVITY_CHANGE:
                orderIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.change_icon));
                arrivedIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.change_icon));
                break;
        }
    }

    /**
     * One status code styles four views at once. Finished orders use green shades for all three
     * backgrounds, while the other statuses use their fleet_card_bg colour for both cards and a
     * lighter shade for the header.
     */
    public static void setOrderBackgrounds(int order_status_id, LinearLayout orderCardHeader, CardView cardContent, CardView stepViewCard, TextView step_status, Context context) {
        switch (order_status_id) {
            case EnumConstants.ORDER_PENDING:
                cardContent.setCardBackgroundColor(ContextCompat.getColor(context, R.color.fleet_card_bg_pending));
                orderCardHeader.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_100));
                stepViewCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.fleet_card_bg_pending));
                step_status.setBackground(ContextCompat.getDrawable(context, R.drawable.trip_status_pending_chip));
                break;
            case EnumConstants.ORDER_IN_PROGRESS:
                cardContent.setCardBackgroundColor(ContextCompat.getColor(context, R.color.fleet_card_bg_in_progress));
                orderCardHeader.setBackgroundColor(ContextCompat.getColor(context, R.color.blue_100));
                stepViewCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.fleet_card_bg_in_progress));
                step_status.setBackground(ContextCompat.getDrawable(context, R.drawable.trip_status_in_progress_chip));
                break;
            case EnumConstants.ORDER_FINISHED:
                cardContent.setCardBackgroundColor(ContextCompat.getColor(context, R.color.green_50));
                orderCardHeader.setBackgroundColor(ContextCompat.getColor(context, R.color.green_100));
                stepViewCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.green_100));
                step_status.setBackground(ContextCompat.getDrawable(context, R.drawable.trip_status_finished_chip));
                break;
            case EnumConstants.ORDER_CANCELLED:
                cardContent.setCardBackgroundColor(ContextCompat.getColor(context, R.color.fleet_card_bg_cancelled));
                orderCardHeader.setBackgroundColor(ContextCompat.getColor(context, R.color.orange_100));
                stepViewCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.fleet_card_bg_cancelled));
                step_status.setBackground(ContextCompat.getDrawable(context, R.drawable.trip_status_cancelled_chip));
                break;
        }
    }

    public static String getDeliveryTime(String deliveryAt) {
        // Expects a space between date and time and a colon in the time, for example "<date>
        // 14:30:00" gives "14:30". Input without them, such as "null", gives an empty time.
        String[] split = deliveryAt.split(" ");
        // A time with no colon, such as "<date> 14", also splits into one part and gives an empty
        // string. Seconds are always dropped.
        String[] time_delivery = (split.length > 1 ? split[1] : "").split(":");
        return time_delivery.length > 1 ? time_delivery[0] + ":" + time_delivery[1] : "";
    }

    /**
     * Cash shows the amount as currency and credit shows the payment number as given. Any other
     * payment id changes neither view.
     */
    public static void setPaymentInfo(int payment_id, int loadAmount, ImageView icon, TextView loadTxt, String payment_number, Context context) {
        switch (payment_id) {
            case EnumConstants.PAYMENT_IN_CASH:
                icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.cash_icon));
                // Locale.FRANCE formats with a comma for decimals and the euro sign after the
                // number, so 1250 becomes roughly "1 250,00 €".
                NumberFormat fmt = NumberFormat.getCurrencyInstance(Locale.FRANCE);
                String amount = fmt.format(loadAmount);
                loadTxt.setText(amount);
                break;
            case EnumConstants.PAYMENT_CREDIT:
                icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.wire_transfer_icon));
                loadTxt.setText(payment_number);
                break;
        }
    }

    /**
     * Checks the stages in the order started, arrived, loading, unloading, finished. Each stage
     * whose timestamp is not the string "null" is coloured as done and overwrites the button text,
     * so the last stage reached sets the final text. For example, if only started_at and
     * arrived_at are set, the button shows the activity label followed by the activity name.
     */
    public static void setTimeLineStepsAndButtonDefaultState(String started_at, String arrived_at, String started_loading_at, String finished_loading_at, String finished_at, int payed, LinearLayout step_started, LinearLayout step_arrived, LinearLayout step_loading, LinearLayout step_unloading, LinearLayout step_finished, Button action_button, String activity, Context context) {
        if (!Objects.equals(started_at, "null")) {
            step_started.setBackgroundColor(ContextCompat.getColor(context, R.color.fleet_card_bg_finished));
            action_button.setText(R.string.order_action_arrived);
        }
        if (!Objects.equals(arrived_at, "null")) {
            step_arrived.setBackgroundColor(ContextCompat.getColor(context, R.color.fleet_card_bg_finished));
            String activityText = context.getString(R.string.order_action_activity) + " " + activity;
            action_button.setText(activityText);
        }
        if (!Objects.equals(started_loading_at, "null")) {
            step_loading.setBackgroundColor(ContextCompat.getColor(context, R.color.fleet_card_bg_finished));
            action_button.setText(R.string.order_action_pay);
        }
        if (!Objects.equals(finished_loading_at, "null")) {
            // A finished unloading step is coloured with the cancelled colour while payed is 0 and
            // with the finished colour for any other value, which marks it as unpaid.
            if (payed == 0) {
                step_unloading.setBackgroundColor(ContextCompat.getColor(context, R.color.fleet_card_bg_cancelled));
            } else {
                step_unloading.setBackgroundColor(ContextCompat.getColor(context, R.color.fleet_card_bg_finished));
            }
            action_button.setText(R.string.order_action_finish);
        }
        if (!Objects.equals(finished_at, "null")) {
            step_finished.setBackgroundColor(ContextCompat.getColor(context, R.color.fleet_card_bg_finished));
            // The finished step changes only the button's activated state; its text stays the
            // finish label set by the earlier step.
            action_button.setActivated(false);
        }
    }
}
