package com.mimevio.app.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.raldavel.app.App;
import com.raldavel.data.Settings;
import com.raldavel.holder.TextHolder;
import com.raldavel.holo.dialog.HoloDialogFragment;
import com.umeng.update.UmengUpdateAgent;
import com.mimevio.app.R;
import com.mimevio.app.cases.home.FlashSalesCase;
import com.mimevio.app.cases.home.GlobalSalesCase;
import com.mimevio.app.cases.home.ShoppingCartCase;
import com.mimevio.app.services.IConfigService;
import com.mimevio.app.services.IQtyService;
import com.mimevio.app.utils.ActivityHelper;
import com.mimevio.app.utils.GlobalHelper;

import javax.inject.Inject;

public class HomeActivity extends AbsCaseActivity {

	@Inject
	IQtyService qtyService;

	@Inject
	IConfigService configService;

	@Inject
	Settings settings;
	
	/**
	 * Holds the time in milliseconds of the last onRestart. It starts at 0, so the first restart
	 * always counts as more than 20 seconds later.
	 */
	long lastRefreshTimeTick;
	
	
	@Override
	protected String getCaseName() {
		return "HomeCase";
	}

	@Override
	protected void onCreate() {
		setContentView(R.layout.activity_home);

		UmengUpdateAgent.update(this);

		// getNewVersion reads configService right after this, so injection has to happen before
		// that call.
		App.get().inject(this);

		getNewVersion();
	}

	public void onResume() {
		super.onResume();

		qtyService.refershAllQty();

		// The null check comes first because the flag may never have been set, and unboxing null
		// would throw.
		if (App.get().getDataSet().getData("data://back_by_succ") != null
				&& (Boolean) App.get().getDataSet()
						.getData("data://back_by_succ")) {

			if (getCase().getActiveCase() == getCase().getCase(
					ShoppingCartCase.class.getName())) {
				// 当前是购物车页面状态 切换到 特卖页面
				getCase().getCase(FlashSalesCase.class.getName()).run();
			}

			App.get().getDataSet().setData("data://back_by_succ", false);
		}
	}

	public void onVersionLatest() {

	}

	public void onVersionNeedUpdate(String newVersion, String downloadUrl) {

	}

	// 弹出新版本对话框
	public void alertNewVersionDialog(final boolean isForce, final String url) {
		// With isForce true, both buttons exit the app and finish this activity. With false, OK
		// only opens the link and Cancel does nothing.
		final String newUrl = GlobalHelper.getRandomUrl(url);
		HoloDialogFragment
				.createBuilder(this)
				.setMessage(
						TextHolder.get(configService.getDisplayText()))
				.setPositiveButton(
						TextHolder
								.get(R.string.dialog_button_okay),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!TextUtils.isEmpty(newUrl)) {
									startActivity(new Intent(
											Intent.ACTION_VIEW, Uri
													.parse(newUrl)));
								}

								// 强制 升级，进入更新页后 退出当前App
								if (isForce) {
									App.get().exit();
									App.get().onDestroyEnvironment();
									HomeActivity.this.finish();
								}
							}
						})
				.setNegativeButton(
						TextHolder
								.get(R.string.dialog_button_cancel),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// 强制 升级，直接退出当前App
								if (isForce) {
									App.get().exit();
									App.get().onDestroyEnvironment();
									HomeActivity.this.finish();
								}
							}
						}).show();

	}

	// 获得新版本
	public void getNewVersion() {
		// Status 2 shows an optional update dialog and 3 a forced one. Any other positive value
		// counts as latest, and 0 or below does nothing; for example, status 1 only calls
		// onVersionLatest.
		if (configService.getVersionStatus() > 0) {
			if (configService.getVersionStatus() == 2) {
				onVersionNeedUpdate(configService.getNewestVersion(),
						configService.getAppDownloadUrl());
				alertNewVersionDialog(false,
						configService.getAppDownloadUrl());
			} else if (configService.getVersionStatus() == 3) {
				onVersionNeedUpdate(configService.getNewestVersion(),
						configService.getAppDownloadUrl());
				alertNewVersionDialog(true,
						configService.getAppDownloadUrl());
			} else {
				onVersionLatest();
			}
		}
	}
	
	@Override
	protected void onRestart() {
		// Example: a restart 25000 ms after the previous one exceeds 20*1000 and sets the load
		// flag for whichever of the flash or global sales cases is active. Other cases set
		// nothing.
		if((System.currentTimeMillis() - lastRefreshTimeTick) > 20*1000){
			if(getCase().getActiveCase() == getCase().getCase(FlashSalesCase.class.getName()))
				settings.setProperty("data://flash_sales_case_web_load", true);
			else if(getCase().getActiveCase() == getCase().getCase(GlobalSalesCase.class.getName()))
				settings.setProperty("data://global_sales_case_web_load", true);
		}
		lastRefreshTimeTick = System.currentTimeMillis();
			
		super.onRestart();
	}

	protected void onStop() {
		super.onStop();

		settings.setProperty("settings://app_is_running_backgroud",
				ActivityHelper.isBackground(this));
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}
}
