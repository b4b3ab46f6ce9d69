package com.torbedor.iReader.ui.adapter;

/** Adapter type of the exit-confirm window's book list (its rows are plugin views). */
public class BackConfirmListAdapter {
}
