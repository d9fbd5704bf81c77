/*
 * Plain int codes for payment methods, order activities and order statuses; being compile-time
 * constants, they can serve as switch case labels, as the dashboard's icon switch does.
 */
package eu.beltedex.vaocontainers.enums;

public class EnumConstants {
    /*
     * Payment Method Enum
     * */
    public static final int PAYMENT_IN_CASH = 1;
    public static final int PAYMENT_CREDIT = 2;

    /*
     * Order Activity Enum
     * */
    public static final int ACTIVITY_DELIVERY = 1;
    public static final int ACTIVITY_PICK_UP = 2;
    public static final int ACTIVITY_CHANGE = 3;

    /*
     * Order Status Enum
     * */
    public static final int ORDER_PENDING = 4;
    public static final int ORDER_IN_PROGRESS = 5;
    public static final int ORDER_FINISHED = 6;
    public static final int ORDER_CANCELLED = 7;

}
