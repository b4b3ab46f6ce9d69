package layer;

import android.os.AsyncTask;

/**
 * A background job of the reader: doInBackground runs off the main thread, onPostExecute on it.
 */
public abstract class BookLayer<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
