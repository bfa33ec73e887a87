/*
 * Binds a DataList of Contact to a ListView through an ItemBinder wrapped in a ListViewBinder. The
 * rows follow additions and removals in the list, batched changes raise one event at the end, a
 * Setter overrides one view's binding, and a row click reports that row's item. The helpers build
 * contacts with a fixed time and flatten the rows into a single string for comparison.
 */
package com.raldavel.binder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mimevio.app.AppTestCase;
import com.mimevio.app.R;
import com.mimevio.app.models.Contact;
import com.raldavel.app.App;
import com.raldavel.binder.container.ListViewBinder;
import com.raldavel.data.DataChangedEventArgs;
import com.raldavel.data.DataList;
import com.raldavel.event.IEventHandler;
import com.raldavel.event.ItemEventArgs;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BinderTest extends AppTestCase {

	@Test
	public void listFollowsItsDataListAndSettersGoFirst() {
		// View ids pair with item property names by position: tvContactName takes ContactName,
		// tvLastConnectTime takes Time, and tvNewMsgNumTip takes UnReadNum.
		ItemBinder itemBinder = new ItemBinder(R.layout.item_recently_contacts,
				new int[] { R.id.tvContactName, R.id.tvLastConnectTime, R.id.tvNewMsgNumTip },
				new String[] { "ContactName", "Time", "UnReadNum" });
		final ListViewBinder listBinder = new ListViewBinder(itemBinder);
		// The setter is consulted before default binding. Returning false leaves a view to the
		// default, and returning true stops it, so the tip shows "u1:3" instead of plain 3.
		itemBinder.addSetter(new ViewBinder.Setter() {
			@Override
			public boolean onSet(View view, String viewProp, Object item, String itemProp, Object value,
					View parentView, IContainerBinder containerBinder) {
				if (view.getId() != R.id.tvNewMsgNumTip) {
					return false;
				}
				assertSame(listBinder, containerBinder);
				((TextView) view).setText(((Contact) item).getContactId() + ":" + (Integer) value);
				return true;
			}
		});
		DataList<Contact> contacts = new DataList<Contact>(Arrays.asList(contact("u1", "alice", 3)));
		final int[] changes = new int[1];
		contacts.addDataChangedHandler(new IEventHandler<DataChangedEventArgs>() {
			@Override
			public void process(Object sender, DataChangedEventArgs args) {
				changes[0]++;
			}
		});
		final List<Object> clicked = new ArrayList<Object>();
		listBinder.getItemClickedEvent().addEventHandler(new IEventHandler<ItemEventArgs>() {
			@Override
			public void process(Object sender, ItemEventArgs args) {
				clicked.add(args.getItem());
			}
		});
		ListView listView = new ListView(App.get());
		listBinder.bind(listView, contacts);
		// Each row reads name|time|setter text: alice, the time 1000 shown as text, then the
		// contact id and unread count.
		assertEquals("alice|1000|u1:3", rows(listView));

		Contact bob = contact("u2", "bob", 0);
		contacts.addItem(bob);
		// Adding to the list updates the ListView without calling bind again.
		assertEquals("alice|1000|u1:3bob|1000|u2:0", rows(listView));
		// a batch raises one change, at its end
		contacts.beginBatchChange();
		contacts.removeAllItems();
		contacts.addItem(bob);
		// Only the earlier addItem counted; changes inside the batch are held back.
		assertEquals(1, changes[0]);
		contacts.endBatchChange();
		assertEquals(2, changes[0]);
		// After the batch ends, the view shows just bob.
		assertEquals("bob|1000|u2:0", rows(listView));
		shadowOf(listView).performItemClick(0);
		// A click on position 0 reports the item at that position in the current list.
		assertEquals(Arrays.asList(bob), clicked);
	}

	private static Contact contact(String id, String name, int unread) {
		Contact c = new Contact();
		c.setContactId(id);
		c.setContactName(name);
		// A fixed time keeps the second column predictable for exact comparison.
		c.setTime(1000);
		c.setUnReadNum(unread);
		return c;
	}

	private static String rows(ListView listView) {
		// populateItems makes Robolectric build the rows without a layout pass.
		shadowOf(listView).populateItems();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < listView.getChildCount(); i++) {
			View row = listView.getChildAt(i);
			for (int id : new int[] { R.id.tvContactName, R.id.tvLastConnectTime, R.id.tvNewMsgNumTip }) {
				// Fields are separated by '|' except after the last one, and rows are concatenated
				// with no separator.
				b.append(((TextView) row.findViewById(id)).getText()).append(id == R.id.tvNewMsgNumTip ? "" : "|");
			}
		}
		return b.toString();
	}
}
