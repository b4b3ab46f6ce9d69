package idea;

/**
 * How many chapters before and after the current one have their ideas loaded ahead.
 */
public class IdeaConfig {
    public static int preloadBefore = 1;
    public static int preloadAfter = 1;
}
