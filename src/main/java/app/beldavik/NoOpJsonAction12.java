package app.beldavik;

import cp.j1_2;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import sp.l_2;

import tp.k0_2;
import tp.m0_2;

/* Callback that ignores the JSON object it receives. */
public final class NoOpJsonAction12 extends m0_2 implements l_2 {
    /**
     * One shared instance is enough because the class keeps no state and ignores every input it
     * gets.
     */
    public static final NoOpJsonAction12 INSTANCE = new NoOpJsonAction12();

    @Override
    public Object invoke(Object jsonObject) {
        // The cast throws ClassCastException for a non-JSONObject argument. The object itself is
        // never read or changed.
        accept((JSONObject) jsonObject);
        return j1_2.a;
    }

    public NoOpJsonAction12() {
        super(1);
    }

    public final void accept(@NotNull JSONObject it) {
        k0_2.p(it, "it");
    }
}
