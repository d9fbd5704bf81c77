/*
 * Holds one order's data: identifiers, delivery address, contact phone, ids of the linked
 * customer, vehicle, tow, activity, container, payment method and driver, payment flag, comments,
 * several time strings, and nested objects for status, customer, vehicle, tow, activity, container
 * and payment method. The constructor fills every field except id. Afterwards only id, is_payed
 * and status can change through setters, and every other value is read back unchanged through its
 * getter. Nothing here validates, parses or converts what it stores.
 */
package eu.beltedex.vaocontainers.models;

public class Orders {

    /**
     * Not a constructor argument, so it holds 0 until setId is called; an order built only through
     * the constructor reports id 0.
     */
    private int id;
    private String order_number;
    private String order_reference;
    /**
     * Kept apart from the status object below; setStatus replaces only the object, and no setter
     * exists for this id, so it keeps the constructor's value.
     */
    private int order_status_id;
    private String order_address;
    private String order_zip_code;
    private String order_city;
    private String order_state;
    private String order_phone;
    private int customer_id;
    /**
     * Times are stored exactly as the strings given; nothing here parses or checks their format,
     * so any ordering or comparison of times happens in the caller.
     */
    private String delivery_at;
    private int vehicle_id;
    private int tow_id;
    private int activity_type_id;
    private int container_id;
    private String container_number;
    /**
     * A String rather than a number, so no rounding or numeric check is done here.
     */
    private String amount;
    private int payment_method_id;
    /**
     * An int rather than a boolean; any int is accepted both here and through setIs_payed.
     */
    private int is_payed;
    private int driver_id;
    private String comments;
    private String started_at;
    private String finished_at;
    private String arrived_at;
    private String executed_at;
    /**
     * The constructor stores these nested objects as received, null included, with no checks, so
     * getters may return null.
     */
    private OrderStatus status;
    private OrderCustomer customer;
    private OrderVehicle vehicle;
    private OrderTow tow;
    private OrderActivity activity;
    private OrderContainer container;
    private OrderPaymentMethod paymentMethod;

    /**
     * Each of the 31 parameters is copied into the field of the same name. Several neighbouring
     * parameters share a type (runs of Strings and ints), so argument order is matched only by
     * position.
     */
    public Orders(String order_number, String order_reference, int order_status_id, String order_address, String order_zip_code, String order_city, String order_state, String order_phone, int customer_id, String delivery_at, int vehicle_id, int tow_id, int activity_type_id, int container_id, String container_number, String amount, int payment_method_id, int is_payed, int driver_id, String comments, String started_at, String finished_at, String arrived_at, String executed_at, OrderStatus status, OrderCustomer customer, OrderVehicle vehicle, OrderTow tow, OrderActivity activity, OrderContainer container, OrderPaymentMethod paymentMethod) {
        this.order_number = order_number;
        this.order_reference = order_reference;
        this.order_status_id = order_status_id;
        this.order_address = order_address;
        this.order_zip_code = order_zip_code;
        this.order_city = order_city;
        this.order_state = order_state;
        this.order_phone = order_phone;
        this.customer_id = customer_id;
        this.delivery_at = delivery_at;
        this.vehicle_id = vehicle_id;
        this.tow_id = tow_id;
        this.activity_type_id = activity_type_id;
        this.container_id = container_id;
        this.container_number = container_number;
        this.amount = amount;
        this.payment_method_id = payment_method_id;
        this.is_payed = is_payed;
        this.driver_id = driver_id;
        this.comments = comments;
        this.started_at = started_at;
        this.finished_at = finished_at;
        this.arrived_at = arrived_at;
        this.executed_at = executed_at;
        this.status = status;
        this.customer = customer;
        this.vehicle = vehicle;
        this.tow = tow;
        this.activity = activity;
        this.container = container;
        this.paymentMethod = paymentMethod;
    }

    public String getOrder_number(){
        return order_number;
    }

    public String getOrder_reference(){
        return order_reference;
    }

    public int getOrder_status_id(){
        return order_status_id;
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

    public String getOrder_phone(){
        return order_phone;
    }

    public int getCustomer_id(){
        return customer_id;
    }

    public String getDelivery_at(){
        return delivery_at;
    }

    public int getVehicle_id(){
        return vehicle_id;
    }

    public int getTow_id(){
        return tow_id;
    }

    public int getActivity_type_id(){
        return activity_type_id;
    }

    public int getContainer_id(){
        return container_id;
    }

    public String getContainer_number(){
        return container_number;
    }

    public String getAmount(){
        return amount;
    }

    public int getPayment_method_id(){
        return payment_method_id;
    }

    public int getIs_payed(){
        return is_payed;
    }

    /**
     * Overwrites the flag with no range check.
     */
    public void setIs_payed(int is_payed){
        this.is_payed = is_payed;
    }

    public int getDriver_id(){
        return driver_id;
    }

    public String getComments(){
        return comments;
    }

    public String getStarted_at(){
        return started_at;
    }

    public String getFinished_at(){
        return finished_at;
    }

    public String getArrived_at(){
        return arrived_at;
    }

    public String getExecuted_at(){
        return executed_at;
    }

    public OrderStatus getStatus(){
        return status;
    }

    /**
     * Replaces only the status object; getOrder_status_id still returns the number given to the
     * constructor.
     */
    public void setStatus(OrderStatus status){
        this.status = status;
    }

    public OrderCustomer getCustomer(){
        return customer;
    }

    public OrderVehicle getVehicle(){
        return vehicle;
    }

    public OrderTow getTow(){
        return tow;
    }

    public OrderActivity getActivity(){
        return activity;
    }

    public OrderContainer getContainer(){
        return container;
    }

    public OrderPaymentMethod getPaymentMethod(){
        return paymentMethod;
    }

    public int getId(){
        return id;
    }

    /**
     * The only way to give an order a non-zero id, since the constructor does not take one.
     */
    public void setId(int id){
        this.id = id;
    }
}
