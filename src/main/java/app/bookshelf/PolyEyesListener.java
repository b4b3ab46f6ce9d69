/*
 * Callback that receives a parameter bundle together with whether the bookshelf is showing.
 */
package app.bookshelf;

import android.os.Bundle;

public interface PolyEyesListener {

	void updatePolyEyesData(boolean isInBookshelf, Bundle param);
}
