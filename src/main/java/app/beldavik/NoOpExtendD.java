/*
 * Singleton callback that adds nothing to the event; the three-argument reportReadContentClick
 * with a String book id passes it because that form has no extend parameter.
 */
package app.beldavik;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

public final class NoOpExtendD extends Lambda implements Function1 {
    public static final NoOpExtendD INSTANCE = new NoOpExtendD();

    public NoOpExtendD() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        consume((JSONObject) obj);
        // Returns Unit so it fits wherever a Function1 taking a JSONObject and returning Unit is
        // expected as extend.
        return Unit.INSTANCE;
    }

    public final void consume(@NotNull JSONObject it) {
        Intrinsics.checkNotNullParameter(it, "it");
    }
}
