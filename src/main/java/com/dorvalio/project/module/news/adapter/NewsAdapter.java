/*
 * Backs a news list in which each row shows one NewsBean from listNews and row 0 also hosts a
 * three-page image carousel built from listViewPageNews. getView fills rows through a ViewHolder,
 * loads thumbnails through NetworkedCacheableImageView and, for row 0, rebuilds the carousel
 * views, titles and dots and hands them to MyPagerAdapter. Read state is a list of content index
 * ids, loaded from GloableData under "read" and written back whenever a row is first opened; read
 * titles get the hui colour. Carousel images come from a file in Utils.IMGCACHE, the static
 * soft-reference map, or a download by loadimage that then fills one of those two stores. A row
 * tap or a single tap on the carousel opens NewsDetailActivity, the latter for the page held in
 * currentItem.
 */
package com.dorvalio.project.module.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvalio.project.module.R;
import com.dorvalio.project.module.news.activity.NewsDetailActivity;
import com.dorvalio.project.module.news.bean.NewsBean;
import com.dorvalio.project.module.vote.view.CustomViewpager;
import com.dorvalio.project.utils.GloableData;
import com.dorvalio.project.utils.LoadImageAsynTask;
import com.dorvalio.project.utils.Utils;
import com.dorvalio.project.view.NetworkedCacheableImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.codec.binary.Base64;

public class NewsAdapter extends BaseAdapter {
	Context mContext;
	/**
	 * Ids of items the user has opened; never null after the constructor, since a null read result
	 * is replaced by an empty list.
	 */
	ArrayList<String> listcontentIndexId;
	/**
	 * Static, so every adapter shares it; keys are image file names, and the soft references let
	 * the garbage collector reclaim bitmaps under memory pressure.
	 */
	private static HashMap<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
	MyPagerAdapter mAdapter = null;
	/**
	 * images, dots and titles are parallel: index i holds the view, dot and title of carousel page
	 * i, all rebuilt whenever row 0 is bound.
	 */
	private ArrayList<ImageView> images;
	private ArrayList<View> dots;
	String[] titles;
	/**
	 * Carousel page that is showing, kept by the page-change listener and read by
	 * onSingleTouchListener.
	 */
	private int currentItem;
	ArrayList<NewsBean> listViewPageNews;
	ArrayList<NewsBean> listNews;

	public NewsAdapter(Context context, ArrayList<NewsBean> listViewPageNews,
			ArrayList<NewsBean> listNews) {
		super();
		this.mContext = context;
		this.listViewPageNews = listViewPageNews;
		this.listNews = listNews;
		listcontentIndexId = GloableData.read(context, "read");
		if (listcontentIndexId == null) {
			listcontentIndexId = new ArrayList<String>();
		}
	}

	/**
	 * Both methods change the list the caller passed in, since the constructor keeps that
	 * reference; neither notifies the view, so the caller must call notifyDataSetChanged
	 * afterwards.
	 */
	public void clearlist() {
		listNews.clear();
	}

	public void addMoreNews(ArrayList<NewsBean> listNews2) {
		listNews.addAll(listNews2);
	}

	@Override
	public int getCount() {
		return listNews.size();
	}

	@Override
	public Object getItem(int position) {
		return listNews.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_news_item, null);

			holder = new ViewHolder();
			holder.layout_news_pic = (NetworkedCacheableImageView) convertView
					.findViewById(R.id.layout_news_pic);
			holder.layout_news_title = (TextView) convertView
					.findViewById(R.id.layout_news_title);
			holder.layout_news_content = (TextView) convertView
					.findViewById(R.id.layout_news_content);
			holder.layout_news_time = (TextView) convertView
					.findViewById(R.id.layout_news_time);
			holder.layout_news_rl = (RelativeLayout) convertView
					.findViewById(R.id.layout_news_rl);
			holder.act_news_vp = (CustomViewpager) convertView
					.findViewById(R.id.act_news_vp);
			holder.layout_viewPage_fl = (FrameLayout) convertView
					.findViewById(R.id.layout_viewPage_fl);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Row 0 rebuilds the whole carousel each time it is bound, then also shows listNews.get(0)
		// as a normal row below it.
		if (position == 0) {
			final TextView title = (TextView) convertView
					.findViewById(R.id.title);
			dots = new ArrayList<View>();
			dots.add(convertView.findViewById(R.id.dot_0));
			dots.add(convertView.findViewById(R.id.dot_1));
			dots.add(convertView.findViewById(R.id.dot_2));
			int len = listViewPageNews.size();
			images = new ArrayList<ImageView>();
			titles = new String[3];
			int i;
			// The loop reads three carousel entries, so listViewPageNews needs at least three;
			// with fewer, get(i) throws IndexOutOfBoundsException.
			for (i = 0; i < 3; i++) {
				ImageView imageView = new ImageView(mContext);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setImageResource(R.drawable.default_bg800);
				final NewsBean news = listViewPageNews.get(i);
				String iconPath = news.getImage();
				if (iconPath != null && !iconPath.equals("")) {
					// The cache name is the text after the last slash, so "x/y/pic.jpg" gives
					// "pic.jpg"; different paths ending in the same name share one cache entry.
					String name = iconPath.substring(
							iconPath.lastIndexOf("/") + 1, iconPath.length());
					// The original path is Base64-encoded and appended to a 300x180 resize
					// request.
					iconPath = "http://api.newsportal.example/news/service/photo/resize/300x180/"
							+ new String(Base64.encodeBase64(iconPath
									.getBytes()));
					// With an SD card, the file in IMGCACHE is the only cache checked; the
					// in-memory map is used only when no card is present.
					if (Utils.isExistSDCard()) {
						File file = new File(Utils.IMGCACHE);
						if (!file.exists()) {
							file.mkdirs();
						}
						File photo = new File(file, name);
						if (photo.exists()) {
							System.out.println("使用缓存");
							imageView.setImageURI(Uri.fromFile(photo));
						} else {
							loadimage(imageView, news, name);
						}

					} else if (bitmapCache.containsKey(name)) {
						SoftReference<Bitmap> softRef = bitmapCache
								.get(name);
						// The soft reference may already be cleared. In that case the image is
						// downloaded again.
						Bitmap bmp = softRef.get();
						if (bmp != null) {
							imageView.setImageBitmap(bmp);
						} else {
							loadimage(imageView, news, name);
						}
					} else {
						loadimage(imageView, news, name);
					}
				}
				titles[i] = news.getTitle();
				images.add(imageView);
			}
			mAdapter = new MyPagerAdapter();
			holder.act_news_vp.setAdapter(mAdapter);
			// The new pager adapter starts on page 0, so do the item to open and the dots.
			currentItem = 0;
			for (int d = 0; d < dots.size(); d++)
				dots.get(d).setBackgroundResource(d == 0 ? R.drawable.img_dian1 : R.drawable.img_dian2);
			title.setText(titles[0]);
			holder.layout_viewPage_fl.setVisibility(View.VISIBLE);
			holder.act_news_vp
					.setOnSingleTouchListener(onSingleTouchListener);
			holder.act_news_vp
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

						// Starts at 0 to match the reset above, so the first page change turns off
						// the right dot.
						private int oldPosition = 0;

						public void onPageSelected(int position) {

							title.setText(titles[position]);
							dots.get(oldPosition).setBackgroundResource(
									R.drawable.img_dian2);
							dots.get(position).setBackgroundResource(
									R.drawable.img_dian1);
							currentItem = position;
							oldPosition = position;
						}

						public void onPageScrolled(int arg0, float arg1,
								int arg2) {
						}

						public void onPageScrollStateChanged(int arg0) {

						}
					});
			final NewsBean news = listNews.get(position);

			// An empty read list skips this block, leaving the title colour the row already had.
			if (listcontentIndexId != null && listcontentIndexId.size() > 0) {
				if (listcontentIndexId.contains(news.getContentIndexId())) {
					holder.layout_news_title.setTextColor(mContext
							.getResources().getColor(R.color.hui));
				} else { // a recycled row may have shown a read item
					holder.layout_news_title.setTextColor(mContext
							.getResources().getColor(R.color.news_title));
				}
			}
			holder.layout_news_title.setText(Html.fromHtml(news.getTitle()));
			holder.layout_news_content.setText(Html.fromHtml(news
					.getDescription()));
			// The date is stored as a number in text; Integer.valueOf throws NumberFormatException
			// if the trimmed text is not an integer.
			holder.layout_news_time.setText(Utils.paserTime(Integer
					.valueOf(news.getDate().toString().trim())));
			String iconPath = news.getImage();
			if (iconPath != null && !iconPath.equals("")) {// 获取服务器的图片
				// List thumbnails use the same Base64 scheme as the carousel, at 210x150.
				iconPath = "http://api.newsportal.example/news/service/photo/resize/210x150/"
						+ new String(Base64.encodeBase64(iconPath.getBytes()));
				holder.layout_news_pic.loadImage(iconPath, false, null);
			}
			holder.layout_news_rl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The contains check keeps each id in the list once and writes the list only
					// on an item's first open. v is the clicked layout_news_rl, so the title is
					// looked up inside the tapped row.
					if (!listcontentIndexId.contains(news.getContentIndexId())) {
						TextView layout_news_title = (TextView) v
								.findViewById(R.id.layout_news_title);
						layout_news_title.setTextColor(mContext.getResources()
								.getColor(R.color.hui));
						listcontentIndexId.add(news.getContentIndexId());
						GloableData.write(mContext, "read", listcontentIndexId);
					}
					// sourceUrl and link both carry news.getLink().
					mContext.startActivity(new Intent(mContext,
							NewsDetailActivity.class)
							.putExtra("contentIndexId",
									news.getContentIndexId())
							.putExtra("title", news.getTitle())
							.putExtra("contentText", news.getContentText())
							.putExtra("sourceUrl", news.getLink())
							.putExtra("titleText", news.getTitleText())
							.putExtra(
									"date",
									Utils.paserTime(Integer.valueOf(news
											.getDate().toString().trim())))
							.putExtra("images", news.getImage())
							.putExtra("description", news.getDescription())
							.putExtra("link", news.getLink()));
				}
			});
			return convertView;
		}
		final NewsBean news = listNews.get(position);
		// Rows other than 0 hide the carousel frame, which a recycled row 0 view may still show.
		holder.layout_viewPage_fl.setVisibility(View.GONE);
		if (listcontentIndexId != null && listcontentIndexId.size() > 0) {
			if (listcontentIndexId.contains(news.getContentIndexId())) {
				holder.layout_news_title.setTextColor(mContext.getResources()
						.getColor(R.color.hui));
			} else { // a recycled row may have shown a read item
				holder.layout_news_title.setTextColor(mContext.getResources()
						.getColor(R.color.news_title));
			}
		}
		holder.layout_news_title.setText(Html.fromHtml(news.getTitle()));
		holder.layout_news_content.setText(Html.fromHtml(news.getDescription()));
		holder.layout_news_time.setText(Utils.paserTime(Integer.valueOf(news
				.getDate().toString().trim())));
		String iconPath = news.getImage();
		if (iconPath != null && !iconPath.equals("")) {// 获取服务器的图片
			iconPath = "http://api.newsportal.example/news/service/photo/resize/210x150/"
					+ new String(Base64.encodeBase64(iconPath.getBytes()));
			holder.layout_news_pic.loadImage(iconPath, false, null);
		}
		holder.layout_news_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!listcontentIndexId.contains(news.getContentIndexId())) {
					TextView layout_news_title = (TextView) v
							.findViewById(R.id.layout_news_title);
					layout_news_title.setTextColor(mContext.getResources()
							.getColor(R.color.hui));
					listcontentIndexId.add(news.getContentIndexId());
					GloableData.write(mContext, "read", listcontentIndexId);
				}
				mContext.startActivity(new Intent(mContext,
						NewsDetailActivity.class)
						.putExtra("contentIndexId", news.getContentIndexId())
						.putExtra("title", news.getTitle())
						.putExtra("contentText", news.getContentText())
						.putExtra("sourceUrl", news.getLink())
						.putExtra("titleText", news.getTitleText())
						.putExtra("date",
								Utils.paserTime(Integer.valueOf(news.getDate()
										.toString().trim())))
						.putExtra("images", news.getImage())
						.putExtra("description", news.getDescription())
						.putExtra("link", news.getLink()));
			}
		});
		return convertView;
	}

	// 异步加载记录项的图像
	private void loadimage(final ImageView imageIcon, final NewsBean news,
			final String iconname) {

		// beforeLoadImage shows the placeholder first; on a null bitmap afterLoadImage does
		// nothing, so the placeholder stays.
		LoadImageAsynTask task = new LoadImageAsynTask(
				new LoadImageAsynTask.LoadImageAsynTaskCallback() {
					@Override
					public void beforeLoadImage() {
						imageIcon.setImageResource(R.drawable.default_bg800);
					}

					@Override
					public void afterLoadImage(Bitmap bm) {
						if (bm != null) {
							System.out.println("下载服务器图片");
							imageIcon.setImageBitmap(bm);
							try {
								if (Utils.isExistSDCard()) {
									// 保存到sd卡
									File file = new File(Utils.IMGCACHE);
									file.mkdirs();
									File photo = new File(file, iconname);
									// 按照指定的路径创建文件输出流
									FileOutputStream fileOutputStream = new FileOutputStream(
											photo);
									// PNG is lossless, so the quality argument 100 has no effect;
									// the file is named iconname, the same name getView checks
									// before downloading.
									bm.compress(Bitmap.CompressFormat.PNG, 100,
											fileOutputStream);
									fileOutputStream.close();

								} else {
									// 否则放到缓存
									bitmapCache.put(iconname,
											new SoftReference<Bitmap>(bm));
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

						}

					}

				});
		// The task receives the image path exactly as stored in the bean.
		task.execute(news.getImage());
	}

	/**
	 * Pager over the prebuilt carousel views; its page count is the number of dots, three.
	 */
	private final class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return dots.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the ImageView itself as the page key, so identity comparison
			// is enough to match key and view.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup view, int position, Object object) {
			((CustomViewpager) view).removeView((ImageView) object);
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			((CustomViewpager) view).addView(images.get(position));
			return images.get(position);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// Returning null saves no state, so restoreState has nothing to restore.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

		@Override
		public void finishUpdate(View arg0) {

		}

	}

	/**
	 * Tapping the carousel opens the page chosen by currentItem; unlike a row tap, it passes no
	 * link or sourceUrl and does not mark the item read.
	 */
	CustomViewpager.OnSingleTouchListener onSingleTouchListener = new CustomViewpager.OnSingleTouchListener() {

		@Override
		public void onSingleTouch() {
			mContext.startActivity(new Intent(mContext,
					NewsDetailActivity.class).putExtra("contentIndexId",
					listViewPageNews.get(currentItem).getContentIndexId())
					.putExtra("title", listViewPageNews.get(currentItem).getTitle())
					.putExtra("contentText", listViewPageNews.get(currentItem).getContentText())
					.putExtra(
							"date",
							Utils.paserTime(Integer.valueOf(listViewPageNews.get(currentItem)
									.getDate().toString().trim())))
					.putExtra("titleText", listViewPageNews.get(currentItem).getTitleText())
					.putExtra("images", listViewPageNews.get(currentItem).getImage())
					.putExtra("description", listViewPageNews.get(currentItem).getDescription()));
		}
	};

	/**
	 * Holds the views found in a freshly inflated row, stored as its tag so recycled rows skip
	 * findViewById.
	 */
	class ViewHolder {
		NetworkedCacheableImageView layout_news_pic;
		TextView layout_news_title;
		TextView layout_news_content;
		TextView layout_news_time;
		RelativeLayout layout_news_rl;
		FrameLayout layout_viewPage_fl;
		CustomViewpager act_news_vp;
	}

}
