/*
 * Callback that hands back a single true or false result.
 */
package app.payment;

public interface BooleanCallback {
    void onResult(boolean status);
}
