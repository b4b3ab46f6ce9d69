package com.torbedor.iReader.ui.activity;

import com.torbedor.iReader.app.ui.ActivityBase;

/** The listening player page: the reader keeps its read-aloud marks up to date while it is in front. */
public class ClubPlayerActivity extends ActivityBase {
}
