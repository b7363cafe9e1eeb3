/*
 * Checks ChoiceAdapter over three strings. Checks are ignored until choice is enabled, they follow
 * item equality rather than identity, single-choice mode keeps only one check, and each row built
 * by getView forwards clicks and long presses to the adapter's listeners.
 */
package android.studio.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** ChoiceAdapter's choice rules and its row listeners. */
@RunWith(RobolectricTestRunner.class)
public class ChoiceAdapterTest {

	private ChoiceAdapter<String> adapter;
	private FrameLayout parent;

	@Before
	public void setUp() {
		parent = new FrameLayout(RuntimeEnvironment.getApplication());
		// The empty braces make an anonymous subclass, built over a mutable copy of "a", "b" and
		// "c".
		adapter = new ChoiceAdapter<String>(RuntimeEnvironment.getApplication(),
				new ArrayList<String>(Arrays.asList("a", "b", "c"))) {
		};
	}

	@Test
	public void checksFollowItemEqualityOnlyWhileChoiceIsEnabled() {
		// Choice is off by default, so this check is dropped.
		adapter.setItemChecked(0, true);
		assertEquals(0, adapter.getCheckedItemCount());

		adapter.setCheckedEnabled(true);
		// A new String "b" is a different object that is equal to item 1. Checking it and then
		// checking index 1 still counts one item, so checks are matched by equality and are not
		// duplicated.
		adapter.setItemChecked(new String("b"), true);
		adapter.setItemChecked(1, true);
		assertTrue(adapter.isItemChecked(1));
		assertEquals(1, adapter.getCheckedItemCount());
		adapter.toggleItemChecked(2);
		// Checked items come back in list order, and getItemCheckedFirst is the earliest of them.
		assertEquals(Arrays.asList("b", "c"), adapter.getItemCheckedAll());
		assertEquals("b", adapter.getItemCheckedFirst());
		adapter.toggleItemChecked(1);
		assertFalse(adapter.isItemChecked("b"));

		adapter.setItemCheckedAll(true);
		assertEquals(3, adapter.getCheckedItemCount());
		adapter.setItemCheckedAll(false);
		assertNull(adapter.getItemCheckedFirst());

		adapter.setItemCheckedAll(true);
		// Turning choice off also clears every check that was already made.
		adapter.setCheckedEnabled(false);
		assertEquals(0, adapter.getCheckedItemCount());
	}

	@Test
	public void singleChoiceKeepsOnlyTheLastCheckedItem() {
		adapter.setCheckedEnabled(true);
		adapter.setChoiceMode(ChoiceAdapter.CHOICE_MODE_SINGLE);
		adapter.setItemChecked(0, true);
		// In single mode, checking index 2 drops the check on index 0, leaving only "c".
		adapter.setItemChecked(2, true);
		assertEquals(Arrays.asList("c"), adapter.getItemCheckedAll());
	}

	@Test
	public void rowsShowTheItemAndPassClicksWithANullAdapterView() {
		final List<Object> calls = new ArrayList<Object>();
		adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View view, int position, long id) {
				calls.add(av);
				calls.add(position);
			}
		});
		// With no convertView, the row is a new TextView that shows the item at that position.
		View row = adapter.getView(1, null, parent);
		assertEquals("b", ((TextView) row).getText().toString());
		row.performClick();
		// The listener gets null for the AdapterView argument, because a row has no AdapterView to
		// pass; it still gets the row's position.
		assertEquals(Arrays.asList(null, 1), calls);
	}

	@Test
	public void longPressChecksTheRowBeforeItsListener() {
		View row = adapter.getView(2, null, parent);
		parent.addView(row);
		// With choice off and no listener, the long press is not consumed and checks nothing.
		assertFalse(row.performLongClick());
		assertEquals(0, adapter.getCheckedItemCount());

		adapter.setCheckedEnabled(true);
		final boolean[] checkedFirst = new boolean[1];
		adapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> av, View view, int position, long id) {
				// The listener records whether the row was already checked when it was called,
				// which shows the adapter checks the row before calling it.
				checkedFirst[0] = adapter.isItemChecked(position);
				return true;
			}
		});
		// Passing the old row as convertView rebinds it, so the listener set after the row was
		// first built takes effect.
		row = adapter.getView(2, row, parent);
		assertTrue(row.performLongClick());
		assertTrue(checkedFirst[0]);
		assertEquals("c", adapter.getItemCheckedFirst());
	}
}
