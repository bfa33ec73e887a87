/*
 * Shows a chat with one contact, built from conversations kept in a local store by the
 * conversation service and fetched from the server, with time labels, order cards and tip rows
 * between messages. Conversations are held newest-first in nativeDataSource; each change event on
 * it rebuilds displayDataSource oldest-first, and ChatAdapter draws that list through the item
 * binders. The private onCreate registers service listeners that feed history pages, new messages
 * and send results back into nativeDataSource, while scrolling to the top pages in older rows from
 * the store or the server. An actor reacts to pushed new-conversation commands. A new intent
 * reruns getIntentData and onAttach, which set up the title bar, send button, actor, list and data
 * again for the new contact.
 */
package com.mimevio.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raldavel.app.App;
import com.raldavel.binder.IContainerBinder;
import com.raldavel.binder.ItemBinder;
import com.raldavel.binder.ViewBinder;
import com.raldavel.data.DataChangedEventArgs;
import com.raldavel.data.DataList;
import com.raldavel.event.IEventHandler;
import com.raldavel.holder.TextHolder;
import com.raldavel.holder.ViewHolder;
import com.raldavel.holo.dialog.HoloDialogFragment;
import com.raldavel.service.IAsyncTaskService;
import com.raldavel.service.IImageService;
import com.raldavel.service.IMessageService;
import com.raldavel.service.IUITaskService;
import com.raldavel.util.Convert;
import com.raldavel.util.GsonHelper;
import com.mimevio.app.R;
import com.mimevio.app.models.Conversation;
import com.mimevio.app.models.Conversation.AttachItem;
import com.mimevio.app.models.Order;
import com.mimevio.app.models.PushItem;
import com.mimevio.app.services.IConfigService;
import com.mimevio.app.services.IUserInfoService;
import com.mimevio.app.services.actor.Actor;
import com.mimevio.app.services.actor.ActorMessage;
import com.mimevio.app.services.actor.IActorService;
import com.mimevio.app.services.talk.IContactsService;
import com.mimevio.app.services.talk.IConversationService;
import com.mimevio.app.utils.DateHelper;
import com.mimevio.app.utils.DensityHelper;
import com.mimevio.app.utils.GlobalHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

public class ConversationActivity extends BaseActivity {

	/**
	 * Intent extra keys: id, name and logo url describe the contact, and getIntentData reads all
	 * of them through getExtras(), so the starting intent must carry extras; the serial-order
	 * extra is optional and, when present, its string becomes the content of an order attachment
	 * sent with the next message.
	 */
	public final static String EXTRA_CONTACT_ID = "extra://contact_id";
	public final static String EXTRA_CONTACT_NAME = "extra://contact_name";
	public final static String EXTRA_CONTACT_URL = "extra://contact_url";
	public final static String EXTRA_CONTACT_SERIAL_ORDER = "extra://contact_serial_order";

	String contactId;
	String contactName;
	String contactUrl;

	/**
	 * True while the header spinner is shown; the scroll listener starts no new page load while it
	 * is set, and hideHeaderView clears it.
	 */
	boolean loading;
	boolean newConversationLoaded;
	/**
	 * allItemsJoined turns true once the server returns a page shorter than ACQUIRE_COUNT;
	 * allDatabaseItemsJoined is true while every stored conversation is already in
	 * nativeDataSource. Paging stops only when both are true.
	 */
	boolean allItemsJoined, allDatabaseItemsJoined;
	/**
	 * Number of conversations read from the local store per page.
	 */
	final int PAGE_COUNT = 15;
	/**
	 * Ten minutes in milliseconds: a time label goes before a message only when it is at least
	 * this long after the message that received the previous label, so messages at minutes 0, 5
	 * and 12 give labels before the first and the third only.
	 */
	final int DISPLAY_TIME_INTERVAL = 10 * 60 * 1000;

	// data source for native
	DataList<Conversation> nativeDataSource;
	// data source for display
	// include conversation,time,order
	DataList<Object> displayDataSource;

	@Inject
	IAsyncTaskService asyncTask;
	@Inject
	IUITaskService uiTask;
	@Inject
	IConversationService cnvrstnService;
	@Inject
	IContactsService contactService;
	@Inject
	IUserInfoService userInfoService;
	@Inject
	IMessageService messageService;
	@Inject
	IActorService actorService;
	@Inject
	IConfigService configService;
	@Inject
	IImageService imageService;

	/**
	 * Receives pushed commands from the actor service; created in setupActor and detached in
	 * onDestroy.
	 */
	Actor<ActorMessage> cnvrstnActor;

	View headerView;
	ListView lvChatList;
	ChatAdapter adapter;
	/**
	 * Each binder pairs a row layout with view ids and model property names matched by array
	 * position; added setters take over views that need more than plain text or image binding.
	 */
	ItemBinder toMeBinder, toContactBinder, tipBinder;
	ItemBinder orderPreviewBinder, orderDetailBinder;

	/**
	 * View type codes returned by getItemViewType; each must stay below CHAT_TYPE_MAX, the count
	 * given to the ListView.
	 */
	private final int CHAT_TYPE_TO_ME = 0;
	private final int CHAT_TYPE_TO_CONTACT = 1;
	private final int CHAT_TYPE_ORDER = 2;
	private final int CHAT_TYPE_TIP = 3;
	private final int CHAT_TYPE_TIME = 4;

	private final int CHAT_TYPE_MAX = 5;

	/**
	 * Pending item shown as the last display row: either an order to attach to the next sent
	 * message, or a tip shown in an empty chat. Sending a message clears it.
	 */
	Conversation.AttachItem currAttachItem;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reloads the contact from the new intent, then rebuilds the screen for it.
		getIntentData(intent);
		onAttach();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversation);
		// Injection must come first, because getIntentData calls the injected conversation
		// service.
		App.get().inject(this);

		getIntentData(getIntent());
		// The service listeners are registered before onAttach, which starts the fetches whose
		// results come back through them.
		onCreate();
		onAttach();
	}

	private void getIntentData(final Intent dataIntent) {
		// A pending order belongs to the chat it was opened for; another contact's chat drops it.
		if (!TextUtils.equals(contactId, dataIntent.getExtras().getString(EXTRA_CONTACT_ID)))
			currAttachItem = null;
		contactId = dataIntent.getExtras().getString(EXTRA_CONTACT_ID);
		contactName = dataIntent.getExtras().getString(EXTRA_CONTACT_NAME);
		contactUrl = dataIntent.getExtras().getString(EXTRA_CONTACT_URL);

		String serialOrder = dataIntent.getExtras().getString(
				EXTRA_CONTACT_SERIAL_ORDER);
		if (serialOrder != null) {
			currAttachItem = new AttachItem();
			currAttachItem.setType(Conversation.TYPE_ORDER); // type 1: order 2: text
			currAttachItem.setContent(serialOrder);
		}
		// Registers this contact as the current session with the conversation service before
		// onAttach starts any fetch.
		cnvrstnService.setCurrSession(contactId, contactName, contactUrl);
	}

	private void onCreate() {
		// Paging flags start cleared for a fresh screen.
		allDatabaseItemsJoined = false;
		allItemsJoined = false;
		toMeBinder = new ItemBinder(R.layout.item_chat_to_me,
				new int[] { R.id.ivIcon, R.id.tvContent },
				new String[] { "SenderUrl", "Content" });

		toContactBinder = new ItemBinder(R.layout.item_chat_to_contact,
				new int[] { R.id.ivIcon, R.id.tvContent, R.id.rlChatStatus },
				new String[] { "SenderUrl", "Content", "State" });

		// A setter returns true when it filled the view itself and false to leave the default
		// binding. The icon always shows the signed-in user's logo rather than the row's own
		// SenderUrl.
		toContactBinder.addSetter(new ViewBinder.Setter() {
			@Override
			public boolean onSet(View view, String viewProp, Object obj,
					String expr, Object val, View container,
					IContainerBinder binder) {
				if (view.getId() == R.id.ivIcon) {
					ImageView ivIcon = (ImageView) view;
					imageService.bind(userInfoService.getUserLogo(), ivIcon);
					return true;
				} else if (view.getId() == R.id.rlChatStatus) {
					int state = (Integer) val;
					ImageView ivChatStatusFailTip = (ImageView) ViewHolder
							.get(view, R.id.ivChatStatusFailTip).getView();
					ProgressBar pbChatStatusSendingTip = (ProgressBar) ViewHolder
							.get(view, R.id.pbChatStatusSendingTip).getView();

					// Sending shows the spinner, a failed send shows the fail icon, and any other
					// state hides the whole status area.
					if (state == Conversation.STATE_SENDING) {
						view.setVisibility(View.VISIBLE);
						ivChatStatusFailTip.setVisibility(View.INVISIBLE);
						pbChatStatusSendingTip.setVisibility(View.VISIBLE);
					} else if (state == Conversation.STATE_FAIL) {
						view.setVisibility(View.VISIBLE);
						ivChatStatusFailTip.setVisibility(View.VISIBLE);
						pbChatStatusSendingTip.setVisibility(View.INVISIBLE);
					} else {
						view.setVisibility(View.INVISIBLE);
					}
					return true;
				}
				return false;
			}
		});

		tipBinder = new ItemBinder(R.layout.item_chat_tip,
				new int[] { R.id.tvChatTip }, new String[] { "Content" });

		orderPreviewBinder = new ItemBinder(R.layout.item_chat_order_preview,
				new int[] { R.id.ivOrderPreview, R.id.tvOrderDesc,
						R.id.tvOrderId, R.id.tvOrderTime }, new String[] {
						"ProductPic", "ProductDes", "OrderId", "AddTime" });
		orderPreviewBinder.addSetter(new ViewBinder.Setter() {

			@Override
			public boolean onSet(View view, String viewProp, Object obj,
					String expr, Object val, View container,
					IContainerBinder binder) {

				// The order id is shown after a localized label prefix.
				if (view.getId() == R.id.tvOrderId) {
					TextView tvOrderId = (TextView) view;
					String orderId = (String) val;
					tvOrderId.setText(tvOrderId.getResources().getString(
							R.string.conversation_order_id)
							+ orderId);
					return true;
				} else if (view.getId() == R.id.tvOrderTime) {
					TextView tvOrderTime = (TextView) view;
					// AddTime arrives as "yyyy-MM-dd HH:mm:ss" text and is shown as month, day and
					// time in parentheses.
					Date orderTime = DateHelper
							.formatString((String) val, "yyyy-MM-dd HH:mm:ss");
					String displayTime = DateHelper.format(orderTime,
							"(MM-dd HH:mm)");
					tvOrderTime.setText(displayTime);
					return true;
				}
				return false;
			}
		});

		orderDetailBinder = new ItemBinder(R.layout.item_chat_order_detail,
				new int[] { R.id.ivProductPic, R.id.tvProductDesc,
						R.id.tvOrderNumber, R.id.tvOrderTime,
						R.id.tvCustomerLeaveMsg, R.id.tvProductEarnest,
						R.id.tvProductPrice, R.id.tvProductStock,
						R.id.llOperatorContainer }, new String[] {
						"SmallProductPicUrl", "ProductDes", "OrderId",
						"AddTime", "LeaveWordPackaged", "Earnest", "Price",
						"ProductsNum", "TradingStatus" });
		orderDetailBinder.addSetter(new ViewBinder.Setter() {
			@Override
			public boolean onSet(View view, String viewProp, Object obj,
					String expr, Object val, View container,
					IContainerBinder binder) {

				// The tariff and shipping tip is drawn in red through HTML, ahead of the plain
				// product description.
				if (view.getId() == R.id.tvProductDesc) {
					TextView tvProudctDesc = (TextView) view;
					Order order = (Order) obj;
					tvProudctDesc.setText(Html
							.fromHtml("<font color=\"#cc3333\">"
									+ order.getTariffAndShippingTip()
									+ "</font> " + order.getProductDes()));
					return true;
				} else if (view.getId() == R.id.llOperatorContainer) {
					View vParent = view;
					// TradingStatus is turned into an int and shown as text from
					// getOrderStatusDescription.
					int status = Convert.toInteger(val);
					String statusDesc = getOrderStatusDescription(status);
					TextView tvOrderStateTip = (TextView) ViewHolder.get(
							vParent, R.id.tvOrderStateTip).getView();
					tvOrderStateTip.setText(statusDesc);
					return true;
				}
				return false;
			}
		});

		cnvrstnService
				.setOnHistoryAcquiredListener(new IConversationService.OnHistoryAcquiredListener() {
					@Override
					public void onHistoryAcquired(final long fromTime,
							int itemCount, int error) {
						if (error == IConversationService.ACQUIRE_ERROR) {
							// Hiding the header also clears loading, so a later scroll to the top
							// can retry.
							hideHeaderView();
							GlobalHelper
									.popupToast(TextHolder
											.get(R.string.conversation_network_error)
											.getText());
						} else {
							// A page shorter than the service's page size means the server has no
							// older messages left.
							if (itemCount < IConversationService.ACQUIRE_COUNT) {
								allItemsJoined = true;
							}

							// A fromTime of 0 marks the first history fetch for an empty chat, so
							// the first store page is read directly on this thread; other pages
							// read rows older than fromTime in the background.
							if (fromTime == 0) {
								List<Conversation> cnvrsts = cnvrstnService
										.getNativeConversations(0, PAGE_COUNT);
								nativeDataSource.beginBatchChange();
								for (Conversation cnvrst : cnvrsts) {
									nativeDataSource.addItem(cnvrst);
								}
								nativeDataSource.endBatchChange();

								hideHeaderView();

								isAllDatabaseItemsJoined();

								// The greeting tip appears only when the store is fully loaded and
								// still empty and no order is pending; firing the change event
								// reruns the rebuild so the tip becomes the last row.
								if (allDatabaseItemsJoined && cnvrsts.isEmpty()
										&& currAttachItem == null) {
									currAttachItem = new Conversation.AttachItem();
									currAttachItem
											.setType(Conversation.TYPE_TIP);
									currAttachItem
											.setContent(TextHolder
													.get(R.string.conversation_begin_talk_tip,
															contactName)
													.getText());
									nativeDataSource.fireDataChangedEvent();
								}

								// Scrolls to the last display row, the newest message.
								lvChatList
										.setSelection(displayDataSource.getItemCount() - 1);
							} else {
								// The store read runs through the async task service, and the list
								// changes are posted back through the UI task service, since
								// Android views must be touched on the UI thread.
								asyncTask.run(new Runnable() {

									@Override
									public void run() {
										final List<Conversation> addConversations = cnvrstnService
												.getNativeConversationsBefore(
														fromTime, PAGE_COUNT);
										Runnable task = new Runnable() {

											@Override
											public void run() {
												int oriDisplayDataCount = displayDataSource
														.getItemCount();
												nativeDataSource
														.beginBatchChange();
												for (Conversation cnvrst : addConversations) {
													nativeDataSource
															.addItem(cnvrst);
												}
												nativeDataSource
														.endBatchChange();
												isAllDatabaseItemsJoined();
												hideHeaderView();
												int currDisplayDataCount = displayDataSource
														.getItemCount();
												// Selects by the number of rows added, so the view
												// stays near where the user was: 20 display rows
												// before and 35 after gives selection 15, the
												// boundary between the newly loaded older rows and
												// those already shown.
												lvChatList
														.setSelection(currDisplayDataCount
																- oriDisplayDataCount);
											}
										};
										uiTask.run(task);

									}
								});
							}
						}
					}
				});

		cnvrstnService
				.setOnNewAcquiredListener(new IConversationService.OnNewAcquiredListener() {
					@Override
					public void onNewAcquired(long eldestItemTime, int error) {
						// On failure only a toast is shown; the header and paging flags stay as
						// they were.
						if (error == IConversationService.ACQUIRE_ERROR) {
							GlobalHelper
									.popupToast(TextHolder
											.get(R.string.conversation_network_error)
											.getText());
						} else {
							newConversationLoaded = true;
							// New messages in the open chat count as read, so the contact's unread
							// count is cleared.
							contactService.clearContactUnReadNum(contactId);
							// The bound is lowered twice, so an eldestItemTime of 1000 gives 999
							// here and queries with 998.
							long oldestNewTime = eldestItemTime - 1;
							List<Conversation> cnvrsts = cnvrstnService
									.getNativeConversationsAfter(oldestNewTime - 1);
							nativeDataSource.beginBatchChange();
							// Inserting from the last element down to the first at index 0 keeps
							// the returned order at the front: [a, b, c] goes in as c, b, a,
							// leaving a at index 0.
							for (int i = cnvrsts.size() - 1; i >= 0; i--) {
								nativeDataSource.insertItem(0, cnvrsts.get(i));
							}
							nativeDataSource.endBatchChange();
							isAllDatabaseItemsJoined();
							lvChatList
									.setSelection(displayDataSource
											.getItemCount() - 1);
						}
					}
				});

		// The same Conversation object sits in the display list, so changing its state and
		// notifying the adapter redraws its status indicator.
		cnvrstnService.setOnSentListener(new IConversationService.OnSentListener() {
			@Override
			public void onSent(final Conversation conversation, int error) {
				if (error == IConversationService.SEND_ERROR) {
					conversation.setState(Conversation.STATE_FAIL);
					adapter.notifyDataSetChanged();
				} else {
					conversation.setState(Conversation.STATE_NORMAL);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * setupChatList must run before setupNativeDataSource, because it creates the list view,
	 * displayDataSource and adapter that the data change handler uses.
	 */
	private void onAttach() {
		setupTitleBar();
		setupSendButton();
		setupActor();

		setupChatList();
		setupNativeDataSource();
	}

	private void setupNativeDataSource() {
		// First page from the store; index 0 holds the newest conversation.
		nativeDataSource = new DataList<Conversation>(
				cnvrstnService.getNativeConversations(0, PAGE_COUNT));
		isAllDatabaseItemsJoined();
		nativeDataSource
				.addDataChangedHandler(new IEventHandler<DataChangedEventArgs>() {
					@Override
					public void process(Object sender, DataChangedEventArgs args) {

						// Every change rebuilds the display list from scratch: time labels and
						// attachment rows are recomputed, and the pending item goes last.
						displayDataSource.beginBatchChange();
						displayDataSource.removeAllItems();
						joinDiminishingDataToFront(nativeDataSource);
						if (currAttachItem != null) {
							displayDataSource.addItem(currAttachItem);
						}
						displayDataSource.endBatchChange();
						adapter.notifyDataSetChanged();
					}
				});
		// Fired once by hand so the first page is shown before any later change.
		nativeDataSource.fireDataChangedEvent();

		// With stored rows, only newer messages are asked of the server; with none, the spinner
		// shows and server history is fetched, and its listener fills the list.
		if (nativeDataSource.getItemCount() > 0) {
			cnvrstnService.getServerNewConversations();
			lvChatList.setSelection(displayDataSource.getItemCount() - 1);
		} else {
			showHeaderView();
			cnvrstnService.getServerHistoryConversations();
		}
	}

	private void setupChatList() {
		lvChatList = (ListView) ViewHolder.get(this, R.id.lvChatList).getView();
		lvChatList.setSelector(android.R.color.transparent);
		lvChatList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Loads only when scrolling stopped with the first row (the header) visible,
				// something is left to load and no load is running.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getFirstVisiblePosition() == 0
						&& (!allDatabaseItemsJoined || !allItemsJoined)
						&& !loading) {
					// Once the store is exhausted, older rows come from the server; an empty list
					// is skipped, because its first fetch is started by setupNativeDataSource.
					if (allDatabaseItemsJoined) {
						if (nativeDataSource.getItemCount() > 0) {
							showHeaderView();
							cnvrstnService.getServerHistoryConversations();
						}
					} else {
						showHeaderView();

						asyncTask.run(new Runnable() {

							@Override
							public void run() {
								// The last item in nativeDataSource is the oldest loaded one, so
								// its time bounds the next store page; this read runs on the
								// background thread.
								final List<Conversation> addConversations = cnvrstnService
										.getNativeConversationsBefore(
												nativeDataSource.getItem(
														nativeDataSource
																.getItemCount() - 1)
														.getTime(), PAGE_COUNT);
								Runnable task = new Runnable() {
									// 在UI线程上完成
									@Override
									public void run() {
										int oriDisplayDataCount = displayDataSource
												.getItemCount();

										nativeDataSource.beginBatchChange();
										for (Conversation cnvrst : addConversations) {
											nativeDataSource.addItem(cnvrst);
										}
										nativeDataSource.endBatchChange();

										int currDisplayDataCount = displayDataSource
												.getItemCount();
										lvChatList
												.setSelection(currDisplayDataCount
														- oriDisplayDataCount);
										isAllDatabaseItemsJoined();
										hideHeaderView();
									}

								};
								// The UI update is posted with a 300 ms delay.
								uiTask.runDelayed(task, 300);
							}
						});
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// A new intent sets the list up again; its earlier header goes first.
		if (headerView != null)
			lvChatList.removeHeaderView(headerView);
		headerView = ViewHolder.create(this, R.layout.chat_list_header)
				.getView();
		lvChatList.addHeaderView(headerView);
		// The header starts hidden, which also leaves loading false.
		hideHeaderView();

		// A fresh display list and adapter are made on every setup, so a new intent starts with an
		// empty list.
		displayDataSource = new DataList<Object>();
		adapter = new ChatAdapter(displayDataSource);
		lvChatList.setAdapter(adapter);
	}

	private void setupActor() {
		// The actor is named after this class's simple name.
		cnvrstnActor = actorService.createActor(getClass().getSimpleName());
		cnvrstnActor.setFilter(new Actor.IFilter() {
			@Override
			public boolean isMatch(String command) {
				// Only the new-conversation command reaches onRecv.
				return command.equals("command://new_conversation");
			}
		});

		cnvrstnActor.setRecvHandler(new Actor.RecvHandler<ActorMessage>() {
			@Override
			public boolean onRecv(ActorMessage message) {
				// The pushed data is cast to PushItem.
				PushItem item = (PushItem) message.getData();
				// 当前会话的消息则直接获取
				if (item.getTalk().getContactId().equals(contactId)) {
					// A push for the open chat triggers a fetch of newer messages and is marked
					// consumed; pushes for other contacts stay unconsumed.
					cnvrstnService.getServerNewConversations();
					message.setConsumed(true);
				}

				// 确保自己是消息的接受者
				if (item.getTalk().getRecverId()
						.equals(userInfoService.getUserId())) {
					contactService.updateContactsByPushItem(item);
					messageService.send(null, "msg://contacts_changed");
				}

				// Returns false for every message, whichever branch ran.
				return false;
			}

		});

	}

	private void setupSendButton() {
		final TextView tvSendBtn = (TextView) ViewHolder.get(this,
				R.id.tvSendBtn).getView();
		final EditText etChatContent = (EditText) ViewHolder.get(this,
				R.id.etChatContent).getView();
		etChatContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String sendContent = s.toString();
				// Trimmed length, so whitespace-only text also disables the send button and resets
				// the input background to white.
				int length = TextUtils.getTrimmedLength(sendContent);
				if (length <= 0) {
					etChatContent.setBackgroundResource(android.R.color.white);
					tvSendBtn.setEnabled(false);
				} else {
					etChatContent.setBackgroundResource(R.drawable.inputbox);
					tvSendBtn.setEnabled(true);
				}
			}
		});

		tvSendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String content = etChatContent.getText().toString();
				Conversation conversation = new Conversation();
				conversation.setContent(content);
				conversation.setSenderId(userInfoService.getUserId());
				conversation.setSender(userInfoService.getUserName());
				conversation.setSenderUrl(userInfoService.getUserLogo());

				conversation.setRecverId(contactId);
				conversation.setRecver(contactName);
				conversation.setRecverUrl(contactUrl);
				conversation.setTime(System.currentTimeMillis());
				// The server id is the send time in milliseconds written as a decimal string.
				conversation.setServerId(String.valueOf(conversation.getTime()));
				conversation.setState(Conversation.STATE_SENDING);
				// Clearing the input fires afterTextChanged, which disables the send button again.
				etChatContent.setText(null);
				// A pending tip is dropped without being sent; a pending order goes into the
				// message as a one-element JSON array and is then cleared, so it travels with this
				// message only.
				if (currAttachItem != null
						&& currAttachItem.getType() == Conversation.TYPE_TIP) {
					currAttachItem = null;
				}
				if (currAttachItem != null) {
					List<AttachItem> attachs = new ArrayList<Conversation.AttachItem>();
					attachs.add(currAttachItem);
					conversation.setAttach(GsonHelper.toJson(attachs));
					currAttachItem = null;
				}
				// The message shows at once in the sending state; onSent later sets it to normal
				// or failed.
				cnvrstnService.sendConversation(conversation);
				addDataToFront(conversation, true);
			}
		});
	}

	private void setupTitleBar() {
		ImageButton backButton = (ImageButton) ViewHolder.get(this,
				R.id.titlebar_left_button).getView();
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tvTitle = (TextView) ViewHolder.get(this,
				R.id.titlebar_title_text).getView();
		tvTitle.setText(contactName);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cnvrstnActor.detach();
	}

	/**
	 * A bottom padding of minus 45 dp collapses the hidden header; loading is cleared so scroll
	 * paging can start again.
	 */
	private void hideHeaderView() {
		headerView.setVisibility(View.GONE);
		headerView.setPadding(0, 0, 0, DensityHelper.dip2px(App.get(), 45) * -1);
		loading = false;
	}

	private void showHeaderView() {
		headerView.setVisibility(View.VISIBLE);
		headerView.setPadding(0, 0, 0, 0);
		loading = true;
	}

	/**
	 * Sets the flag rather than returning it: true once the loaded count reaches the stored count,
	 * so 40 stored and 30 loaded gives false.
	 */
	private void isAllDatabaseItemsJoined() {
		if (cnvrstnService.getNativeConversationsCount() <= nativeDataSource
				.getItemCount()) {
			allDatabaseItemsJoined = true;
		} else {
			allDatabaseItemsJoined = false;
		}
	}

	/**
	 * Walks from the last index (oldest) to index 0 (newest), so the display list runs
	 * oldest-first. prevConversationTime starts at 0, so the oldest message always gets a time
	 * label. Order attachments go before their message and tip attachments after it.
	 */
	private void joinDiminishingDataToFront(
			DataList<Conversation> diminishingRecords) {
		Calendar now = new GregorianCalendar();
		long prevConversationTime = 0;
		Calendar calendar = new GregorianCalendar();
		for (int i = diminishingRecords.getItemCount() - 1; i >= 0; i--) {
			Conversation conversation = diminishingRecords.getItem(i);
			if (conversation.getTime() - prevConversationTime >= DISPLAY_TIME_INTERVAL) {
				calendar.setTimeInMillis(conversation.getTime());
				String conversationDisplayTime = getConversationDisplayTime(
						now, calendar);
				if (conversationDisplayTime != null) {
					displayDataSource.addItem(conversationDisplayTime);
				}
				prevConversationTime = conversation.getTime();
			}

			List<AttachItem> attachs = null;
			if (conversation.getAttach() != null) {
				// Attach holds a JSON array of AttachItem, as written by the send button.
				JsonParser parser = new JsonParser();
				JsonArray array = parser.parse(conversation.getAttach())
						.getAsJsonArray();
				attachs = GsonHelper.fromJsonToList(array, AttachItem.class);
			}
			if (attachs != null) {
				for (AttachItem attach : attachs) {
					if (attach.getType() == Conversation.TYPE_ORDER) {
						displayDataSource.addItem(attach);
					}
				}
			}

			displayDataSource.addItem(conversation);
			if (attachs != null) {
				for (AttachItem attach : attachs) {
					if (attach.getType() == Conversation.TYPE_TIP) {
						displayDataSource.addItem(attach);
					}
				}
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	private String getConversationDisplayTime(Calendar now, Calendar calendar) {
		String s;
		int yearOfNow = now.get(Calendar.YEAR);
		int dayOfNow = now.get(Calendar.DAY_OF_YEAR);

		int yearOfc = calendar.get(Calendar.YEAR);
		int dayOfc = calendar.get(Calendar.DAY_OF_YEAR);
		// The day before now, which on January 1st is in the year before.
		Calendar yesterday = (Calendar) now.clone();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		// Year and day of year are compared together, so the same day number in another year does
		// not count as today.
		if (yearOfc == yearOfNow && dayOfc == dayOfNow) {
			SimpleDateFormat todayFormat = new SimpleDateFormat(getResources()
					.getString(R.string.conversation_today), Locale.CHINA);
			s = todayFormat.format(calendar.getTime());
		} else if (yearOfc == yesterday.get(Calendar.YEAR) && dayOfc == yesterday.get(Calendar.DAY_OF_YEAR)) {
			SimpleDateFormat yesterdayFormat = new SimpleDateFormat(
					getResources().getString(R.string.conversation_yesterday),
					Locale.CHINA);
			s = yesterdayFormat.format(calendar.getTime());
		} else {
			SimpleDateFormat elseFormat = new SimpleDateFormat("MM-dd aa hh:mm",
					Locale.CHINA);
			s = elseFormat.format(calendar.getTime());
		}
		return s;
	}

	/**
	 * Index 0 is the newest position; the insert fires the change event that rebuilds the display
	 * list before the scroll to the last row.
	 */
	private void addDataToFront(Conversation record, boolean sendByMe) {
		nativeDataSource.insertItem(0, record);
		if (sendByMe) {
			lvChatList.setSelection(displayDataSource.getItemCount() - 1);
		}
	}

	/**
	 * Maps order status codes to Chinese labels shown in the detail dialog; any status not
	 * matched, including unknown codes, yields the cancelled label.
	 */
	private String getOrderStatusDescription(int status) {
		String result = "";
		switch (status) {
		case Order.STATUS_CREATE: // 交易发起
			result = "订单生成";
			break;
		case Order.STATUS_PAYMENT: // 交易已付款
			result = "订单已付款";
			break;
		case Order.STATUS_SEND: // 卖家已发货
			result = "订单已发货";
			break;
		case Order.STATUS_RECEIVE: // 已确认收货
			result = "订单已确认收货";
			break;
		case Order.STATUS_FILL_PRICE:// 等待补差价
			result = "等待补尾款";
			break;
		case Order.STATUS_SELLER_ACCESS: // 卖家已接单
			result = "卖家已接单";
			break;
		case Order.STATUS_WAIT_SEND: // 等待发货
			result = "等待发货";
			break;
		default: // 交易取消
			result = "订单已取消";
			break;
		}

		return result;
	}

	/**
	 * Renders displayDataSource, which mixes Conversation messages, AttachItem rows and String
	 * time labels.
	 */
	class ChatAdapter extends BaseAdapter {
		DataList<Object> dataSource;

		public ChatAdapter(DataList<Object> records) {
			dataSource = records;
		}

		@Override
		public int getCount() {
			return dataSource.getItemCount();
		}

		@Override
		public Object getItem(int position) {
			return dataSource.getItem(position);
		}

		@Override
		public int getItemViewType(int position) {
			// The starting value is replaced in every branch below.
			int type = 1;
			Object obj = getItem(position);
			if (obj instanceof Conversation) {
				Conversation conversation = (Conversation) obj;
				// Messages whose sender name equals the contact's name are the contact's and use
				// the to-me layout; all others are treated as the user's own.
				if (conversation.getSender().equals(contactName)) {
					type = CHAT_TYPE_TO_ME;
				} else {
					type = CHAT_TYPE_TO_CONTACT;
				}
			} else if (obj instanceof AttachItem) {
				AttachItem attach = (AttachItem) obj;
				if (attach.getType() == Conversation.TYPE_TIP) {
					type = CHAT_TYPE_TIP;
				} else if (attach.getType() == Conversation.TYPE_ORDER) {
					type = CHAT_TYPE_ORDER;
				}// 订单类型
				else {
					type = CHAT_TYPE_TIP;
				}
			} else if (obj instanceof String) {
				type = CHAT_TYPE_TIME;
			} else {
				type = CHAT_TYPE_TIP;
			}
			return type;
		}

		@Override
		public int getViewTypeCount() {
			return CHAT_TYPE_MAX;
		}

		@Override
		public long getItemId(int position) {
			// The position itself serves as the id, so ids change whenever rows shift.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int viewType = getItemViewType(position);

			View view = null;
			final Object item = getItem(position);
			switch (viewType) {
			case CHAT_TYPE_TO_ME:
				view = toMeBinder.onCreateItemView(convertView, item, parent);
				TextView tvContentToMe = (TextView) ViewHolder.get(view,
						R.id.tvContent).getView();
				// Long press opens a dialog with one copy entry; the row's Conversation is passed
				// as dialog data and its content is copied to the clipboard.
				tvContentToMe.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						HoloDialogFragment
								.createBuilder(ConversationActivity.this)
								.setTitle(TextHolder.get(contactName))
								.setItems(
										new String[] { TextHolder.get(
												R.string.conversation_copy)
												.getText() },
										new HoloDialogFragment.OnItemClickListener() {
											@Override
											public void onItemClickListener(
													String item, int position,
													Object data) {
												if (position == 0) {
													ClipboardManager cmb = (ClipboardManager) App
															.get().getSystemService(
																	Context.CLIPBOARD_SERVICE);
													Conversation conversation = (Conversation) data;
													cmb.setText(conversation
															.getContent());
												}
											}
										}).setData(item).show();

						return true;
					}
				});
				break;
			case CHAT_TYPE_ORDER:
				final AttachItem attach = (AttachItem) item;
				// The attachment content is an Order in JSON, parsed again each time the row is
				// drawn; tapping opens a dialog whose body is bound through orderDetailBinder.
				String content = attach.getContent();
				JsonParser parser = new JsonParser();
				JsonObject orderObj = parser.parse(content).getAsJsonObject();
				final Order order = GsonHelper.fromJson(orderObj, Order.class);
				view = orderPreviewBinder.onCreateItemView(convertView, order,
						parent);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HoloDialogFragment
								.createBuilder(ConversationActivity.this)
								.setTitle(
										TextHolder.get(getResources().getString(
												R.string.conversation_order)
												+ order.getOrderId()))
								.setMessage(
										ViewHolder.create(
												ConversationActivity.this,
												R.layout.item_chat_order_detail,
												new ViewHolder.OnViewCreatedHandler() {
													@Override
													public void onViewCreated(
															View view) {
														orderDetailBinder
																.bind(view,
																		order);
													}
												}))
								.setNegativeButton(
										TextHolder
												.get(R.string.dialog_button_okay),
										null).show();
					}
				});
				break;
			case CHAT_TYPE_TO_CONTACT:
				view = toContactBinder.onCreateItemView(convertView, item,
						parent);
				TextView tvContentToContact = (TextView) ViewHolder.get(view,
						R.id.tvContent).getView();
				tvContentToContact
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								HoloDialogFragment
										.createBuilder(
												ConversationActivity.this)
										.setTitle(TextHolder.get(contactName))
										.setItems(
												new String[] { TextHolder.get(
														R.string.conversation_copy)
														.getText() },
												new HoloDialogFragment.OnItemClickListener() {
													@Override
													public void onItemClickListener(
															String item,
															int position,
															Object data) {
														if (position == 0) {
															ClipboardManager cmb = (ClipboardManager) App
																	.get().getSystemService(
																			Context.CLIPBOARD_SERVICE);
															Conversation conversation = (Conversation) data;
															cmb.setText(conversation
																	.getContent());
														}
													}
												}).setData(item).show();

								return true;
							}
						});

				// Tapping a failed message resends it: it is removed from the list and the store,
				// restamped with a new time and server id, sent again and reinserted at the front,
				// all inside one batch change.
				tvContentToContact.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Conversation conversation = (Conversation) item;
						if (conversation.getState() == Conversation.STATE_FAIL) {
							nativeDataSource.beginBatchChange();
							nativeDataSource.removeItem(conversation);
							cnvrstnService.remove(conversation);
							conversation.setTime(System.currentTimeMillis());
							conversation.setServerId(String
									.valueOf(conversation.getTime()));
							conversation
									.setState(Conversation.STATE_SENDING);
							cnvrstnService.sendConversation(conversation);
							addDataToFront(conversation, true);
							nativeDataSource.endBatchChange();
						}
					}
				});
				break;
			case CHAT_TYPE_TIP:
				view = tipBinder.onCreateItemView(convertView, item, parent);
				break;
			case CHAT_TYPE_TIME:
				String time = (String) item;
				// Time rows build their own view when none is recycled; a recycled view here is
				// always a time row, since getItemViewType keeps types apart.
				if (convertView == null) {
					convertView = ViewHolder.create(parent.getContext(),
							R.layout.item_chat_time).getView();
				}
				TextView tvChatTime = (TextView) ViewHolder.get(convertView,
						R.id.tvChatTime).getView();
				tvChatTime.setText(time);
				view = convertView;
				break;
			default:
				break;
			}
			return view;
		}
	}
}
