package eu.beltedex.vaocontainers.models;

/**
 * Vehicle of an order, as the server's "vehicle" object sends it.
 */
public class OrderVehicle {

    private int id;
    private String plate;

    public OrderVehicle(int id, String plate) {
        this.id = id;
        this.plate = plate;
    }

    public String getPlate(){
        return plate;
    }
}
