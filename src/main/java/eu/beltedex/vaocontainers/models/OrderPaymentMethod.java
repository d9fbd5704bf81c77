package eu.beltedex.vaocontainers.models;

/**
 * Payment method of an order (cash or transfer), as the server's "payment_method" object sends it.
 */
public class OrderPaymentMethod {

    private int id;
    private String description;

    public OrderPaymentMethod(int id, String description) {
        this.id = id;
        this.description = description;
    }

    public String getDescription(){
        return description;
    }
}
