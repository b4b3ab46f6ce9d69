package app.reader.chapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.FrameLayout;

import com.torbedor.ReadComponent.ReadModule.Catalog.fastscroll.views.FastScrollRecyclerView;
import com.torbedor.iReader.JNI.parser.ChapterItem;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The contents list: chapters grouped under their top-level chapter, folded and in either order. */
@RunWith(RobolectricTestRunner.class)
public class ChapterListAdapterTest {

	static final ChapterItem A = new ChapterItem(0, 1, "A"), A1 = new ChapterItem(1, 2, "a1"),
			A2 = new ChapterItem(2, 2, "a2"), B = new ChapterItem(3, 1, "B"), B1 = new ChapterItem(4, 2, "b1");

	static ChapterListAdapter adapter() {
		FastScrollRecyclerView list = new FastScrollRecyclerView(RuntimeEnvironment.getApplication());
		list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
		return new ChapterListAdapter(list, new ArrayList<>(Arrays.asList(A, A1, A2, B, B1)), 0, null, false);
	}

	static String ids(ChapterListAdapter adapter) {
		StringBuilder sb = new StringBuilder();
		for (CatalogChapterBean bean : adapter.getItems()) {
			sb.append(bean.id);
		}
		return sb.toString();
	}

	@Test
	public void foldsAGroupAndOpensItAgainForTheCurrentChapter() {
		ChapterListAdapter adapter = adapter();
		assertTrue(adapter.getItem(0).hasChildren);
		assertFalse(adapter.getItem(2).hasChildren);
		assertFalse(adapter.getItem(4).hasChildren);
		assertEquals(0, adapter.getParentId(2));
		assertEquals("B", adapter.getParentName(4));
		assertEquals(-2, adapter.getParentId(0));

		adapter.expandCallback.onExpand(adapter.getItem(0));
		assertEquals("034", ids(adapter));
		assertEquals(1, adapter.collapsedGroups.size());
		assertEquals(0, adapter.collapsedGroups.get(0).groupId);

		adapter.getItem(0).expanded = false;
		adapter.setCurrentChapter(A2);
		assertEquals("01234", ids(adapter));
		assertTrue(adapter.getItem(0).expanded);
	}

	@Test
	public void reversedOrderFoldsAboveTheParent() {
		ChapterListAdapter adapter = adapter();
		adapter.toggleOrder();
		assertTrue(adapter.isReversed());
		assertEquals("43210", ids(adapter));
		adapter.expandCallback.onExpand(adapter.getItem(1));
		assertEquals("3210", ids(adapter));
		adapter.expandCallback.onCollapse(adapter.getItem(0));
		assertEquals("43210", ids(adapter));
	}

	@Test
	public void reloadedChaptersFoldAndOpenInTheSavedOrder() {
		ChapterListAdapter adapter = adapter();
		adapter.expandCallback.onExpand(adapter.getItem(0));
		adapter.toggleOrder();
		ChapterItem a3 = new ChapterItem(3, 2, "a3"), b = new ChapterItem(4, 1, "B"), b1 = new ChapterItem(5, 2, "b1");
		adapter.setChapters(new ArrayList<>(Arrays.asList(A, A1, A2, a3, b, b1)), 0, null);
		// The contents panel turns a reloaded list to the reader's saved reverse order.
		adapter.toggleOrder();
		assertTrue(adapter.isReversed());
		assertEquals("543210", ids(adapter));
		adapter.expandCallback.onExpand(adapter.getItem(5));
		assertEquals("540", ids(adapter));
		adapter.expandCallback.onCollapse(adapter.getItem(2));
		assertEquals("543210", ids(adapter));
	}

	@Test
	public void rowsShowTheirDepthAndFoldButton() {
		ChapterListAdapter adapter = adapter();
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		ChapterListAdapter.ChapterViewHolder top = (ChapterListAdapter.ChapterViewHolder) adapter.onCreateViewHolder(parent, 0);
		adapter.onBindViewHolder(top, 0);
		assertEquals("A", top.titleView.getText().toString());
		assertEquals(View.VISIBLE, top.expandButton.getVisibility());
		assertEquals(180f, top.expandButton.getRotation(), 0f);

		top.expandButtonContainer.performClick();
		assertEquals(90f, top.expandButton.getRotation(), 0f);
		assertFalse(adapter.getItem(0).expanded);
		assertEquals("034", ids(adapter));

		ChapterListAdapter.ChapterViewHolder child = (ChapterListAdapter.ChapterViewHolder) adapter.onCreateViewHolder(parent, 0);
		adapter.onBindViewHolder(child, 2);
		assertEquals(View.GONE, child.expandButton.getVisibility());
	}
}
