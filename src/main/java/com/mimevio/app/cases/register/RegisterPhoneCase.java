package com.mimevio.app.cases.register;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raldavel.app.Case;
import com.raldavel.app.ICase;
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

public class RegisterPhoneCase extends Case<Fragment> {

	@Inject
	IUserInfoService userInfoService;

	@Inject
	IDataService dataService;

	@Inject
	IMessageService messageService;

	ICardPlug self;
	ProgressDialogHolder pdhRegisting;

	private TextView tvNext;
	private EditText etPhoneNumber;
	// The number of the last code request, kept for its reply.
	private String number;

	public RegisterPhoneCase(ICase<?> parent) {
		super(parent);
		self = CardPlug.create(FragmentHolder.create(
				R.layout.case_register_phone, this));
	}

	@Override
	public void onCreate() {
		this.<ICardOutlet> getOutlet("outlet://register-container").addPlug(
				self);
		// Create progress dialog window
		this.pdhRegisting = ProgressDialogHolder.create(null, null,
				TextHolder.get(R.string.dialog_button_comming), null, null,
				null, null, false);

		this.messageService.addHandler(
				"msg://sned_register_validatecode_loaded", new IMessageHandler() {

					@Override
					public void process(Object sender, Message msg) {
						// A sender that is not a Boolean throws here, and the dialog then stays
						// open.
						boolean isSend = (boolean) sender;
						RegisterPhoneCase.this.pdhRegisting.cancel();
						if (isSend) {

							// The number the code was requested for; the field is gone if the
							// card was detached meanwhile. InvalidateCase later uses it for
							// verification and resending.
							userInfoService.setPhoneNumber(number);

							((InvalidateCase) getCase(InvalidateCase.class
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
				// Unlike InvalidateCase, leaving from this step does not clear any stored phone
				// number.
				getAttachedObject().getActivity().finish();
			}
		});

		TextView tvTitlebarTitleText = ViewHolder.<TextView> get(
				getAttachedObject(), R.id.titlebar_title_text).getView();
		tvTitlebarTitleText.setText(TextHolder.get(R.string.register_label)
				.getText());

		// The field is looked up on each show and nulled in onDetach, since onAttach does nothing
		// here.
		etPhoneNumber = ViewHolder.<EditText> get(getAttachedObject(),
				R.id.etPhoneNumber).getView();

		tvNext = ViewHolder.<TextView> get(getAttachedObject(), R.id.tvNext)
				.getView();

		tvNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				checkAndSendRegisterCode();

			}
		});
	};

	private void checkAndSendRegisterCode() {

		// Stored in the field rather than a local, so the reply handler can save the number that
		// was requested.
		number = etPhoneNumber.getText().toString();

		if (TextUtils.isEmpty(number)) {
			GlobalHelper.popupToast(TextHolder.get(
					R.string.register_phone_number_isEmpty).getText());
			return;
		}

		// The whole string must be 11 digits: "12345678901" passes, while a 10-digit value, spaces
		// or a leading "+" fail.
		if (!number.matches("\\d{11}")) {

			GlobalHelper.popupToast(TextHolder.get(
					R.string.register_phone_number_error).getText());
			return;
		}

		dataService.loadRegisterValidateCode(number);

		// The dialog is shown after the request is sent and is cancelled by the reply handler in
		// both branches.
		pdhRegisting.show(getAttachedObject().getActivity());

	}

	@Override
	public void onAttach(Fragment target) {

	}

	@Override
	public void onDetach(Fragment target) {
		super.onDetach(target);

		etPhoneNumber = null;
	}

	@Override
	public void run(Object... args) {

		// Shows this card in the shared register container outlet.
		this.<ICardOutlet> getOutlet("outlet://register-container")
				.setActivePlug(self);
	}
}
