package eu.beltedex.vaocontainers.models;

/**
 * Customer of an order, as the server's "customer" object sends it.
 */
public class OrderCustomer {

    private int id;
    private String customer_name;

    public OrderCustomer(int id, String customer_name) {
        this.id = id;
        this.customer_name = customer_name;
    }

    public String getName(){
        return customer_name;
    }
}
