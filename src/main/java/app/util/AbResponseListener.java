package app.util;

import com.torbedor.iReader.plugin.PluginRely;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class AbResponseListener implements PluginRely.IPluginHttpListener {
    public final PluginRely.OnBookListAbSussesListener listener;
    public final Ref.ObjectRef<String> showTimeRef;

    @Override // com.torbedor.iReader.plugin.PluginRely.IPluginHttpListener
    public <T> void onHttpEvent(int i, @NotNull Object obj, @NotNull Object... objArr) {
        Intrinsics.checkNotNullParameter(obj, "data");
        Intrinsics.checkNotNullParameter(objArr, "objects");
        if (i == 0) {
            if (Intrinsics.areEqual(this.showTimeRef.element, "-1")) {
                this.listener.onBookListAbSusses(false);
            } else {
                this.listener.onBookListAbSusses(PluginRely.getSPBoolean("needShowBookListInBookShelf", false));
            }
        } else if (i == 5 && (obj instanceof String)) {
            try {
                JSONObject jSONObject = new JSONObject(obj.toString());
                int optInt = jSONObject.getInt("code");
                JSONObject optJSONObject = jSONObject.optJSONObject("body");
                if (optInt == 0 && optJSONObject != null) {
                    JSONObject optJSONObject2 = optJSONObject.optJSONObject("result");
                    if (optJSONObject2 != null) {
                        JSONObject optJSONObject3 = optJSONObject2.optJSONObject(BookListAbTest.resourceId);
                        if (optJSONObject3 != null) {
                            JSONObject optJSONObject4 = optJSONObject3.optJSONObject("params");
                            if (optJSONObject4 != null) {
                                String optString = optJSONObject4.optString("id");
                                if (optString == null) {
                                    notifyFallback();
                                } else if (optString.equals(BookListAbTest.disableNewBookList)) {
                                    PluginRely.setSPBoolean("needShowBookListInBookShelf", false);
                                    PluginRely.setSPString("needShowBookListTime", String.valueOf(System.currentTimeMillis()));
                                    this.listener.onBookListAbSusses(false);
                                } else if (optString.equals(BookListAbTest.showNewBookListWithoutSquare) || optString.equals(BookListAbTest.showNewBookListWithSquare)) {
                                    PluginRely.setSPBoolean("needShowBookListInBookShelf", true);
                                    if (optString.equals(BookListAbTest.showNewBookListWithSquare)) {
                                        PluginRely.setSPBoolean("needShowBookListInSquare", true);
                                    } else if (optString.equals(BookListAbTest.showNewBookListWithoutSquare)) {
                                        PluginRely.setSPBoolean("needShowBookListInSquare", false);
                                    }
                                    PluginRely.setSPString("needShowBookListTime", String.valueOf(System.currentTimeMillis()));
                                    this.listener.onBookListAbSusses(true);
                                } else {
                                    notifyFallback();
                                }
                            } else {
                                notifyFallback();
                            }
                        } else {
                            PluginRely.setSPBoolean("needShowBookListInBookShelf", false);
                            PluginRely.setSPBoolean("needShowBookListInSquare", false);
                            PluginRely.setSPString("needShowBookListTime", String.valueOf(System.currentTimeMillis()));
                            this.listener.onBookListAbSusses(false);
                        }
                    } else {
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
