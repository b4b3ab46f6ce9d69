package com.vellelor.iReader.ui.activity.SelectBook;

/**
 * The first-run book selection screen; the bookshelf starts it with "from" = "main" for a result
 * (request code 16).
 */
public class SelectBookOldActivity extends SelectBookActivity {
}
