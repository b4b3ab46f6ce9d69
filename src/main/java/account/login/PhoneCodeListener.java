package account.login;

/** Hears a PhoneCodeRequest: onStart before the post, onResult with the code and the wait in seconds. */
public interface PhoneCodeListener {
	void onStart();

	void onResult(boolean success, int code, String message, int mixMode, int seconds);
}
