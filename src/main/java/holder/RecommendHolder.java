package holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.ReadComponent.TtsModule.Tts.bean.HolderBean;
import com.torbedor.ReadComponent.TtsModule.Tts.bean.TTSPlayPage;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import reader.BookOpener;

/** The listening page's row of books to listen to next: a tap opens the book's listening page. */
public class RecommendHolder extends BaseHolder<LinearLayout> {

    public RecommendHolder(Context context, FragmentPresenter presenter) {
        super(new LinearLayout(context), presenter);
        view.setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public void bind(HolderBean model, int position) {
        super.bind(model, position);
        view.removeAllViews();
        if (!(model instanceof TTSPlayPage.RecommendBean)) {
            return;
        }
        for (final BookItem book : ((TTSPlayPage.RecommendBean) model).books) {
            TextView name = new TextView(view.getContext());
            name.setText(book.mName);
            name.setTextColor(0xFF222222);
            name.setPadding(0, 12, 0, 12);
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BookOpener.openTtsChapter(book.mFile, book.mBookID, 1, false);
                }
            });
            view.addView(name);
        }
    }
}
