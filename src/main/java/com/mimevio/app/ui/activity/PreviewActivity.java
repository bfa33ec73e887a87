/*
 * Full-screen pager of images from a list of URLs, opened at a given index. onCreate injects
 * services and reads the URL list and start index from intent extras. The private onCreate then
 * builds a ViewPagerBinder whose item binder turns each URL into a zoomable TouchImageView loaded
 * through imageService, and links the pager to a circle index indicator. Selecting a page resets
 * the zoom of every other page, and a single tap on an image closes the screen.
 */
package com.mimevio.app.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.raldavel.app.App;
import com.raldavel.binder.IContainerBinder;
import com.raldavel.binder.IItemBinder;
import com.raldavel.binder.container.ViewPagerBinder;
import com.raldavel.data.DataList;
import com.raldavel.event.IEventHandler;
import com.raldavel.event.ItemEventArgs;
import com.raldavel.holder.ViewHolder;
import com.raldavel.service.IImageService;
import com.mimevio.app.R;
import com.mimevio.app.widgets.CircleIndexIndicator;
import com.mimevio.app.widgets.TouchImageView;

import java.util.List;

import javax.inject.Inject;

public class PreviewActivity extends BaseActivity {
	public final static String EXTRA_URL_ARRAY = "extra_url_array";
	public final static String EXTRA_URL_CURRENT = "extra_url_current";
	
	@Inject IImageService imageService;
	ViewPagerBinder vpBinder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.mimevio.app.R.layout.activity_preview);
		// Injection must come before the binder creates items, since each item view uses
		// imageService.
		App.get().inject(this);

		List<String> imageUrls = getIntent().getExtras().getStringArrayList(EXTRA_URL_ARRAY);
		// Bundle.getInt returns 0 when the index extra is absent.
		int currIndex = getIntent().getExtras().getInt(EXTRA_URL_CURRENT);
		onCreate(new DataList<String>(imageUrls), currIndex);
	}
	
	private void onCreate(DataList<String> datas, int currIndex) {
		vpBinder = new ViewPagerBinder(new IItemBinder() {

			@Override
			public View onCreateItemView(View convertView, Object item,
					IContainerBinder container) {
				String imageUrl = (String) item;
				// Reuses the pager's recycled view when one is given; the placeholder colour is
				// set first so a reused view does not keep its previous image while the new one
				// loads.
				if(convertView == null)
					convertView = new TouchImageView(PreviewActivity.this);
				if(convertView != null) {
					TouchImageView ivPreview = (TouchImageView)convertView;
					ivPreview.setImageResource(R.color.divider_line);
					
					ivPreview.setOnSingleTapListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
						}});
					
					imageService.bind(imageUrl, ivPreview);
				}
				return convertView;
			}});

		vpBinder.getItemSelectedEvent().addEventHandler(new IEventHandler<ItemEventArgs>() {

			@Override
			public void process(Object sender, ItemEventArgs args) {
				// Only views the binder still holds are reset; getViewOf may return null for pages
				// not currently created.
				for(int i=0; i<vpBinder.getDataSource().getItemCount(); i++) {
					if(i != args.getIndex()) {
						TouchImageView ivPreview = (TouchImageView)vpBinder.getViewOf(vpBinder.getDataSource().getItem(i));
						if(ivPreview != null)
							ivPreview.resetZoom();
					}
				}
			}});
		
		ViewPager vpPreviews = (ViewPager)ViewHolder.get(this, R.id.vpPreviews).getView();
		CircleIndexIndicator indicator = (CircleIndexIndicator)ViewHolder.get(this, R.id.ciiIndicator).getView();
		vpBinder.bind(vpPreviews, datas, indicator, false);
		// Set after bind so the pager already has its items; ViewPager clamps an index past the
		// end.
		vpPreviews.setCurrentItem(currIndex);
	}
}
