package account.login;

/** Hears a QrLogin: 1 authorized, 2 network failure, 3 unreadable answer. */
public interface QrLoginListener {
	void onResult(int result);
}
