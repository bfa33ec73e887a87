package com.mimevio.app.cases.register;

import android.content.res.Resources;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raldavel.app.Case;
import com.raldavel.app.ICase;
import com.raldavel.event.Event;
import com.raldavel.event.EventArgs;
import com.raldavel.event.IEventHandler;
import com.raldavel.holder.FragmentHolder;
import com.raldavel.holder.ProgressDialogHolder;
import com.raldavel.holder.TextHolder;
import com.raldavel.holder.ViewHolder;
import com.raldavel.message.IMessageHandler;
import com.raldavel.message.Message;
import com.raldavel.outlet.card.CardPlug;
import com.raldavel.outlet.card.ICardOutlet;
import com.raldavel.outlet.card.ICardPlug;
import com.raldavel.service.IMessageService;
import com.mimevio.app.R;
import com.mimevio.app.services.IDataService;
import com.mimevio.app.services.IUserInfoService;
import com.mimevio.app.utils.GlobalHelper;

import javax.inject.Inject;

public class InvalidateCase extends Case<Fragment> {

	@Inject
	Resources resources;

	@Inject
	IUserInfoService userInfoService;

	@Inject
	IDataService dataService;

	@Inject
	IMessageService messageService;

	ICardPlug self;
	ProgressDialogHolder pdhInvalidating;

	private TextView tvNext;
	private EditText etInvalidateCode;
	private TextView tvCountDown;
	private TimeCount timeCount;

	public InvalidateCase(ICase<?> parent) {
		super(parent);
		self = CardPlug.create(FragmentHolder.create(
				R.layout.case_invalidate, this));
	}

	@Override
	public void onCreate() {
		this.<ICardOutlet> getOutlet("outlet://register-container").addPlug(
				self);
		// Create progress dialog window
		this.pdhInvalidating = ProgressDialogHolder.create(null, null,
				TextHolder.get(R.string.dialog_button_comming), null, null,
				null, null, false);

		this.messageService.addHandler(
				"msg://sned_register_invalidate_loaded", new IMessageHandler() {

					@Override
					public void process(Object sender, Message msg) {
						// The reply puts its success flag in sender, so a sender that is not a
						// Boolean throws here.
						boolean isSend = (boolean) sender;
						// The dialog shown by the next button is closed before either branch, so
						// it never stays open after a reply.
						InvalidateCase.this.pdhInvalidating.cancel();
						if (isSend) {
							((RegisterUserInfoCase) getCase(RegisterUserInfoCase.class
									.getName())).run();
						} else {
							String message = (String) msg.getData();
							GlobalHelper.popupToast(message);
						}
					}
				});
	}

	@Override
	public void onShow() {

		ImageButton ibTitlebarLeftButton = ViewHolder.<ImageButton> get(
				getAttachedObject(), R.id.titlebar_left_button).getView();
		ibTitlebarLeftButton.setVisibility(View.VISIBLE);
		ibTitlebarLeftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				// Clears the number stored by RegisterPhoneCase before leaving, the same as onBack
				// does.
				userInfoService.setPhoneNumber("");

				getAttachedObject().getActivity().finish();
			}
		});

		TextView tvTitlebarTitleText = ViewHolder.<TextView> get(
				getAttachedObject(), R.id.titlebar_title_text).getView();
		tvTitlebarTitleText.setText(TextHolder.get(R.string.register_label)
				.getText());

		tvNext = ViewHolder.<TextView> get(getAttachedObject(), R.id.tvNext)
				.getView();

		tvNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				// etInvalidateCode is assigned in onAttach, so this click relies on onAttach
				// having run for the current fragment.
				String inValidateCode = etInvalidateCode.getText().toString();

				// Only the length is checked: "123" or "" gives the error toast, while any 4
				// characters such as "1234" are sent.
				if (!TextUtils.isEmpty(inValidateCode)
						&& inValidateCode.length() == 4) {

					dataService.loadVerifyValidateCode(inValidateCode,
							userInfoService.getPhoneNumber());

					// The dialog opens after the request is issued, and the message handler in
					// onCreate closes it.
					pdhInvalidating.show(getAttachedObject().getActivity());

				} else {
					GlobalHelper.popupToast(TextHolder.get(
							R.string.invalidate_validateCode_error).getText());
				}
			}
		});
	};

	@Override
	public void onAttach(Fragment target) {

		etInvalidateCode = ViewHolder.<EditText> get(getAttachedObject(),
				R.id.etInvalidateCode).getView();

		tvCountDown = ViewHolder
				.<TextView> get(getAttachedObject(), R.id.tvCountDown)
				.getView();

		// The timer runs for 60000 ms and ticks every 1000 ms, so the label counts down about once
		// a second.
		timeCount = new TimeCount(60000, 1000);

		// Strings and colours are resolved once here and captured by the two event handlers below.
		final String invalidateRetrySend = TextHolder.get(
				R.string.invalidate_retry_send).getText();

		final String invalidateCountDown = TextHolder.get(
				R.string.invalidate_countDown).getText();

		final int textColor = resources
				.getColor(R.color.text_color_normal_gary);

		final int textBlackColor = resources.getColor(android.R.color.black);

		timeCount.getOnFinishEvent().addEventHandler(
				new IEventHandler<EventArgs>() {

					@Override
					public void process(Object sender, EventArgs args) {

						// When the timer ends, the label shows the retry text in black and becomes
						// clickable.
						tvCountDown.setText(invalidateRetrySend);
						tvCountDown.setTextColor(textBlackColor);

						tvCountDown.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								// Restarting the timer and removing the listener means a second
								// tap during the new countdown does not resend.
								timeCount.start();
								tvCountDown.setOnClickListener(null);
								tvCountDown
										.setBackgroundResource(R.color.text_color_light_gary);
								tvCountDown.setTextColor(resources
										.getColor(R.color.text_color_normal_gary));
								dataService.resendInvilidateCode(false,
										userInfoService.getPhoneNumber());
							}
						});

						tvCountDown
								.setBackgroundResource(R.color.text_color_light_gary);

					}
				});

		timeCount.getOnTickEvent().addEventHandler(
				new IEventHandler<EventArgs>() {

					@Override
					public void process(Object sender, EventArgs args) {

						// The tick event carries millisUntilFinished as sender, and integer
						// division truncates, so 42999 ms shows "42" followed by the countdown
						// suffix.
						long left = (long) sender / 1000;
						tvCountDown.setText(left + invalidateCountDown);
						tvCountDown
								.setBackgroundResource(R.color.invalidate_countDown_bg);
						tvCountDown.setTextColor(textColor);
					}
				});

		// The countdown starts as soon as the card attaches, and the label has no click listener
		// until the first finish.
		timeCount.start();
		tvCountDown.setOnClickListener(null);
		// The hint is formatted with the stored phone number, or with an empty string when none is
		// stored.
		etInvalidateCode
				.setHint(TextHolder
						.get(R.string.invalidate_phone_trip,
								new Object[] {
										TextUtils.isEmpty(userInfoService
												.getPhoneNumber()) ? ""
												: userInfoService
														.getPhoneNumber() })
						.getText());
	}

	@Override
	public boolean onBack() {

		userInfoService.setPhoneNumber("");

		getAttachedObject().getActivity().finish();

		// Returning true reports the back press as handled to RegisterCase.onBack.
		return true;
	};

	@Override
	public void onDetach(Fragment target) {
		super.onDetach(target);

		etInvalidateCode = null;
		// The timer is cancelled so that ticks and the finish event stop updating views once the
		// fragment is gone.
		timeCount.cancel();
		timeCount = null;
	}

	@Override
	public void run(Object... args) {
		this.<ICardOutlet> getOutlet("outlet://register-container")
				.setActivePlug(self);
	}

	/**
	 * Each timer callback fires one event with null args: ticks pass the remaining milliseconds as
	 * sender, and finish passes the timer itself.
	 */
	class TimeCount extends CountDownTimer {
		Event<EventArgs> onFinishEvent = new Event<EventArgs>();
		Event<EventArgs> onTickEvent = new Event<EventArgs>();

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public Event<EventArgs> getOnFinishEvent() {
			return onFinishEvent;
		}

		public Event<EventArgs> getOnTickEvent() {
			return onTickEvent;
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			onFinishEvent.fireEvent(this, null);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			onTickEvent.fireEvent(millisUntilFinished, null);
		}
	}
}
