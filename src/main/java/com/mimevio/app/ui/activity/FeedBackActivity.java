package com.mimevio.app.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raldavel.app.App;
import com.raldavel.event.EventArgs;
import com.raldavel.event.IEventHandler;
import com.raldavel.holder.DialogHolder;
import com.raldavel.holder.ProgressDialogHolder;
import com.raldavel.holder.TextHolder;
import com.raldavel.holder.ViewHolder;
import com.raldavel.message.IMessageHandler;
import com.raldavel.message.Message;
import com.raldavel.service.IMessageService;
import com.raldavel.util.SystemHelper;
import com.mimevio.app.R;
import com.mimevio.app.services.IDataService;
import com.mimevio.app.services.IUserInfoService;
import com.mimevio.app.utils.GlobalHelper;

import javax.inject.Inject;

public class FeedBackActivity extends BaseActivity {
	private EditText etFeedBackContent;
	private TextView tvSubmitButton;

	private ProgressDialogHolder pdhSubmitting;

	@Inject
	IUserInfoService userInfoService;
	@Inject
	IMessageService messageService;
	@Inject
	IDataService dataService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		App.get().inject(this);

		onCreate();
		onAttach();
	}

	private void onCreate() {
		// Clearing first leaves only this instance's handler on the channel; onDestroy clears it
		// again.
		messageService.removeAllHandlers("msg://feedback_loaded");
		messageService.addHandler("msg://feedback_loaded", new IMessageHandler() {
			@Override
			public void process(Object sender, Message msg) {
				// Cancelled on every reply, whether success or error.
				pdhSubmitting.cancel();

				if (msg.getData() == null) {
					GlobalHelper.popupToast("非常感谢您的反馈意见");
					finish();
				}
				else {
					String error = (String) msg.getData();
					// An empty error string falls back to the general error text, so the dialog
					// never shows a blank message.
					if (error.length() <= 0) {
						error = TextHolder.get(R.string.general_error_tip).getText();
					}
					// Only the okay button has a handler; the cancel button has none.
					DialogHolder dialog = DialogHolder.create(null, TextHolder.get(error),
							TextHolder.get(R.string.dialog_button_cancel), null,
							TextHolder.get(R.string.dialog_button_okay), new IEventHandler<EventArgs>() {
								@Override
								public void process(Object sender, EventArgs e) {
									// A retry resends the current text with the same user and device
									// info. No progress dialog is shown for it.
									dataService.addSuggest(etFeedBackContent.getText().toString(),
											getHandSetInfo());
								}
							});
					dialog.show(FeedBackActivity.this);
				}

			}
		});
	}

	private void onAttach() {
		TextView tvTitleBarTitle = (TextView) ViewHolder.get(this, R.id.titlebar_title_text).getView();
		tvTitleBarTitle.setText("意见反馈");
		ImageButton backButton = (ImageButton) ViewHolder.get(this, R.id.titlebar_left_button).getView();
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Built once here and reused for every submit; the handler registered in onCreate cancels
		// it.
		pdhSubmitting = ProgressDialogHolder.create(null, null, TextHolder.get("意见反馈中"), null, null, null, null,
				true);
		etFeedBackContent = (EditText) ViewHolder.get(this, R.id.etFeedBackContent).getView();
		tvSubmitButton = (TextView) ViewHolder.get(this, R.id.tvSubmitButton).getView();
		tvSubmitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty input shows a toast and sends nothing.
				if (TextUtils.isEmpty(etFeedBackContent.getText().toString())) {
					GlobalHelper.popupToast("请输入您的宝贵意见");
				}
				else {
					// The request is sent first and the progress dialog shown after it; the
					// outcome arrives later through the feedback_loaded message.
					dataService.addSuggest(etFeedBackContent.getText().toString(), getHandSetInfo());
					pdhSubmitting.show(FeedBackActivity.this);
				}
			}
		});
	}

	private String getHandSetInfo() {
		// The result has the shape userId:<id>,buyer:V<app
		// version>,phoneType:<model>,SDKVerision:<sdk>,SystemVerision:<release>, with the keys
		// spelled as written.
		String handSetInfo = "userId:" + userInfoService.getUserId() + ",buyer:V"
				+ SystemHelper.getAppVersion(this) + ",phoneType:" + Build.MODEL + ",SDKVerision:"
				+ Build.VERSION.SDK + ",SystemVerision:" + Build.VERSION.RELEASE;

		return handSetInfo;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A reply that arrives after the screen is gone finds no handler of it.
		messageService.removeAllHandlers("msg://feedback_loaded");
		// Clears the typed text as the screen is torn down.
		etFeedBackContent.setText("");
	}
}
