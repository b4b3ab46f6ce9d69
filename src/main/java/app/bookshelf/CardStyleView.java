/*
 * A plain Android View that holds three integer style constants, 1 to 3, and has only a context
 * constructor.
 */
package app.bookshelf;

import android.content.Context;
import android.view.View;

public class CardStyleView extends View {

    public static final int STYLE_1 = 1;

    public static final int STYLE_2 = 2;

    public static final int STYLE_3 = 3;


    public CardStyleView(Context context) {
        super(context);
    }
}
