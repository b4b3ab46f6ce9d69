package app.beldavik;

import cp.j1_2;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import sp.l_2;

import tp.m0_2;
import tp.k0_2;

/**
 * Adds no fields. reportCatalogClick$default substitutes it for the String-id overload when extend
 * is omitted.
 */
public final class NoOpExtendB extends m0_2 implements l_2 {
    public static final NoOpExtendB INSTANCE = new NoOpExtendB();

    public NoOpExtendB() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        consume((JSONObject) obj);
        return j1_2.a;
    }

    public final void consume(@NotNull JSONObject it) {
        k0_2.p(it, "it");
    }
}
