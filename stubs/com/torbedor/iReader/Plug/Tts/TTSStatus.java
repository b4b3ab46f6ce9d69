// Stand-in for the TTS plugin's player states.
package com.torbedor.iReader.Plug.Tts;

public enum TTSStatus {
    Inited, Play, Pause, Stop
}
