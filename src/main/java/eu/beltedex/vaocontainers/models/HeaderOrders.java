package eu.beltedex.vaocontainers.models;

/**
 * Date header of the order list: a type and the header's label.
 */
public class HeaderOrders {

    private int type;
    private String date;

    public HeaderOrders(int type, String date) {
        this.type = type;
        this.date = date;
    }
}
