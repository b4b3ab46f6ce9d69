// Stand-in for the TTS plugin's error codes.
package com.torbedor.iReader.Plug.Tts;

public enum ErrorCode {
    INIT_FAILED, SPEAK_FAILED, NETWORK_FAILED
}
