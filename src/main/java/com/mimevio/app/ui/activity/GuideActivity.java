package com.mimevio.app.ui.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raldavel.data.DataList;
import com.raldavel.data.Settings;
import com.raldavel.holder.ViewHolder;
import com.mimevio.app.R;
import com.mimevio.app.utils.ActivityHelper;
import com.mimevio.app.utils.GlobalHelper;

import java.util.LinkedList;

import javax.inject.Inject;

public class GuideActivity extends BaseActivity{
	DataList<Integer> datas;
	ViewPager vpGuide;
	GestureDetector detector;
	
	@Inject
	Settings settings;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);	
		
		datas = new DataList<Integer>();
		datas.addItem(R.drawable.guide1);
		datas.addItem(R.drawable.guide2);
		datas.addItem(R.drawable.guide3);
		
		detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener(){
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				settings.setProperty("setting://is_update", GlobalHelper.getCurVersionCode(GuideActivity.this));
				ActivityHelper.startActivity(GuideActivity.this, HomeActivity.class);
				GuideActivity.this.finish();
				return true;
			}
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				// The guide ends only on the last page with a leftward swipe. With three images
				// the last index is 2, so a fling from x=600 to x=100 on page 2 exits, while the
				// same fling on page 1 just pages forward.
				if(vpGuide.getCurrentItem() == datas.getItemCount() - 1 &&
						e1.getX() > e2.getX()){
					settings.setProperty("setting://is_update", GlobalHelper.getCurVersionCode(GuideActivity.this));
					ActivityHelper.startActivity(GuideActivity.this, HomeActivity.class);
					GuideActivity.this.finish();
				}
				return super.onFling(e1, e2, velocityX, velocityY);
			}
		});
		
		onAttach();
	}
	
	private void onAttach(){
		vpGuide = (ViewPager)ViewHolder.get(this, R.id.vpGuides).getView();
		vpGuide.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning the detector's result means events it handles are not passed on to the
				// pager's own touch handling.
				return detector.onTouchEvent(event);
			}
		});
		vpGuide.setAdapter(new PagerAdapter(){
			// Pages removed by destroyItem are queued here and taken again by instantiateItem, so
			// views are reused instead of created for each page shown.
			LinkedList<View> savedViews = new LinkedList<View>();
			@Override
			 public int getCount() {
				return datas.getItemCount();
			}
			@Override
            public boolean isViewFromObject(View view, Object object) {  
                return view==(View)object;  
            }
			@Override
            public void destroyItem(ViewGroup container, int position, Object object) {
				savedViews.offer((View)object);
				container.removeView((View)object);
            }
			@Override  
            public Object instantiateItem(ViewGroup container, int position) { 
				// A recycled view is reused when one is queued. Otherwise a new ImageView is built
				// that fills the pager and stretches the image with FIT_XY.
				View convertView = savedViews.poll();
				int resId = datas.getItem(position);
				if(convertView == null){
					ImageView ivGuide = new ImageView(GuideActivity.this);
					ivGuide.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
					ivGuide.setScaleType(ImageView.ScaleType.FIT_XY);
					convertView = ivGuide;
				}
				if(convertView!=null){
					ImageView ivGuide = (ImageView)convertView;
					ivGuide.setImageResource(resId);
				}				
                container.addView(convertView, 0);  
                return convertView;
			}	
		});
	}
}
