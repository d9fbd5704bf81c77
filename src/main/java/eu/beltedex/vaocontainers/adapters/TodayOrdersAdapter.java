/*
 * Binds a list of TodayOrders into today_order_card cards with no date headers, filling the cards
 * the same way OrdersAdapter does. TodayOrdersHolder looks up each card view once.
 * onBindViewHolder sets the background from the status, the icon from the activity type, the text
 * from the order, and a click listener. Tapping a card puts OrderFragment for that order's id into
 * home_content.
 */
package eu.beltedex.vaocontainers.adapters;

import android.graphics.Color;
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

import java.util.ArrayList;

public class TodayOrdersAdapter extends RecyclerView.Adapter<TodayOrdersAdapter.TodayOrdersHolder> {

    /**
     * Holds the caller's list rather than a copy, and each bind reads it by position.
     */
    private ArrayList<TodayOrders> dataSet;

    public TodayOrdersAdapter(ArrayList<TodayOrders> data) {
        this.dataSet = data;
    }

    @Override
    public TodayOrdersHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.today_order_card, parent, false);

        return new TodayOrdersHolder(view);
    }

    @Override
    public void onBindViewHolder(final TodayOrdersHolder holder, final int listPosition) {
        final CardView orderCard = holder.orderCard;
        final TextView textViewActivityType = holder.textViewActivityType;
        final TextView textViewOrderNumber = holder.textViewOrderNumber;
        final TextView textViewDeliveryTime = holder.textViewDeliveryTime;
        final TextView textViewCustomerName = holder.textViewCustomerName;
        final TextView textViewAddress = holder.textViewAddress;
        final TextView textViewAddress2 = holder.textViewAddress2;
        final ImageView imageViewIcon = holder.imageViewIcon;

        // A time part of 09:05:00 shows as 09:05; without a time part the time is left empty.
        final String DeliveryTime = HelperOrders.getDeliveryTime(dataSet.get(listPosition).getDelivery_at());
        int ActivityTypeId =  dataSet.get(listPosition).getActivity_type_id();
        int OrderStatusId = dataSet.get(listPosition).getStatus_id();

        // Every status, including unknown ids through the default branch, sets a color, so a
        // recycled card never keeps the previous order's background.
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

        // Example: zip 12345, city Town and state Region give "12345-Town (Region)".
        String Address2 = dataSet.get(listPosition).getOrder_zip_code() + "-" +  dataSet.get(listPosition).getOrder_city() + " (" + dataSet.get(listPosition).getOrder_state() + ")";
        textViewAddress2.setText(Address2);

        // Each bind sets a new listener, replacing the one left from the holder's previous row.
        // The listener uses the position captured at this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This cast needs the card to sit in an AppCompatActivity.
                AppCompatActivity activity = (AppCompatActivity) view.getContext();
                Fragment fragment = OrderFragment.newInstance(dataSet.get(listPosition).getId());
                // The transaction animates with nav_enter and nav_exit and is not added to the
                // back stack.
                activity.getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.nav_enter,R.anim.nav_exit)
                        .replace(R.id.home_content,fragment)
                        .commit();
            }
        });

    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    /**
     * Looks up the card views once so each rebind only sets their content. This layout has no date
     * header view.
     */
    public static class TodayOrdersHolder extends RecyclerView.ViewHolder {

        CardView orderCard;

        TextView textViewActivityType;
        TextView textViewOrderNumber;
        TextView textViewDeliveryTime;
        TextView textViewCustomerName;
        TextView textViewAddress;
        TextView textViewAddress2;

        ImageView imageViewIcon;


        public TodayOrdersHolder(View itemView) {

            super(itemView);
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
