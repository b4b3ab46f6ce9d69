package freemode;

/**
 * A request to switch the app's mode (FreeControl.requestSetFree).
 */
public class FreeModeRequest {

    /** The server's answer: the offer to switch to, or a text saying why not. */
    public interface Callback {
        void onSuccess(PopupConfig data);

        void onFail(String desc);
    }
}
