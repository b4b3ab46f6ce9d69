package com.torbedor.iReader.Platform.Share;

/**
 * A note (a marked passage and the reader's idea on it) shared as a card picture.
 */
public class MessageReqNote extends MessageReqImage {
	public String mBookId;
	public String mBookName;
	public String mAuthor;
	public String mChapterId;
	public String chapterName;
	public String mIconPath;
	public String topicId;
	public int mNoteType;

	public MessageReqNote() {}

	public MessageReqNote(String title, String content, String summary, String pos, String msgType, String imageURL) {
		super(title, content, summary, pos, msgType, imageURL);
	}
}
