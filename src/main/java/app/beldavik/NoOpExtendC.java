package app.beldavik;

import cp.j1_2;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import sp.l_2;

import tp.m0_2;
import tp.k0_2;

/**
 * Adds no fields. The three-argument int-id reportReadContentClick always passes it as extend.
 */
public final class NoOpExtendC extends m0_2 implements l_2 {
    public static final NoOpExtendC INSTANCE = new NoOpExtendC();

    public NoOpExtendC() {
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
