package account.login;

/** Hears a PasswordManager request (set, change or reset the password). */
public interface PasswordListener {
	void onStart();

	void onResult(boolean success, int errorCode, String message);
}
