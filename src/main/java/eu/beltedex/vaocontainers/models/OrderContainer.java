package eu.beltedex.vaocontainers.models;

/**
 * Container of an order, as the server's "container" object sends it.
 */
public class OrderContainer {

    private int id;
    private String description;
    private String volume;

    public OrderContainer(int id, String description, String volume) {
        this.id = id;
        this.description = description;
        this.volume = volume;
    }

    public String getVolume(){
        return volume;
    }
}
