package com.torbedor.ReadComponent.TtsModule.Tts.bean;

/**
 * A model of the player's list; its holder type picks the row that shows it.
 */
public interface HolderBean {
    String getHolderType();
}
