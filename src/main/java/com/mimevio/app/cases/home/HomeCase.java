/*
 * Hosts the home screen activity as a bottom-tab container with four child cases and routes
 * activity events among them. onCreate registers the tab outlet before adding the children, which
 * register their tab plugs into it by name. onAttach installs handlers that build each tab's icon
 * and label and draw a dot on the cart and self tabs. It then attaches the outlet to the tab
 * holder. Login results and other activity results are forwarded to the active child. Back is
 * handled by the self tab or by an exit confirmation dialog.
 */
package com.mimevio.app.cases.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldavel.app.App;
import com.raldavel.app.Case;
import com.raldavel.holder.FragmentTabHolder;
import com.raldavel.holder.ImageHolder;
import com.raldavel.holder.TextHolder;
import com.raldavel.holder.ViewHolder;
import com.raldavel.holo.dialog.HoloDialogFragment;
import com.raldavel.outlet.tab.FragmentTabSavedOutlet;
import com.raldavel.outlet.tab.ITabPlug;
import com.mimevio.app.R;
import com.mimevio.app.ReqCodes;
import com.mimevio.app.outlet.HomeTabPlug;
import com.mimevio.app.services.IConfigService;
import com.mimevio.app.ui.activity.AbsCaseActivity;
import com.mimevio.app.utils.DensityHelper;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

public class HomeCase extends Case<AbsCaseActivity>  {

	public HomeCase(String name) {
		super(name);
	}
	
	@Inject
	IConfigService configService;
	
	@Override
	public void onCreate() {
		addOutlet("outlet://home-container", new FragmentTabSavedOutlet());
		// 子case
		addCase(new FlashSalesCase(this));
		addCase(new GlobalSalesCase(this));
		addCase(new ShoppingCartCase(this));
	    addCase(new HomeSelfCase(this));
	}
	FragmentTabHolder tabHolder;
	
	@Override
	public void onAttach(final AbsCaseActivity target) {
		// target 的弱引用
	    final WeakReference<AbsCaseActivity> targetRef = new WeakReference<AbsCaseActivity>(target);
		
		// The tab holder is bound to the flHomeContainer view of the attached activity.
		tabHolder = FragmentTabHolder.get(targetRef.get(), R.id.flHomeContainer);
		// 创建Tab上的菜单按钮
		tabHolder.setOnCreateTabIndicatorHandler(new FragmentTabHolder.OnCreateTabIndicatorHandler(){
			@Override
			public View onCreateTabIndicator(ITabPlug plug) {
				HomeTabPlug tabPlug = (HomeTabPlug)plug;
				View view = ViewHolder.create(targetRef.get(), R.layout.item_hometab_indicator)
					.getView();
				
				// 图标
				ImageView ivTabIndicator = (ImageView)ViewHolder.get(view, R.id.ivHomeTabIndicator).getView();
				StateListDrawable sd = new StateListDrawable();  
				// StateListDrawable uses the first state that matches, so the selected icon must
				// be added before WILD_CARD, which matches every state.
				sd.addState(new int[]{android.R.attr.state_selected}, ImageHolder.get(tabPlug.getImageSelectedId()).getAsDrawable()); 
				sd.addState(StateSet.WILD_CARD, ImageHolder.get(tabPlug.getImageId()).getAsDrawable());
				ivTabIndicator.setImageDrawable(sd);
				
				// Tab 文字
				TextView tvTabName = (TextView)ViewHolder.get(view, R.id.tvHomeTabIndicator).getView();
				tvTabName.setTextAppearance(targetRef.get(), R.style.TabHomeText);
				tvTabName.setText(tabPlug.getText().getText());
				
				return view;
			}

		});
		
		
		// 刷新Tab上的数字提示
		tabHolder.setOnInvalidateTabIndicatorHandler(new FragmentTabHolder.OnInvalidateTabIndicatorHandler(){
			@Override
			public void onInvalidateTabIndicator(View vIndicator, ITabPlug plug) {
				HomeTabPlug tabPlug = (HomeTabPlug)plug;
				TextView tvNumbersTip = (TextView)ViewHolder.get(vIndicator, R.id.tvNumbersTip).getView();
				
				// Only the cart and self tab types get a badge; other tabs' badge views are left
				// as they are.
				if(tabPlug.getType() == HomeTabPlug.TYPE_HOME_SHOPPING_CART) {
					// 显示购物车的条目数
					if(tabPlug.getCartQty() > 0) {
						tvNumbersTip.setVisibility(View.VISIBLE);
						setTextNumber(tvNumbersTip, tabPlug.getCartQty());
					} else {
						tvNumbersTip.setVisibility(View.GONE);
					}
				} else if(tabPlug.getType() == HomeTabPlug.TYPE_HOME_SELF) {
					// 显示我的待发货+待收货的条目数
					if(tabPlug.getSelfTotal() > 0) {
						tvNumbersTip.setVisibility(View.VISIBLE);
						setTextNumber(tvNumbersTip, tabPlug.getSelfTotal());
					} else {
						tvNumbersTip.setVisibility(View.GONE);
					}
				}
			}
		});
		
		
		// 输出到tabContainer
		FragmentTabSavedOutlet tabOutlet = (FragmentTabSavedOutlet)getOutlet("outlet://home-container");
		// The outlet is attached only after both handlers are set, so the tabs it creates use
		// them.
		tabOutlet.attach(tabHolder);
	}
	
	/**
	 * The count only decides whether to draw. For a count of 3, the text is cleared and the view
	 * is sized to 5 dip square, giving a plain dot rather than a number. A count of 0 or less
	 * changes nothing.
	 */
	private void  setTextNumber(TextView textView, int count) {
		
		if(count > 0) {
			textView.setText("");
			// 设置圆点的大小
			textView.setHeight(DensityHelper.dip2px(getAttachedObject(), 5));
			textView.setWidth(DensityHelper.dip2px(getAttachedObject(), 5));
		}
		
	}
	
	@Override
	public void onReqBack(int requestCode, int resultCode, Intent data) {
		// After a home login, RESULT_OK goes to the active child or, with no active child, selects
		// the flash-sales tab. RESULT_CANCELED also selects flash sales, and any other result code
		// is ignored.
		if(requestCode == ReqCodes.LOGIN_FOR_HOME) {
			if(resultCode == Activity.RESULT_OK) {
				if( getActiveCase()!=null) {
					getActiveCase().onReqBack(requestCode, resultCode, data);
				}
				else {
					getCase(FlashSalesCase.class.getName()).run();
				}
			} else if(resultCode == Activity.RESULT_CANCELED) {
				getCase(FlashSalesCase.class.getName()).run();
			}
		}
		// 只转发HOME的Case
		else {
			// Request codes other than the home login go straight to the active child case.
			getActiveCase().onReqBack(requestCode, resultCode, data);
		}
	}
	
	@Override
	public boolean onBack() {
		boolean isExit = true;
		if(getActiveCase() != null) {
			// Only the self tab may consume the back press; any other active tab leads to the exit
			// dialog.
			if(getActiveCase() == getCase(HomeSelfCase.class.getName())) {
				// If the self tab returns true it handled back itself, so no exit dialog is shown.
				if(getActiveCase().onBack()) {
					isExit = false;
				}
			}
		}
		if(isExit) {
			HoloDialogFragment.createBuilder(getAttachedObject())
		        .setMessage(TextHolder.get(R.string.global_exit_tip))
		        .setPositiveButton(TextHolder.get(R.string.dialog_button_okay),new View.OnClickListener(){
	                  public void onClick( View v )
	                  {
	  					// Confirming exits the app, then releases its runtime environment, then
	  					// finishes the home activity, in that order.
	  					App.get().exit();
	  					// 销毁运行环境的资源。
	  					App.get().onDestroyEnvironment();
	  					getAttachedObject().finish();
	                  }
		         } )
		        .setNegativeButton(TextHolder.get(R.string.dialog_button_cancel), null)
		        .show();
		}
		// Back is always reported as handled here, even when only the dialog is shown.
		return true;
		
	}
	
}
