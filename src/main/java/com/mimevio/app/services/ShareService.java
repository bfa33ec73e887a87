/*
 * Opens the one-key share panel for a product or for general content. Each call first copies its
 * arguments into instance fields, then builds an OnekeyShare whose title and text are the content
 * followed by a space and the URL. Every share attaches the two callbacks built in start: one
 * toasts the outcome, and the customize callback rewrites the parameters for the two Wechat
 * platforms from the same fields at share time. Because the fields are shared, each share uses
 * whatever the most recent call stored. start must run before sharing, or null callbacks are
 * attached.
 */
package com.mimevio.app.services;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.raldavel.holder.TextHolder;
import com.raldavel.service.IUITaskService;
import com.raldavel.util.Logger;
import com.mimevio.app.R;
import com.mimevio.app.utils.GlobalHelper;

import java.util.HashMap;

import javax.inject.Inject;

public class ShareService implements IShareService{
	@Inject
	IConfigService configService;
	PlatformActionListener onShareCompletedListener;
	ShareContentCustomizeCallback onCreateShareContentListener;
	String shareTitle;
	String shareContent;
	String shareIconUrl;
	String shareUrl;
	String sharePrice;
	@Override
	public void shareSubject(Context context,String shareTitle, String sharePicUrl,
			String shareUrl, String sharePrice) {
		OnekeyShare oks = new OnekeyShare();
		 this.shareIconUrl = sharePicUrl;
		 this.shareUrl = shareUrl;
		 this.shareIconUrl = sharePicUrl;
		 // sharePrice must be stored before getFullShareText runs, because that method reads the
		 // field instead of taking the price as an argument.
		 this.sharePrice = sharePrice;
		 this.shareTitle = getFullShareText(shareTitle);//标题
		 // For a product share, the title and the content hold the same templated text.
		 this.shareContent = getFullShareText(shareTitle);//内容
		 
		        oks.setTitle(this.shareContent+" "+this.shareUrl);
		        oks.setText(this.shareContent+" "+this.shareUrl);
		        oks.setImageUrl(this.shareIconUrl);
		        oks.setUrl(this.shareUrl);
		        Logger.debug("分享的内容"+this.shareContent+"   "+shareUrl+"   "+this.shareIconUrl+"    "+shareUrl);
		       oks.setCallback(onShareCompletedListener);
		       
		       oks.setShareContentCustomizeCallback(onCreateShareContentListener);
		       
		       
		       oks.show(context);
		
		
		
	}

	@Override
	public void generalShare(Context context, String shareTitle, String shareTip,
			String sharePicUrl, String shareUrl) {
		OnekeyShare oks = new OnekeyShare();
		 this.shareIconUrl = sharePicUrl;
		 this.shareUrl = shareUrl;//分享URl
		 
		 // No template is applied here: the title and tip are stored as given, and sharePrice
		 // keeps whatever the last product share left in it.
		 this.shareTitle = shareTitle;//标题
		 this.shareContent = shareTip;//内容
		 
		        oks.setTitle(this.shareContent+" "+this.shareUrl);
		        oks.setText(this.shareContent+" "+this.shareUrl);
		        oks.setImageUrl(this.shareIconUrl);
		        oks.setUrl(this.shareUrl);
		        Logger.debug("分享的内容"+this.shareContent+"   "+shareUrl+"   "+this.shareIconUrl+"    "+shareUrl);
		       oks.setCallback(onShareCompletedListener);
		       
		       oks.setShareContentCustomizeCallback(onCreateShareContentListener);
		       
		       
		       oks.show(context);
		
	}

	@Inject
	IUITaskService uiTask;
	@Override
	public void start() {
		onShareCompletedListener = new PlatformActionListener() {
			
			@Override
			public void onError(Platform platform, int action, Throwable t) {
				
				uiTask.run(new Runnable() {
					
					@Override
					public void run() {
						GlobalHelper.popupToast(TextHolder.get(R.string.share_fail_tip).getText());
					}
				});
			}
			
			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				
				
				// Success is toasted only when a platform is present and reports valid
				// authorization; otherwise completion is silent.
				if(platform != null && platform.isAuthValid()){
					uiTask.run(new Runnable() {
						
						@Override
						public void run() {
							
							GlobalHelper.popupToast(TextHolder.get(R.string.share_succ_tip).getText());
						}

						
					});
					
					
				}
				
			} 
			
			@Override
			public void onCancel(Platform platform, int action) {
				
				GlobalHelper.popupToast(TextHolder.get(R.string.share_cancel_tip).getText());
				
			}
		};
		
		
		onCreateShareContentListener = new ShareContentCustomizeCallback(){

			// For platforms other than the two Wechat ones, the parameters are left as OnekeyShare
			// set them. The Wechat branches use the separate title field instead of content plus
			// URL.
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// WeChat and Moments share as a web page (share type 4)
				if (Wechat.NAME.equals(platform.getName())) {
					paramsToShare.setShareType(4);
					
					 paramsToShare.setTitle(shareTitle);
					 paramsToShare.setText(shareContent);
					 paramsToShare.setImageUrl(shareIconUrl);
					 paramsToShare.setUrl(shareUrl);
		        }else if(WechatMoments.NAME.equals(platform.getName())){
		              paramsToShare.setShareType(4);
		              paramsToShare.setTitle(shareTitle);
					 paramsToShare.setText(shareContent);
					 paramsToShare.setImageUrl(shareIconUrl);
					 paramsToShare.setUrl(shareUrl);
		        }
				
			}

			
			
		};
	}

	// Fills the configured product share template with the text and price; falls back to the plain text.
	private String getFullShareText(String subShareText){
		String result = null;
		try{
			// Example: with a template such as "%@ only %.2f", text "Shoes" and price "12.5", the
			// result is "Shoes only 12.50". A null price replaces the price slot with an empty
			// string.
			result = configService.getShareProductText().replace("%@", subShareText).replace("%.2f", sharePrice==null?"":String.format("%.2f", Float.parseFloat(sharePrice)));				
		}catch(Throwable tr){
			Logger.error(tr);
		}finally{
			// The finally block falls back to the raw text whenever no templated result was
			// produced, so this returns null only when the input text itself is null.
			if(result == null){
				result = subShareText;
			}
		}
		
		return result;
	}
	
	@Override
	public Class<?>[] getDependencyServices() {
		return null;
	}

	@Override
	public void stop() {
		
	}

	@Override
	public boolean canStop() {
		return true;
	}

}
