package com.torbedor.iReader.online.core;

/** Each book's list update: new chapters are stored with the book, then the next book is updated. */
class ChapListUpdateListener implements OnChapListUpdateEventListener {
	private final BookshelfChapListUpdate mUpdate;

	ChapListUpdateListener(BookshelfChapListUpdate update) {
		mUpdate = update;
	}

	@Override
	public void onUpdateFinish(int newChapCount, int totalChapCount) {
		if (newChapCount > 0) {
			BookshelfChapListUpdate.updateNewChapCount(mUpdate, mUpdate.currentItem.recordId, newChapCount);
		}
		mUpdate.updateNext();
	}

	@Override
	public void onUpdateError(int error) {
		mUpdate.updateNext();
	}
}
