/*
 * Declares two share entry points: one for a product with a price, and one for general content
 * with a separate tip text.
 */
package com.mimevio.app.services;

import android.content.Context;

import com.raldavel.service.IService;

public interface IShareService extends IService{
	public void shareSubject(Context context,String shareTitle,String sharePicUrl,String shareUrl,String sharePrice);
	public void generalShare(Context context,String shareTitle,String shareTip,String sharePicUrl,String shareUrl);
}
