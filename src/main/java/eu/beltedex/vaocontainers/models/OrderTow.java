package eu.beltedex.vaocontainers.models;

/**
 * Tow of an order, as the server's "tow" object sends it.
 */
public class OrderTow {

    private int id;
    private String plate;

    public OrderTow(int id, String plate) {
        this.id = id;
        this.plate = plate;
    }

    public String getPlate(){
        return plate;
    }
}
