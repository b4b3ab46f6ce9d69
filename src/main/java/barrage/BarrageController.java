package barrage;

/**
 * Whether the reader's danmu (comments flying over the page) are on.
 */
public class BarrageController {
    public boolean open;

    public void setOpen(boolean open) {
        this.open = open;
    }
}
