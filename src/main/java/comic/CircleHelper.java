package comic;

/**
 * The cartoon's discussion circle: its id and how many posts it holds.
 */
public class CircleHelper {
    public String circleId;
    public int postCount;
}
