package fee;

import java.io.Serializable;

/** An order paid through HuaFuBao: what it pays for and whether it is a whole order; released once read. */
public class FeeHuaFuBaoInfo implements Serializable {
    public int purpose;
    public boolean fullOrder;

    public boolean isFullOrder() {
        return fullOrder;
    }

    public void release() {
        purpose = 0;
        fullOrder = false;
    }
}
