package com.mimevio.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.raldavel.app.App;
import com.raldavel.binder.IContainerBinder;
import com.raldavel.binder.ItemBinder;
import com.raldavel.binder.ViewBinder;
import com.raldavel.binder.container.ListViewBinder;
import com.raldavel.data.DataList;
import com.raldavel.data.Settings;
import com.raldavel.event.IEventHandler;
import com.raldavel.event.ItemEventArgs;
import com.raldavel.holder.TextHolder;
import com.raldavel.holder.ViewHolder;
import com.raldavel.holo.dialog.HoloDialogFragment;
import com.raldavel.message.IMessageHandler;
import com.raldavel.message.Message;
import com.raldavel.service.IMessageService;
import com.umeng.analytics.MobclickAgent;
import com.mimevio.app.R;
import com.mimevio.app.ReqCodes;
import com.mimevio.app.models.Contact;
import com.mimevio.app.models.PushItem;
import com.mimevio.app.services.actor.Actor;
import com.mimevio.app.services.actor.ActorMessage;
import com.mimevio.app.services.actor.IActorService;
import com.mimevio.app.services.talk.IContactsService;
import com.mimevio.app.utils.ActivityHelper;
import com.mimevio.app.utils.DensityHelper;
import com.mimevio.app.utils.GlobalHelper;

import java.util.Date;
import java.util.List;

import javax.inject.Inject;

public class ContactsActivity extends BaseActivity {
	ListView lvContacts;
	ListViewBinder lvContactsBinder;
	ItemBinder contactItemBinder;

	TextView tvNoneContactTip;
	/**
	 * Shared by the list binder and the contacts_changed handler. The handler clears and refills
	 * this list rather than replacing it, so the binding made in onAttach keeps pointing at the
	 * same object.
	 */
	DataList<Contact> dataSource;

	@Inject
	IMessageService messageService;
	@Inject
	IContactsService contactsService;
	@Inject
	IActorService actorService;
	@Inject
	Settings settings;

	/**
	 * Named after this class's simple name, and suspended between onPause and onResume.
	 */
	Actor<ActorMessage> contactActor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		App.get().inject(this);
		onCreate();
		onAttach();
	}

	private void onCreate() {
		// Ids and property names pair up by position: civContactIcon takes ContactUrl,
		// tvContactName takes ContactName, and so on through tvNewMsgNumTip and UnReadNum.
		contactItemBinder = new ItemBinder(R.layout.item_recently_contacts,
				new int[] { R.id.civContactIcon, R.id.tvContactName, R.id.tvLastestMessage, R.id.tvLastConnectTime, R.id.tvNewMsgNumTip },
				new String[] { "ContactUrl", "ContactName", "Content", "Time", "UnReadNum" });

		contactItemBinder.addSetter(new ViewBinder.Setter() {

			@Override
			public boolean onSet(View view, String viewProp, Object item, String itemProp, Object value,
					View parentView, IContainerBinder containerBinder) {
				// Only the time and unread-count views are handled here; returning false for any
				// other view leaves it to the binder's own setting.
				boolean handled = false;

				if (view.getId() == R.id.tvLastConnectTime) {
					// The value is taken as epoch milliseconds and shown relative to now; the
					// unboxing needs a non-null Long.
					long nLastConnectTime = (Long) value;
					((TextView) view).setText(GlobalHelper.getFriendlyTimeDiff(new Date(nLastConnectTime),
							(new Date()).getTime()));
					handled = true;
				}
				else if (view.getId() == R.id.tvNewMsgNumTip) {
					TextView tvUnReadNum = (TextView) view;
					Integer nUnReadNum = (Integer) value;
					if (nUnReadNum != null && nUnReadNum > 0) {
						tvUnReadNum.setVisibility(View.VISIBLE);
						// The badge grows with the digit count. For example, 7 gives 16dp, 42
						// gives 21dp, and 150 gives 25dp with the text 99+.
						if (nUnReadNum < 10) {
							tvUnReadNum.setHeight(DensityHelper.dip2px(App.get(), 16));
							tvUnReadNum.setWidth(DensityHelper.dip2px(App.get(), 16));
						}
						else if (nUnReadNum >= 10 && nUnReadNum < 100) {
							tvUnReadNum.setHeight(DensityHelper.dip2px(App.get(), 21));
							tvUnReadNum.setWidth(DensityHelper.dip2px(App.get(), 21));
						}
						else if (nUnReadNum > 99) {
							tvUnReadNum.setHeight(DensityHelper.dip2px(App.get(), 25));
							tvUnReadNum.setWidth(DensityHelper.dip2px(App.get(), 25));
						}

						if (nUnReadNum > 99) {
							tvUnReadNum.setText("99+");
						}
						else {
							tvUnReadNum.setText(String.valueOf(nUnReadNum));
						}
					}
					else {
						// A null or zero count hides the badge.
						tvUnReadNum.setVisibility(View.GONE);
					}
					handled = true;
				}
				return handled;
			}
		});

		lvContactsBinder = new ListViewBinder(contactItemBinder);
		lvContactsBinder.getItemClickedEvent().addEventHandler(new IEventHandler<ItemEventArgs>() {
			@Override
			public void process(Object s, ItemEventArgs e) {
				final Contact contact = (Contact) e.getItem();
				//将所有未读消息设置为已读
				contactsService.clearContactUnReadNum(contact);
				Bundle bundle = new Bundle();
				// The contact's id, name and icon url are passed to the conversation screen under
				// these keys.
				bundle.putString("extra://contact_id", contact.getContactId());
				bundle.putString("extra://contact_name", contact.getContactName());
				bundle.putString("extra://contact_url", contact.getContactUrl());
				ActivityHelper.startActivity(ContactsActivity.this, ConversationActivity.class, bundle);

				MobclickAgent.onEvent(ContactsActivity.this, "MessageBubbleClickedNumber");
			}

		});

		lvContactsBinder.getItemLongClickedEvent().addEventHandler(new IEventHandler<ItemEventArgs>() {
			@Override
			public void process(Object s, ItemEventArgs e) {
				final Contact contact = (Contact) e.getItem();
				// The dialog offers a single item. Its data is the contact, so the item callback
				// reads the contact back from data.
				HoloDialogFragment.createBuilder(ContactsActivity.this)
						.setTitle(TextHolder.get(contact.getContactName()))
						.setData(contact)
						.setItems(new String[] { TextHolder.get(R.string.contacts_hide_conversation).getText() },
								new HoloDialogFragment.OnItemClickListener() {

									@Override
									public void onItemClickListener(String text, int index, Object data) {
										if (index == 0) {
											Contact contact = (Contact) data;
											contactsService.removeContact(contact, new IContactsService.OnContactRemoved() {
												@Override
												public void onRemoved(Contact contact, int errCode) {
													// Error code 1 shows a network-error toast with the
													// contact's name. Any other code counts as removed
													// and reloads the list through the contacts_changed
													// message.
													if (errCode == 1) {
														GlobalHelper.popupToast(String.format(TextHolder.get(R.string.contacts_network_error).getText(), contact.getContactName()));
													}
													else {
														messageService.send(null, "msg://contacts_changed");
													}
												}
											});
										}
									}
								})
						.show();
			}
		});

		// Clearing first leaves exactly one handler on this channel, the one bound to this
		// instance's views.
		messageService.removeAllHandlers("msg://contacts_changed");
		messageService.addHandler("msg://contacts_changed", new IMessageHandler() {
			@Override
			public void process(Object sender, Message msg) {
				dataSource.beginBatchChange();
				dataSource.removeAllItems();
				// The list is rebuilt in full from contactsService on every message rather than
				// patched, so a removed contact drops out.
				List<Contact> lstContact = contactsService.getAllContacts();
				for (Contact cntct : lstContact) {
					dataSource.addItem(cntct);
				}

				//显示或隐藏“最近联系人”列表及提示
				if (dataSource.getItemCount() > 0) {
					lvContacts.setVisibility(View.VISIBLE);
					tvNoneContactTip.setVisibility(View.GONE);
				}
				else {
					lvContacts.setVisibility(View.GONE);
					tvNoneContactTip.setVisibility(View.VISIBLE);
				}

				dataSource.endBatchChange();
			}
		});

		contactActor = actorService.createActor(getClass().getSimpleName());
		contactActor.setFilter(new Actor.IFilter() {
			@Override
			public boolean isMatch(String actionName) {
				// Any other action name is not delivered to this actor.
				return actionName.equals("command://new_conversation");
			}
		});

		contactActor.setRecvHandler(new Actor.RecvHandler<ActorMessage>() {
			@Override
			public boolean onRecv(ActorMessage msg) {
				// The data is cast to PushItem. After the contacts are updated from it, the reload
				// goes through the same message as every other change, and the message is marked
				// consumed.
				PushItem pushItem = (PushItem) msg.getData();
				contactsService.updateContactsByPushItem(pushItem);
				messageService.send(null, "msg://contacts_changed");
				msg.setConsumed(true);
				return false;
			}
		});
	}

	private void onAttach() {
		ImageButton btnLeft = (ImageButton) ViewHolder.get(this, R.id.titlebar_left_button).getView();
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView tvTitle = (TextView) ViewHolder.get(this, R.id.titlebar_title_text).getView();
		tvTitle.setText(R.string.contacts_recent_contact);

		lvContacts = (ListView) ViewHolder.get(this, R.id.lvContacts).getView();
		tvNoneContactTip = (TextView) ViewHolder.get(this, R.id.tvNoneContactTip).getView();
		// The list starts from the contacts contactsService already holds, and refreshAllContacts
		// is then asked for fresh ones.
		dataSource = new DataList<Contact>(contactsService.getAllContacts());
		contactsService.refreshAllContacts();

		lvContactsBinder.bind(lvContacts, dataSource);

		// An empty start shows the tip instead of the list; the contacts_changed handler repeats
		// this check on every reload.
		if (dataSource.getItemCount() == 0) {
			lvContacts.setVisibility(View.GONE);
			tvNoneContactTip.setVisibility(View.VISIBLE);
		}

		// 如果用户没看过“最近联系人”引导页直接跳到这边
		if (!settings.getBooleanProperty("IS_RECENTLY_CONTACTS_GUIDED", false)) {
			// The guide stores IS_RECENTLY_CONTACTS_GUIDED only when it is tapped, so it is
			// launched on each visit until that happens.
			ActivityHelper.startActivityForResult(this, ContactsGuideActivity.class, ReqCodes.REQ_CODE_SHOW_OPERATOR_GUIDE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resuming lets push actions through again. The message reloads the list, which picks up
		// changes made while another screen, such as a conversation, was on top.
		contactActor.setSuspended(false);
		messageService.send(null, "msg://contacts_changed");
	}

	@Override
	protected void onPause() {
		super.onPause();
		contactActor.setSuspended(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The actor was created in onCreate and is detached here for good.
		contactActor.detach();
	}
}
