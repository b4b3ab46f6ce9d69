package cartoontask;

/**
 * A cartoon chapter load's answer (message 910017), handed on to the cartoon reader by the screen
 * that gets it.
 */
public class CartoonMessage {
}
