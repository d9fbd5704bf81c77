/*
 * Holds a shorter order record: id, number, reference, delivery time, address parts, activity id
 * and object, numeric status id and a type. The constructor sets every field except status, and
 * there are no setters, so every value stays as constructed and is only read back.
 */
package eu.beltedex.vaocontainers.models;

public class TodayOrders {

    private OrderStatus status;
    private int id;
    private String order_number;
    private String order_reference;
    private String delivery_at;
    private String order_address;
    private String order_zip_code;
    private String order_city;
    private String order_state;
    private int activity_type_id;
    private OrderActivity activity;
    /**
     * Exposed through getStatus_id, not through a getter named after the field.
     */
    private int order_status_id;
    /**
     * Given as the last constructor argument and returned by getType; nothing here limits its
     * values.
     */
    private int type;

    /**
     * Unlike Orders, id is taken here as the first argument, so records built this way carry their
     * id from the start.
     */
    public TodayOrders(int id,String order_number, String order_reference, String delivery_at, String order_address, String order_zip_code, String order_city, String order_state, int activity_type_id, OrderActivity activity, int order_status_id,int type) {
        this.id = id;
        this.order_number = order_number;
        this.order_reference = order_reference;
        this.delivery_at = delivery_at;
        this.order_address = order_address;
        this.order_zip_code = order_zip_code;
        this.order_city = order_city;
        this.order_state = order_state;
        this.activity_type_id = activity_type_id;
        this.activity = activity;
        this.order_status_id = order_status_id;
        this.type = type;
    }

    public String getOrder_number(){
        return order_number;
    }

    public String getOrder_reference(){
        return order_reference;
    }

    public String getDelivery_at(){
        return delivery_at;
    }

    public String getOrder_address(){
        return order_address;
    }

    public String getOrder_zip_code(){
        return order_zip_code;
    }

    public String getOrder_city(){
        return order_city;
    }

    public String getOrder_state(){
        return order_state;
    }

    public int getActivity_type_id(){
        return activity_type_id;
    }

    public OrderStatus getStatus(){
        return status;
    }

    public OrderActivity getActivity(){
        return activity;
    }

    /**
     * Returns the numeric status id, which is separate from the status object returned by
     * getStatus.
     */
    public int getStatus_id(){
        return order_status_id;
    }

    public int getType(){
        return type;
    }

    public int getId(){
        return id;
    }

}
