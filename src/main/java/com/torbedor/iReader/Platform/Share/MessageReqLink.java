package com.torbedor.iReader.Platform.Share;

/**
 * A share that links to a page (mLinkURL), with an optional picture.
 */
public class MessageReqLink extends MessageReqImage {
	public String mLinkURL;

	public MessageReqLink() {}

	public MessageReqLink(String title, String content, String summary, String pos, String msgType, String link, String imageURL) {
		super(title, content, summary, pos, msgType, imageURL, link);
		mLinkURL = link;
	}
}
