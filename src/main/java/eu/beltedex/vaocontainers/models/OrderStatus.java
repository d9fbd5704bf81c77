package eu.beltedex.vaocontainers.models;

/**
 * Status of an order (pending, in progress, finished or cancelled), as the server's "status" object sends it.
 */
public class OrderStatus {

    private int id;
    private String name;

    public OrderStatus(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName(){
        return name;
    }
}
