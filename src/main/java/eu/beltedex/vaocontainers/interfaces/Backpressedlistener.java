package eu.beltedex.vaocontainers.interfaces;

/**
 * Declares no methods, so implementing it only marks a class by type.
 */
public interface Backpressedlistener {
    /*
    OnBackpress interface - to handle backpress actions
    */
}
