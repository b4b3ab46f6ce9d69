package com.torbedor.iReader.uploadicon;

import java.io.Serializable;

/** One picture offered as an avatar: where its image is (a URL or a local path). */
public class Album implements Serializable {
	public String mCoverUrl;
}
