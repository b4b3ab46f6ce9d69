package app.promo;

/**
 * The cartoon screen's ad slot and the listener it reports to.
 */
public class AdController {
    public interface Listener {
    }
}
