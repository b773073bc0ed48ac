/*
 * Shows a first-run guide of three swipeable pages, or skips straight to the news screen when a
 * stored flag says the guide was already built. onCreate reads and writes the "key" entry in the
 * "onelogin" preferences. On a first run it builds two image pages from decoded bitmaps plus one
 * inflated layout page, and hands them to a ViewPager adapter. onTouch follows each gesture on the
 * pager and, after a leftward swipe of more than 100 pixels on the third page, opens the news
 * screen and finishes.
 */
package com.dorvalio.project.module;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.dorvalio.base.BaseTopBottomActivity;
import com.dorvalio.project.module.news.activity.NewsActivity;
import com.dorvalio.project.utils.BitmapCache;

import java.util.ArrayList;

public class GuideActivity extends BaseTopBottomActivity implements OnTouchListener {

	private android.support.v4.view.ViewPager viewPager; // viewpager
	private ArrayList<View> pageViews; // 页面集合
	private ViewGroup main; // 主页面
	private LinearLayout ll;
	private ImageView iv;
	private ImageView[] images;
	/**
	 * Set only in onTouch: firstX at ACTION_DOWN, lastX at every down and move event, and Curpage
	 * from the pager at every event.
	 */
	private int lastX, firstX, Curpage; // 滑动的结束坐标，起始坐标，当前页面

	private boolean from, isEnterHome;
	private SharedPreferences sp;
	String help = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// In the "onelogin" preferences, a "key" value of "1" marks that the guide has already
		// been built once.
		sp = getSharedPreferences("onelogin", Context.MODE_PRIVATE);
		help = getIntent().getStringExtra("helper");
		String one = sp.getString("key", "");
		// When the flag is "1", the news screen starts and this activity finishes without building
		// any views, so viewPager stays null here.
		if ("1".equals(one)) {
			startActivity(new Intent(this,NewsActivity.class));
			finish();
		} else {
			// The flag is written as soon as the guide is first built, so the next launch skips it
			// even if the user never swipes past the last page; commit writes synchronously.
			sp.edit().putString("key", "1").commit();
			// LayoutInflater 的作用：对于一个没有被载入或者想要动态载入的界面，都需要LayoutInflater.inflate()来载入，LayoutInflater是用来找res/layout/下的xml布局文件，并且实例化；
			LayoutInflater inflater = getLayoutInflater();
			View v = inflater.inflate(R.layout.layout_guide_item, null);

			pageViews = new ArrayList<View>();
			int[] is = { R.drawable.loading_bg1, R.drawable.loading_bg2,
					R.drawable.loading_bg3, R.drawable.loading_bg3 };
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// A sample size of 4 decodes each image at a quarter of its width and height, one
			// sixteenth of the pixels, to keep memory down for full-screen backgrounds.
			opts.inSampleSize = 4;
			BitmapCache cache = BitmapCache.getInstance();
			Bitmap bmp1 = BitmapFactory.decodeResource(getResources(),
					R.drawable.loading_bg1, opts);
			Bitmap bmp2 = BitmapFactory.decodeResource(getResources(),
					R.drawable.loading_bg2, opts);
			cache.addCacheBitmap(bmp1, 1);
			cache.addCacheBitmap(bmp2, 2);

			ImageView imageView1 = new ImageView(this);
			imageView1.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			imageView1.setScaleType(ScaleType.FIT_XY);
			// The page image is whatever the cache returns for the drawable id and this context;
			// it is not bmp1 itself.
			imageView1
					.setImageBitmap(cache.getBitmap(R.drawable.loading_bg1, this));
			pageViews.add(imageView1);
			ImageView imageView2 = new ImageView(this);
			imageView2.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			imageView2.setScaleType(ScaleType.FIT_XY);
			imageView2
					.setImageBitmap(cache.getBitmap(R.drawable.loading_bg2,this));
			pageViews.add(imageView2);
			bmp1.recycle();
			bmp2.recycle();
			// The inflated guide item layout becomes the third page, index 2, which is the index
			// onTouch checks before leaving the guide.
			pageViews.add(v);

			main = (ViewGroup) inflater.inflate(R.layout.activity_guide, null);
			viewPager = (android.support.v4.view.ViewPager) main
					.findViewById(R.id.guidePages);
			setContentView(main);
			// ViewPager设置适配器
			viewPager.setAdapter(new ViewPagerAdapter(pageViews));
			// The activity itself listens to touches so it can see swipes that the pager also
			// handles.
			viewPager.setOnTouchListener(this);
		}
	}

	@Override
	protected void findViews() {
	}

	@Override
	protected void setListener() {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The page is read on every event, so the ACTION_UP test uses the page showing when the
		// finger lifts.
		Curpage = viewPager.getCurrentItem();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Both coordinates start at the down point, so a tap with no movement gives a
			// difference of 0 and never triggers the exit.
			firstX = lastX = (int) event.getX();
			break;

		case MotionEvent.ACTION_MOVE:
			lastX = (int) event.getX();
			break;

		case MotionEvent.ACTION_UP:
			// 在最后一页向左滑动时进入主页
			if (lastX - firstX < -100 && Curpage == 2) {
				Intent intent = new Intent();
				// CLEAR_TOP removes any activities above an existing news screen in the task
				// instead of stacking another on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(GuideActivity.this, NewsActivity.class);
				startActivity(intent);
				sp.edit().putString("key", "1").commit();
				finish();

			}
			break;
		default:
			break;
		}
		// Returning false leaves the event unconsumed, so the ViewPager still performs its own
		// paging.
		return false;
	}

}
