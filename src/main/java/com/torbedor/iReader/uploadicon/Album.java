package com.torbedor.iReader.uploadicon;

import java.io.Serializable;

/** One picture offered as an avatar: where its image is (a URL or a local path). */
public class Album implements Serializable {
	public String mCoverUrl;
	/** The album (folder) the picture is in. */
	public String mAlbumName;
	public long mBucketId;
	/** For an album: how many pictures it holds. */
	public int mCount;
}
