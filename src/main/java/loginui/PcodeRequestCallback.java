package loginui;

/** The code page asks for a code sent to curPhone (channelId 0 SMS, 1 voice). */
public interface PcodeRequestCallback {
    void onRequestPcode(String curPhone, int channelId);
}
