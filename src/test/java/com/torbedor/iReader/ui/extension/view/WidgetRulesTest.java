package com.torbedor.iReader.ui.extension.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.ui.extension.view.dialog.AlertDialogTextBox;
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
}
