package task;

/**
 * A charge or download task as its observers see it once it has ended.
 */
public interface ChargeResult {
}
