/*
 * Turns the reply to the book-list A/B request into a boolean for the waiting listener and saves
 * the outcome in plugin preferences. onHttpEvent walks body.result.<resourceId>.params.id. A known
 * group id sets the shelf flag, the square flag and the decision time, while a missing result or
 * resource entry turns both flags off. Unreadable replies, missing params and unknown ids go
 * through the fallback, which reports false if no time was ever stored and otherwise repeats the
 * stored shelf flag.
 */
package app.util;

import com.torbedor.iReader.plugin.PluginRely;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class AbResponseListener implements PluginRely.IPluginHttpListener {
    /**
     * Gets the decision; events other than 0 and 5, and event 5 with non-String data, leave it
     * uncalled.
     */
    public final PluginRely.OnBookListAbSussesListener listener;
    /**
     * Same holder fetchBookListAb filled with the saved decision time, or "-1" when none exists;
     * read here only to pick the fallback answer.
     */
    public final Ref.ObjectRef<String> showTimeRef;

    @Override // com.torbedor.iReader.plugin.PluginRely.IPluginHttpListener
    public <T> void onHttpEvent(int event, @NotNull Object data, @NotNull Object... objects) {
        Intrinsics.checkNotNullParameter(data, "data");
        Intrinsics.checkNotNullParameter(objects, "objects");
        // Event 0 is answered without reading data, by the same rule as notifyFallback.
        if (event == 0) {
            if (Intrinsics.areEqual(this.showTimeRef.element, "-1")) {
                this.listener.onBookListAbSusses(false);
            } else {
                this.listener.onBookListAbSusses(PluginRely.getSPBoolean("needShowBookListInBookShelf", false));
            }
        } else if (event == 5 && (data instanceof String)) {
            try {
                JSONObject response = new JSONObject(data.toString());
                // getInt throws when "code" is missing or not a number, as does malformed JSON;
                // both reach the catch below.
                int code = response.getInt("code");
                JSONObject body = response.optJSONObject("body");
                if (code == 0 && body != null) {
                    JSONObject result = body.optJSONObject("result");
                    if (result != null) {
                        JSONObject experiment = result.optJSONObject(BookListAbTest.resourceId);
                        if (experiment != null) {
                            JSONObject params = experiment.optJSONObject("params");
                            if (params != null) {
                                String groupId = params.optString("id");
                                if (groupId == null) {
                                    notifyFallback();
                                } else if (groupId.equals(BookListAbTest.disableNewBookList)) {
                                    // The disable group clears only the shelf flag and leaves
                                    // needShowBookListInSquare unchanged.
                                    PluginRely.setSPBoolean("needShowBookListInBookShelf", false);
                                    PluginRely.setSPString("needShowBookListTime", String.valueOf(System.currentTimeMillis()));
                                    this.listener.onBookListAbSusses(false);
                                } else if (groupId.equals(BookListAbTest.showNewBookListWithoutSquare) || groupId.equals(BookListAbTest.showNewBookListWithSquare)) {
                                    PluginRely.setSPBoolean("needShowBookListInBookShelf", true);
                                    // Both show groups turn the shelf flag on; here the square
                                    // flag follows the id, true for show_newbooklist_with_square
                                    // and false for the without-square id.
                                    if (groupId.equals(BookListAbTest.showNewBookListWithSquare)) {
                                        PluginRely.setSPBoolean("needShowBookListInSquare", true);
                                    } else if (groupId.equals(BookListAbTest.showNewBookListWithoutSquare)) {
                                        PluginRely.setSPBoolean("needShowBookListInSquare", false);
                                    }
                                    // Saving the time starts the 24-hour window BookListAbTest
                                    // waits out before asking again.
                                    PluginRely.setSPString("needShowBookListTime", String.valueOf(System.currentTimeMillis()));
                                    this.listener.onBookListAbSusses(true);
                                } else {
                                    notifyFallback();
                                }
                            } else {
                                notifyFallback();
                            }
                        } else {
                            // No entry for this resource counts as a firm off: both flags are
                            // cleared and the time saved, unlike the fallback cases, which save
                            // nothing.
                            PluginRely.setSPBoolean("needShowBookListInBookShelf", false);
                            PluginRely.setSPBoolean("needShowBookListInSquare", false);
                            PluginRely.setSPString("needShowBookListTime", String.valueOf(System.currentTimeMillis()));
                            this.listener.onBookListAbSusses(false);
                        }
                    } else {
                        // A missing result object ends the same way as a missing resource entry.
                        PluginRely.setSPBoolean("needShowBookListInBookShelf", false);
                        PluginRely.setSPBoolean("needShowBookListInSquare", false);
                        PluginRely.setSPString("needShowBookListTime", String.valueOf(System.currentTimeMillis()));
                        this.listener.onBookListAbSusses(false);
                    }
                } else {
                    notifyFallback();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (Intrinsics.areEqual(this.showTimeRef.element, "-1")) {
                    this.listener.onBookListAbSusses(false);
                } else {
                    this.listener.onBookListAbSusses(PluginRely.getSPBoolean("needShowBookListInBookShelf", false));
                }
            }
        }
    }

    /**
     * No stored time ("-1") means no earlier decision, so false; otherwise the last saved shelf
     * flag is reused.
     */
    private void notifyFallback() {
        if (Intrinsics.areEqual(this.showTimeRef.element, "-1")) {
            this.listener.onBookListAbSusses(false);
        } else {
            this.listener.onBookListAbSusses(PluginRely.getSPBoolean("needShowBookListInBookShelf", false));
        }
    }

    public AbResponseListener(PluginRely.OnBookListAbSussesListener onBookListAbSussesListener, Ref.ObjectRef<String> objectRef) {
        this.listener = onBookListAbSussesListener;
        this.showTimeRef = objectRef;
    }
}
