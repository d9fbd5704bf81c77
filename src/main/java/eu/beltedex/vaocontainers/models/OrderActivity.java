package eu.beltedex.vaocontainers.models;

/**
 * Activity of an order (delivery, pick-up or change), as the server's "activity" object sends it.
 */
public class OrderActivity {

    private int id;
    private String name;

    public OrderActivity(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName(){
        return name;
    }
}
