/*
 * Shows an order's payment breakdown and lets the user pay it with account balance, Alipay, or
 * both. onCreate reads the order from the intent and registers message handlers. onAttach then
 * binds the views and starts two data loads, whose results come back as messages. invalidateMoney
 * redraws only after both the password-exists flag and the order profile have arrived. Checking
 * the balance option opens a trade-password dialog, and the server's verdict decides how much
 * balance is applied and which pay type is sent. The pay result either confirms a payment needing
 * no Alipay step or hands an order string to the Alipay SDK, and success leads to gotoPaySucc.
 */
package com.mimevio.app.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.raldavel.app.App;
import com.raldavel.event.EventArgs;
import com.raldavel.event.IEventHandler;
import com.raldavel.holder.DialogHolder;
import com.raldavel.holder.TextHolder;
import com.raldavel.holder.ViewHolder;
import com.raldavel.holo.dialog.HoloDialogFragment;
import com.raldavel.message.IMessageHandler;
import com.raldavel.message.Message;
import com.raldavel.service.IAsyncTaskService;
import com.raldavel.service.IMessageService;
import com.raldavel.service.IUITaskService;
import com.mimevio.app.R;
import com.mimevio.app.models.PayOrderProfile;
import com.mimevio.app.models.PayRequest;
import com.mimevio.app.services.IConfigService;
import com.mimevio.app.services.IDataService;
import com.mimevio.app.services.IUserInfoService;
import com.mimevio.app.utils.ActivityHelper;
import com.mimevio.app.utils.AlipayResult;
import com.mimevio.app.utils.GlobalHelper;

import javax.inject.Inject;

public class PayActivity extends BaseActivity {
	public final static String EXTRA_PAY_ORDER = "extra://pay_order";
	public final static String LOAD_URL = "extra://load_url";
	/**
	 * Pay type codes sent with loadPayResult; getPayType picks one from the balance checkbox, the
	 * verified password and the amounts.
	 */
	private final int PAY_TYPE_BALANCE = 1;
	private final int PAY_TYPE_ALIPAY = 2;
	private final int PAY_TYPE_BALANCE_AND_ALIPAY = 3;
	View llOrderProfileContainer;
	TextView tvOrderMoney;
	TextView tvOrderShipMoney;
	TextView tvOrderGiftMoney;
	TextView tvOrderTaxMoney;
	TextView tvOrderCouponMoney;
	TextView tvOrderTotalMoney;
	TextView tvOrderBalanceMoney;
	TextView tvBalance;
	TextView tvPayOrderButtonTip;

	View rlPayButton;
	RadioButton rbIsUseBalance;
	ImageView ivAlipayTip;
	TextView tvBalanceDisableTip;
	View llBalanceContainer;
	View svPayProfileContainer;
	View vLoadingTip;
	View rlBanlanceHeader;

	/**
	 * Set by the two load handlers; invalidateMoney draws nothing until both are true, since the
	 * two loads may finish in either order.
	 */
	boolean isExistPasswordLoaded;
	boolean orderProfileLoaded;
	/**
	 * Result of the last server check of tradePassword; together with the checkbox it gates
	 * whether balance is applied and whether the password is sent.
	 */
	boolean isTradePasswordCorrect;
	PayOrderProfile payOrderProfile;

	/**
	 * Balance applied to this order, recomputed in invalidateMoney: zero unless balance use is
	 * checked and verified, otherwise the smaller of balance and total.
	 */
	float usedBalance;

	boolean isExistPassword;
	PayRequest order;
	String tradePassword;
	String loadUrl = "";
	String successUrl = "";

	@Inject
	IDataService dataService;

	@Inject
	IMessageService messageService;

	@Inject
	IAsyncTaskService asyncTask;

	@Inject
	IUITaskService uiTask;

	@Inject
	IConfigService configService;

	@Inject
	IUserInfoService userInfoService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.mimevio.app.R.layout.activity_pay);
		// Must run before onAttach, which reads order. Without an order the screen is finishing.
		getIntentData();
		if (order == null) {
			return;
		}
		onCreate();
		onAttach();

	}

	private void getIntentData() {
		// getExtras() is dereferenced directly, so the intent is expected to carry extras; a
		// missing order finishes the screen and onCreate returns before any view is touched.
		order = (PayRequest) getIntent().getExtras().getSerializable(EXTRA_PAY_ORDER);
		loadUrl = getIntent().getExtras().getString(LOAD_URL);
		if (order == null) {
			finish();
		}
	}

	private void onCreate() {
		// Each key is cleared before its handler is added, so this screen's handler is the one
		// registered. In all four handlers a null msg data means success with the payload in
		// sender, and otherwise data holds an error message.
		messageService.removeAllHandlers("msg://is_exist_password");
		messageService.addHandler("msg://is_exist_password", new IMessageHandler() {

			@Override
			public void process(Object sender, Message msg) {
				if (msg.getData() == null) {
					isExistPasswordLoaded = true;
					isExistPassword = (Boolean) sender;
					invalidateMoney();
				} else {
					GlobalHelper.popupToast((String) msg.getData());
				}
			}
		});

		messageService.removeAllHandlers("msg://order_profile_loaded");
		messageService.addHandler("msg://order_profile_loaded", new IMessageHandler() {

			@Override
			public void process(Object sender, Message msg) {
				if (msg.getData() == null) {
					orderProfileLoaded = true;
					payOrderProfile = (PayOrderProfile) sender;
					// A zero or negative balance disables both the checkbox and its clickable row.
					if (payOrderProfile.getAccountBalance() <= 0) {
						rbIsUseBalance.setEnabled(false);
						llBalanceContainer.setEnabled(false);
					}

					invalidateMoney();
				} else {
					GlobalHelper.popupToast((String) msg.getData());
				}
			}
		});

		messageService.removeAllHandlers("msg://is_trade_password_correct");
		messageService.addHandler("msg://is_trade_password_correct", new IMessageHandler() {
			@Override
			public void process(Object sender, Message msg) {
				if (msg.getData() == null) {
					isTradePasswordCorrect = (Boolean) sender;
					// When verified, checking the box redraws with the balance applied. If the
					// balance strictly exceeds the total, the payment is submitted at once; an
					// equal or smaller balance waits for the pay button.
					if (isTradePasswordCorrect) {
						rbIsUseBalance.setChecked(true);
						invalidateMoney();
						if(payOrderProfile.getAccountBalance() > payOrderProfile.getTotalAmount()){
							dataService.loadPayResult(order.getOrderId(),
									payOrderProfile.getTotalAmount(),
									getPayType(),
									getTradePassword(),
									usedBalance);
						}
					} else {
						HoloDialogFragment.createBuilder(PayActivity.this)
								.setMessage(TextHolder.get(R.string.pay_order_trade_password_error_tip))
								.setPositiveButton(TextHolder.get(R.string.dialog_button_okay), null)
								.show();

						// Unchecking makes the checked-change listener redraw, which drops
						// usedBalance back to zero.
						rbIsUseBalance.setChecked(false);
					}
				} else {
					GlobalHelper.popupToast((String) msg.getData());
					rbIsUseBalance.setChecked(false);
				}
			}
		});

		messageService.removeAllHandlers("msg://pay_result_loaded");
		messageService.addHandler("msg://pay_result_loaded", new IMessageHandler() {

			@Override
			public void process(Object sender, Message msg) {
				if (msg.getData() == null) {
					// Sender is the Alipay order string; an empty string is treated as already
					// paid and goes straight to the success dialog.
					final String alipayEncryptStr = (String) sender;

					if (TextUtils.isEmpty(alipayEncryptStr)) {

						HoloDialogFragment
								.createBuilder(PayActivity.this)
								.setMessage(TextHolder.get(R.string.pay_order_pay_succ))
								.setPositiveButton(TextHolder.get(R.string.dialog_button_okay),
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												finish();
												gotoPaySucc();
											}
										}).setCancelable(false).show();

					} else {

						// PayTask.pay blocks until Alipay returns, so it runs on asyncTask, and
						// its result is passed to uiTask before any dialog or toast is shown.
						final Runnable payRunnable = new Runnable() {

							@Override
							public void run() {
								// 构造PayTask对象
								PayTask alipay = new PayTask(PayActivity.this);
								// 调用支付接口
								final String result = alipay.pay(alipayEncryptStr);

								uiTask.run(new Runnable() {

									@Override
									public void run() {
										// AlipayResult splits the raw result into resultStatus and
										// memo, which are read below.
										AlipayResult alipayResult = new AlipayResult(result);
										String resultStatus = alipayResult.resultStatus;

										// 判断resultStatus 为“9000”则代表支付成功
										if (TextUtils.equals(resultStatus, "9000")) {
											DialogHolder holder = DialogHolder.create(null,
													TextHolder.get(R.string.pay_order_pay_succ),
													TextHolder.get(R.string.dialog_button_okay),
													new IEventHandler<EventArgs>() {

														@Override
														public void process(Object sender, EventArgs args) {
															finish();
															gotoPaySucc();
														}
													});
											holder.show(PayActivity.this);
										} else {

											// “8000”代表支付结果还在等待确认
											if (TextUtils.equals(resultStatus, "8000")) {
												GlobalHelper
														.popupToast(TextHolder
																.get(R.string.pay_order_pay_result_checking)
																.getText());

											} else {
												// 其他值显示支付宝返回的说明

												GlobalHelper.popupToast(alipayResult.memo);

											}
										}
									}
								});
							}
						};

						// 在后台线程调用支付接口
						asyncTask.run(payRunnable);
					}

				} else {
					// Unlike the other handlers, a pay request error is shown in a dialog that
					// must be dismissed, not in a toast.
					HoloDialogFragment.createBuilder(PayActivity.this)
							.setMessage(TextHolder.get((String) msg.getData()))
							.setPositiveButton(TextHolder.get(R.string.dialog_button_okay), null)
							.show();

				}

			}
		});
	}

	/**
	 * Confirmation dialog: confirming dismisses it, closes this screen and opens the success page,
	 * while cancelling only dismisses it.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认退出吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
				gotoPaySucc();
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Redraws once both loads are in. Example: balance 30.00 and total 100.00, checked and
	 * verified, gives usedBalance 30, a payable amount of ￥70.00 and the Alipay tip. With balance
	 * 150.00, usedBalance caps at 100, the payable amount is ￥0.00 and the balance-only tip is
	 * shown.
	 */
	private void invalidateMoney() {
		// Also absorbs calls from the checkbox listener that arrive before payOrderProfile is set.
		if (isExistPasswordLoaded && orderProfileLoaded) {

			if (svPayProfileContainer.getVisibility() == View.GONE) {
				svPayProfileContainer.setVisibility(View.VISIBLE);
			}

			if (vLoadingTip.getVisibility() == View.VISIBLE) {
				vLoadingTip.setVisibility(View.GONE);
			}

			tvBalance.setText("￥" + moneyFormat(payOrderProfile.getAccountBalance()));
			tvOrderMoney.setText(moneyFormat(payOrderProfile.getOrderPrice()));
			tvOrderShipMoney.setText(moneyFormat(payOrderProfile.getFreight()));
			tvOrderGiftMoney.setText(moneyFormat(payOrderProfile.getUseGiftAmount()));
			tvOrderTaxMoney.setText(moneyFormat(payOrderProfile.getTaxValue()));
			tvOrderCouponMoney.setText(moneyFormat(payOrderProfile.getUseCouponValue()));

			if (rbIsUseBalance.isChecked() && isTradePasswordCorrect) {
				if(payOrderProfile.getAccountBalance() > payOrderProfile.getTotalAmount()){
					usedBalance = payOrderProfile.getTotalAmount();
				}else{
					usedBalance = payOrderProfile.getAccountBalance();
				}
			} else {
				usedBalance = 0;
			}

			tvOrderBalanceMoney.setText(moneyFormat(usedBalance));
			tvOrderTotalMoney.setText("￥" + moneyFormat(payOrderProfile.getTotalAmount() - usedBalance));

			// usedBalance equals the total only when it was copied from the total or from an equal
			// balance, so exact comparison matches the full-coverage case.
			if (payOrderProfile.getTotalAmount() == usedBalance) {
				payOnlyByBalance();
			} else {
				payByAlipay();
			}
		}
	}

	private void payByAlipay() {
		ivAlipayTip.setVisibility(View.VISIBLE);
		tvPayOrderButtonTip.setText(R.string.pay_order_paybutton_alipay_tip);

	}

	private void payOnlyByBalance() {
		ivAlipayTip.setVisibility(View.GONE);
		tvPayOrderButtonTip.setText(R.string.pay_order_paybutton_balance_tip);

	}

	@SuppressLint("DefaultLocale")
	private String moneyFormat(float money) {
		return String.format("%.2f", money);
	}

	private void onAttach() {
		((TextView) ViewHolder.get(this, R.id.titlebar_title_text).getView())
				.setText(R.string.pay_order_title);
		ImageButton backButton = (ImageButton) ViewHolder.get(this, R.id.titlebar_left_button)
				.getView();
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// Clicks force the checked state to match whether a trade password exists; without one the
		// box stays off and a toast asks the user to set one up.
		rbIsUseBalance = (RadioButton) ViewHolder.get(this, R.id.rbIsUseBalance).getView();
		rbIsUseBalance.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isExistPassword) {
					rbIsUseBalance.setChecked(true);
				} else {
					rbIsUseBalance.setChecked(false);
					Toast.makeText(getBaseContext(), "请先到shop.example设置支付密码", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		// Every check change redraws. Turning the box on with a password opens the verification
		// dialog, whose result returns through the is_trade_password_correct handler. A value left
		// true from an earlier check applies the balance before the dialog is answered.
		rbIsUseBalance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				invalidateMoney();
				if (isChecked && isExistPassword) {
					HoloDialogFragment
							.createBuilder(PayActivity.this)
							.setMessage(
									ViewHolder.create(PayActivity.this,
											R.layout.pay_order_check_password,
											new ViewHolder.OnViewCreatedHandler() {

												@Override
												public void onViewCreated(View view) {
													TextView tvPasswordTip = (TextView) ViewHolder
															.get(view, R.id.tvPasswordTip).getView();
													tvPasswordTip.setText(Html.fromHtml(TextHolder
															.get(R.string.pay_order_password_tip)
															.getText()));

												}
											}))
							.setNegativeButton(TextHolder.get(R.string.dialog_button_cancel),
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											rbIsUseBalance.setChecked(false);
										}
									})
							.setPositiveButton(TextHolder.get(R.string.dialog_button_okay),
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											TextView tvPasswordTip = (TextView) ViewHolder.get(v,
													R.id.etPassword).getView();
											// Kept for getTradePassword, which returns it only
											// once verified; an empty entry unchecks the box
											// without contacting the server.
											tradePassword = tvPasswordTip.getText().toString();
											if (TextUtils.isEmpty(tradePassword)) {
												GlobalHelper
														.popupToast(TextHolder
																.get(R.string.pay_order_password_empty_tip)
																.getText());
												rbIsUseBalance.setChecked(false);
											} else {
												dataService
														.loadIsTradePasswordCorrect(tradePassword);
											}

										}
									}).setCancelable(false).show();

				} else {
					invalidateMoney();
				}
			}
		});

		svPayProfileContainer = ViewHolder.get(this, R.id.svPayProfileContainer).getView();
		vLoadingTip = ViewHolder.get(this, R.id.llLoadingContainer).getView();
		llOrderProfileContainer = ViewHolder.get(this, R.id.llOrderProfileContainer).getView();

		llBalanceContainer = ViewHolder.get(this, R.id.llBalanceContainer).getView();
		// The whole balance row behaves like a click on the checkbox.
		llBalanceContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isExistPassword) {
					rbIsUseBalance.setChecked(true);
				} else {
					rbIsUseBalance.setChecked(false);
					Toast.makeText(getBaseContext(), "请先到shop.example设置支付密码", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		rlBanlanceHeader = ViewHolder.get(this, R.id.rlBanlanceHeader).getView();
		tvBalance = (TextView) ViewHolder.get(this, R.id.tvBalance).getView();
		tvBalanceDisableTip = (TextView) ViewHolder.get(this, R.id.tvBalanceDisableTip).getView();
		tvOrderMoney = (TextView) ViewHolder.get(this, R.id.tvOrderMoney).getView();
		tvOrderShipMoney = (TextView) ViewHolder.get(this, R.id.tvOrderShipMoney).getView();
		tvOrderGiftMoney = (TextView) ViewHolder.get(this, R.id.tvOrderGiftMoney).getView();
		tvOrderTaxMoney = (TextView) ViewHolder.get(this, R.id.tvOrderTaxMoney).getView();
		tvOrderCouponMoney = (TextView) ViewHolder.get(this, R.id.tvOrderCouponMoney).getView();
		tvOrderBalanceMoney = (TextView) ViewHolder.get(this, R.id.tvOrderBalanceMoney).getView();
		tvOrderTotalMoney = (TextView) ViewHolder.get(this, R.id.tvOrderTotalMoney).getView();

		rlPayButton = ViewHolder.get(this, R.id.rlPayButton).getView();
		ivAlipayTip = (ImageView) ViewHolder.get(this, R.id.ivAlipayTip).getView();
		tvPayOrderButtonTip = (TextView) ViewHolder.get(this, R.id.tvPayOrderButtonTip).getView();

		// An order whose useBalance is disable turns off balance use and shows the order's own
		// tip.
		String balance = order.getUseBalance();
		if (!TextUtils.isEmpty(balance) && balance.equals("disable")) {

			tvBalanceDisableTip.setText(order.getBalanceTip());
			tvBalanceDisableTip.setVisibility(View.VISIBLE);
			rbIsUseBalance.setEnabled(false);
			llBalanceContainer.setEnabled(false);
		}

		// Submits the current usedBalance and pay type, so it relies on invalidateMoney having run
		// after the last checkbox change.
		rlPayButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dataService.loadPayResult(order.getOrderId(), payOrderProfile.getTotalAmount(),
						getPayType(), getTradePassword(), usedBalance);

			}
		});

		// The loads start last, after every view field is looked up, because their handlers write
		// to these views; the loading tip stays until invalidateMoney swaps it out.
		svPayProfileContainer.setVisibility(View.GONE);
		vLoadingTip.setVisibility(View.VISIBLE);
		dataService.loadIsExistPassword();
		dataService.loadOrderProfile(order.getOrderId());

	}

	protected String getTradePassword() {
		// The password is sent only with verified balance use; otherwise null.
		return rbIsUseBalance.isChecked() && isTradePasswordCorrect ? tradePassword : null;
	}

	private int getPayType() {
		// Example: checked and verified with total 100 and balance 30 gives 70 > 0, so balance
		// plus Alipay (3). A balance of 100 or more gives balance only (1), and unchecked or
		// unverified gives Alipay only (2).
		return rbIsUseBalance.isChecked() && isTradePasswordCorrect ? payOrderProfile
				.getTotalAmount()
				- payOrderProfile.getAccountBalance() > 0 ? PAY_TYPE_BALANCE_AND_ALIPAY
				: PAY_TYPE_BALANCE : PAY_TYPE_ALIPAY;
	}

	private void gotoPaySucc() {
		// Records in the app-wide data set, under the back_by_succ key, that payment succeeded.
		App.get().getDataSet().setData("data://back_by_succ", true);
		// The success page URL joins the web host, a fixed path and query values for access token,
		// user id and order id.
		successUrl = TextHolder.get("%s%s?AccessToken=%s&UserId=%s&tid=%s",
				configService.getWebAppHost(),
				"/forMimevioApp/orders/successful",
				userInfoService.getAccessToken(),
				userInfoService.getUserId(),
				order.getOrderId()).getText();
		Bundle extras = new Bundle();
		extras.putString("extra://web_url", successUrl);
		extras.putBoolean("extra://pay_succ", true);
		extras.putString("extra://web_title", TextHolder
				.get(R.string.pay_order_pay_succ).getText());

		// Opens the page in GeneralWebActivity, flagged as a pay success, and closes this screen.
		ActivityHelper.startActivity(PayActivity.this, GeneralWebActivity.class, extras);
		finish();
	}

	@Override
	public void finish() {
		super.finish();
	}
}
