package com.torbedor.iReader.online.core;

/** An online book of the shelf waiting for its chapter list update: its booklist row and book id. */
class ChapUpdateTask {
	int recordId;
	int bookId;
}
