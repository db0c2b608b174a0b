/*
 * Callbacks for loading check-in counts: a start, a success, and an error that carries a message.
 */
package listeners;

public interface CheckinCountListener {
    void onStart();

    void onSuccess();

    void onError(String message);
}
