package com.torbedor.iReader.ui.extension.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.ui.extension.view.dialog.AlertDialogTextBox;
import com.torbedor.iReader.ui.extension.view.dialog.DialogButtonBase;
import com.torbedor.iReader.ui.extension.view.dialog.DialogEdit;
import com.torbedor.iReader.ui.extension.view.dialog.DialogList;
import com.vellelor.iReaderFree.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The widget library's rules: a dialog's button row closes the dialog, then forwards the press; a list's default choice. */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

	@Test
	public void alertDialogClosesThenForwardsThePress() {
		Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
		AlertDialogTextBox dialog = new AlertDialogTextBox(shelf);
		final List<Object> got = new ArrayList<>();
		dialog.setCompoundChangeListener((v, text, index, value) -> got.add(value));
		dialog.show("tip");
		dialog.setCompoundButton(R.array.btn_ok, new Object[]{7});
		TextView tip = dialog.findViewById(R.id.alert_simple_confirm_tip);
		assertEquals("tip", tip.getText().toString());
		GroupButtonUnSelected row = dialog.findViewById(R.id.alert_group_btn_id);
		((LinearLayout) row.getChildAt(0)).getChildAt(0).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(7, got.get(0));
	}

	@Test
	public void theListWithIconsTakesItsDefaultChoice() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GroupButtonCompound_V list = new GroupButtonCompound_V(activity);
		list.show(R.array.alert_btn_login, new Object[]{"login", "cancel"}, null, true);
		list.setDefaultByValue("cancel");
		assertEquals(1, list.getIndexValue());
	}

	@Test
	public void listDialogSwapsItsEmptyTextAndItsList() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DialogList dialog = new DialogList(activity, null, R.array.btn_ok, new Object[]{0}, 0);
		dialog.show();
		dialog.showListNull(R.string.rename);
		TextView empty = dialog.findViewById(R.id.list_null_show_content_id);
		assertEquals(activity.getString(R.string.rename), empty.getText().toString());
		assertEquals(View.GONE, dialog.getListView().getVisibility());
		dialog.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a"}));
		assertEquals(View.VISIBLE, dialog.getListView().getVisibility());
		assertFalse(empty.isShown());
	}

	@Test
	public void editDialogShowsItsTitle() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DialogEdit dialog = new DialogEdit(activity, DialogButtonBase.getLayout(activity, DialogButtonBase.ALERT_EDIT));
		dialog.show("Rename", "abc");
		TextView title = dialog.findViewById(R.id.alert_show_title_id);
		assertEquals("Rename", title.getText().toString());
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals("abc", dialog.getEditText());
	}
}
