package idea.ui

import com.torbedor.iReader.read.Book.BookHighLight

/**
 * 空回调，不做任何处理
 */
val NoOpIdeaCallback: (String, BookHighLight, Boolean) -> Unit = { _: String, _: BookHighLight, _: Boolean ->
}
