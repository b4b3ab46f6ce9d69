package app.priceremind;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.PriceRemindBook;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.vellelor.iReaderFree.R;

import java.util.List;

import app.bookshelf.PriceRemindAdapter;
import app.bookshelf.sync.PurchaseManager;

/**
 * The price-remind page: its list (the page's RecyclerView) shows PurchaseManager's books and
 * follows each refresh.
 */
public class PriceRemindPresenter extends FragmentPresenter<BaseFragment> implements PurchaseManager.Listener {

    public PriceRemindAdapter adapter;

    public PriceRemindPresenter(BaseFragment view) {
        super(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new PriceRemindAdapter(view.getContext(), this);
        adapter.setBooks(PurchaseManager.getInstance().getPriceRemindBooks());
        if (view instanceof RecyclerView) {
            ((RecyclerView) view).setAdapter(adapter);
        }
        PurchaseManager.getInstance().addListener(this);
        PurchaseManager.getInstance().refresh();
    }

    @Override
    public void onPriceRemindUpdate(final List<PriceRemindBook> books, String err) {
        APP.getCurrHandler().post(new Runnable() {
            @Override
            public void run() {
                adapter.setBooks(books);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onError() {
        APP.showToast(APP.getString(R.string.online_internet_error));
    }
}
