/*
 * Singleton one-argument callback that leaves the event JSONObject untouched;
 * reportCatalogClick$default with a String book id uses it when the caller omits extend.
 */
package app.beldavik;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

public final class NoOpExtendB extends Lambda implements Function1 {
    public static final NoOpExtendB INSTANCE = new NoOpExtendB();

    public NoOpExtendB() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        consume((JSONObject) obj);
        return Unit.INSTANCE;
    }

    /**
     * The non-null check is its only effect, so the event keeps the fields the caller built.
     */
    public final void consume(@NotNull JSONObject it) {
        Intrinsics.checkNotNullParameter(it, "it");
    }
}
