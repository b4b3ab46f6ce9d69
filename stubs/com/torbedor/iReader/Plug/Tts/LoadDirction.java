// Stand-in for the TTS plugin's load directions: before, after, or from the given sentence on.
package com.torbedor.iReader.Plug.Tts;

public enum LoadDirction {
    pre, next, next_here
}
