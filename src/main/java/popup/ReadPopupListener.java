package popup;

public interface ReadPopupListener {
    void onDismiss();

    void onShow();

    void onConfirm();
}
