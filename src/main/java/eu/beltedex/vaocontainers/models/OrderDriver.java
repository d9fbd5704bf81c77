package eu.beltedex.vaocontainers.models;

/**
 * Driver of an order, as the server's "driver" object sends it.
 */
public class OrderDriver {

    private int id;
    private String name;
    private String surname;

    public OrderDriver(int id, String name, String surname) {
        this.id = id;
        this.name = name;
        this.surname = surname;
    }

    public String getName(){
        return name;
    }

    public String getSurname(){
        return surname;
    }
}
