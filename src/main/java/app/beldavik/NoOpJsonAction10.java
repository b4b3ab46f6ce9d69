/*
 * A shared, stateless single-argument function that only checks its JSON argument is non-null.
 */
package app.beldavik;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/* Callback that ignores the JSON object it receives. */
public final class NoOpJsonAction10 extends Lambda implements Function1 {
    public static final NoOpJsonAction10 INSTANCE = new NoOpJsonAction10();

    @Override
    public Object invoke(Object jsonObject) {
        // An argument that is not a JSONObject throws ClassCastException here; a null passes the
        // cast and is rejected by accept.
        accept((JSONObject) jsonObject);
        return Unit.INSTANCE;
    }

    public NoOpJsonAction10() {
        super(1);
    }

    public final void accept(@NotNull JSONObject it) {
        Intrinsics.checkNotNullParameter(it, "it");
    }
}
