package holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torbedor.ReadComponent.TtsModule.Tts.bean.HolderBean;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import java.util.List;

/**
 * A row of the player's list: its view, the presenter it reports to, and the model it shows.
 */
public class BaseHolder<V extends View> extends RecyclerView.ViewHolder {
    public final V view;
    public final FragmentPresenter presenter;
    public HolderBean model;
    public int position = -1;

    public BaseHolder(V view) {
        this(view, null);
    }

    public BaseHolder(V view, FragmentPresenter presenter) {
        super(view);
        this.view = view;
        this.presenter = presenter;
    }

    public void bind(HolderBean model, int position) {
        this.model = model;
        this.position = position;
    }

    /** Updates only what the payloads name; the base row keeps its model. */
    public void bindPartial(HolderBean model, int position, List<Object> payloads) {
        this.model = model;
        this.position = position;
    }

    /** The row leaves the screen: it lets go of its model. */
    public void recycle() {
        model = null;
        position = -1;
    }
}
