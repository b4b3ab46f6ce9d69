// Stand-in for the ad plugin's reward-video rule (which book files may offer a reward video): no plugin, so no reward video is offered.
package app.reward;

public class RewardChecker {
    public static boolean isAllowed(String fileName) {
        return false;
    }
}
