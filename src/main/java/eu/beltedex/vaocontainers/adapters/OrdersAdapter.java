/*
 * Binds a list of TodayOrders into cards in a RecyclerView and groups the cards under date
 * headers. onCreateViewHolder inflates an order_card, and OrdersHolder looks up its views once.
 * onBindViewHolder then fills them for one position: the status picks the background, the activity
 * type picks the icon, and the text fields come from the order. A header appears above a card only
 * when the date part of its delivery_at differs from that of the row above, so the cards group by
 * day only if the list is ordered by date. Tapping a card puts OrderFragment for that order's id
 * into home_content.
 */
package eu.beltedex.vaocontainers.adapters;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import eu.beltedex.vaocontainers.R;
import eu.beltedex.vaocontainers.enums.EnumConstants;
import eu.beltedex.vaocontainers.fragments.OrderFragment;
import eu.beltedex.vaocontainers.helpers.HelperOrders;
import eu.beltedex.vaocontainers.models.TodayOrders;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

public class OrdersAdapter extends RecyclerView.Adapter<OrdersAdapter.OrdersHolder> {

    /**
     * The constructor stores the caller's list itself rather than a copy, and every bind reads
     * from it by position.
     */
    private ArrayList<TodayOrders> dataSet;
    /**
     * Date part of the row above the one being bound. It is empty for the first row, so the first
     * row always shows a header.
     */
    String currentDateStr = "";

    public OrdersAdapter(ArrayList<TodayOrders> data) {
        this.dataSet = data;
    }

    @Override
    public OrdersHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false applies the parent's layout parameters while leaving
        // RecyclerView to attach the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_card, parent, false);

        return new OrdersHolder(view);
    }

    @Override
    public void onBindViewHolder(final OrdersHolder holder, final int listPosition) {
        final CardView orderCard = holder.orderCard;
        final TextView textViewActivityType = holder.textViewActivityType;
        final TextView textViewOrderNumber = holder.textViewOrderNumber;
        final TextView textViewDeliveryTime = holder.textViewDeliveryTime;
        final TextView textViewCustomerName = holder.textViewCustomerName;
        final TextView textViewAddress = holder.textViewAddress;
        final TextView textViewAddress2 = holder.textViewAddress2;
        final ImageView imageViewIcon = holder.imageViewIcon;

        final TextView textViewHeaderDate = holder.textViewHeaderDate;

        // A time part of 14:30:00 displays as 14:30; without a time part the time is left empty.
        final String DeliveryTime = HelperOrders.getDeliveryTime(dataSet.get(listPosition).getDelivery_at());
        int ActivityTypeId =  dataSet.get(listPosition).getActivity_type_id();
        int OrderStatusId = dataSet.get(listPosition).getStatus_id();

        // Every branch, including the default for unknown status ids, sets a color. A recycled
        // card would otherwise keep the background of the order it showed before.
        switch (OrderStatusId) {
            case EnumConstants.ORDER_PENDING: orderCard.setCardBackgroundColor(Color.parseColor("#f5f5f5")); break;
            case EnumConstants.ORDER_IN_PROGRESS: orderCard.setCardBackgroundColor(Color.parseColor("#E6F9FE")); break;
            case EnumConstants.ORDER_FINISHED: orderCard.setCardBackgroundColor(Color.parseColor("#D4F4E7")); break;
            case EnumConstants.ORDER_CANCELLED: orderCard.setCardBackgroundColor(Color.parseColor("#fff5ed")); break;
            default: orderCard.setCardBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.fleet_card_bg_gray)); break;
        }

        switch (ActivityTypeId) {
            case EnumConstants.ACTIVITY_DELIVERY: imageViewIcon.setImageResource(R.drawable.delivery_icon);  break;
            case EnumConstants.ACTIVITY_PICK_UP: imageViewIcon.setImageResource(R.drawable.pick_up_icon); break;
            case EnumConstants.ACTIVITY_CHANGE: imageViewIcon.setImageResource(R.drawable.change_icon); break;
        }

        textViewActivityType.setText( dataSet.get(listPosition).getActivity().getName());
        textViewOrderNumber.setText( dataSet.get(listPosition).getOrder_number());
        textViewDeliveryTime.setText(DeliveryTime);
        textViewCustomerName.setText( dataSet.get(listPosition).getOrder_reference());
        textViewAddress.setText( dataSet.get(listPosition).getOrder_address());

        // Zip code, city and state join as zip-city (state), so zip 12345, city Town and state
        // Region show as "12345-Town (Region)".
        String Address2 = dataSet.get(listPosition).getOrder_zip_code() + "-" +  dataSet.get(listPosition).getOrder_city() + " (" + dataSet.get(listPosition).getOrder_state() + ")";
        textViewAddress2.setText(Address2);

        String HeaderTmp =  dataSet.get(listPosition).getDelivery_at();
        // Index 0 of the split is the text before the first space, which is the date part. The
        // header check below compares only this part.
        String[] dateTmp =  HeaderTmp.split(" ");

        // This compares against the row above it in the list, so the result does not depend on
        // the order in which rows are bound.
        currentDateStr = listPosition > 0 ? dataSet.get(listPosition - 1).getDelivery_at().split(" ")[0] : "";
        // Visibility is set in both branches because a recycled holder keeps the header state of
        // the row it showed before.
        if(Objects.equals(dateTmp[0], currentDateStr)) {
            textViewHeaderDate.setVisibility(View.GONE);
        }else {

            try {
                Date newTime = new Date();

                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat oldTimeFormat = new SimpleDateFormat("yyyy-M-dd HH:mm:ss");
                Date dateHeader = oldTimeFormat.parse(HeaderTmp);

                // Both today and the delivery day are reduced to a year and a day of year, using
                // Calendar in the default time zone.
                Calendar cal = Calendar.getInstance();
                cal.setTime(newTime);
                Calendar oldCal = Calendar.getInstance();
                oldCal.setTime(dateHeader);
                int oldYear = oldCal.get(Calendar.YEAR);
                int year = cal.get(Calendar.YEAR);
                int oldDay = oldCal.get(Calendar.DAY_OF_YEAR);
                int day = cal.get(Calendar.DAY_OF_YEAR);
                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat newFormat = new SimpleDateFormat("EEEE dd/MM");
                int dayOffset = 0;

                // The day offset is computed within the same year or across one year change, where
                // the days of the earlier year are counted in. Any other year leaves the header as
                // the raw delivery_at text. Offsets of -1, 0 and 1 get a yesterday, today or
                // tomorrow prefix, and any other offset shows only the weekday and day/month.
                if (oldYear == year + 1) {
                    oldDay += cal.getActualMaximum(Calendar.DAY_OF_YEAR);
                } else if (oldYear == year - 1) {
                    day += oldCal.getActualMaximum(Calendar.DAY_OF_YEAR);
                }
                if (Math.abs(oldYear - year) <= 1) {
                    dayOffset = oldDay - day;
                    if (dayOffset == -1) {
                        HeaderTmp = "Ayer,  " + newFormat.format(dateHeader);
                    } else if (dayOffset == 0) {
                        HeaderTmp = "Hoy,  " + newFormat.format(dateHeader);
                    } else if (dayOffset == 1) {
                        HeaderTmp = "Mañana, " + newFormat.format(dateHeader);
                    } else {
                        HeaderTmp = newFormat.format(dateHeader);
                    }

                }
            } catch (ParseException e) {
                // A delivery_at that fails to parse keeps its raw text as the header.
                Log.e("Error: ", e.toString());
            }

            // HeaderTmp holds either the formatted label or the raw delivery_at text, which is
            // kept when parsing failed or the years are more than one apart.
            textViewHeaderDate.setText(HeaderTmp);
            textViewHeaderDate.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The card's context must be an AppCompatActivity for this cast to succeed.
                AppCompatActivity activity = (AppCompatActivity) view.getContext();
                // listPosition is the position captured when this row was bound, so the id comes
                // from that index of dataSet at the moment of the click.
                Fragment fragment = OrderFragment.newInstance(dataSet.get(listPosition).getId());
                // The swap animates with nav_enter and nav_exit and is not added to the back
                // stack.
                activity.getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.nav_enter,R.anim.nav_exit)
                        .replace(R.id.home_content,fragment)
                        .commit();
            }
        });

    }

    @Override
    public int getItemCount() {
        // There is one row per order, so an empty list shows no cards.
        return dataSet.size();
    }

    /**
     * Holds the card's views, looked up once, so a rebind only sets their content.
     * textViewHeaderDate is the date header shown above the card.
     */
    public static class OrdersHolder extends RecyclerView.ViewHolder {

        TextView textViewHeaderDate;

        CardView orderCard;

        TextView textViewActivityType;
        TextView textViewOrderNumber;
        TextView textViewDeliveryTime;
        TextView textViewCustomerName;
        TextView textViewAddress;
        TextView textViewAddress2;

        ImageView imageViewIcon;


        public OrdersHolder(View itemView) {

            super(itemView);

            this.textViewHeaderDate = itemView.findViewById(R.id.order_date);

            this.orderCard = itemView.findViewById(R.id.order_card);

            this.textViewActivityType = itemView.findViewById(R.id.activity_type);
            this.textViewOrderNumber = itemView.findViewById(R.id.order_number);
            this.textViewDeliveryTime = itemView.findViewById(R.id.delivery_time);
            this.textViewCustomerName= itemView.findViewById(R.id.customer_name);
            this.textViewAddress = itemView.findViewById(R.id.address);
            this.textViewAddress2 = itemView.findViewById(R.id.address_2);

            this.imageViewIcon = itemView.findViewById(R.id.order_icon);

        }
    }
}
