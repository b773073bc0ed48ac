/*
 * Feeds a news list where the row at position 0 shows a three-page image carousel above the first
 * list item, and every other row shows only its item's title, description, time and thumbnail. The
 * carousel state sits in static fields (dots, images, titles, listViewPageNews, bitmapCache), so
 * getView for position 0 fills them before MyPagerAdapter and the single-touch listener read them.
 * Tapping a row records its content index id, saves the id list under the key "read" through
 * GloableData, and opens NewsDetailActivity with the item's fields as extras. Carousel images come
 * from an SD-card file cache, then an in-memory soft-reference cache, then a background download
 * in loadimage.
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
import android.util.Log;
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

public class NewsHotAdapter extends BaseAdapter {
	/**
	 * In-memory fallback used only when no SD card exists; it maps the full image path to a soft
	 * reference, so the garbage collector may clear entries under memory pressure, and getView
	 * treats a cleared one as a miss.
	 */
	private static HashMap<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
	ArrayList<NewsBean> listNews;
	Context mContext;
	/**
	 * Static, so each new adapter replaces the carousel list set by any earlier instance; the
	 * single-touch listener reads it at currentItem.
	 */
	static ArrayList<NewsBean> listViewPageNews;
	/**
	 * Content index ids of items already opened, loaded from the saved "read" list; an empty list
	 * is used when nothing was stored, so later contains and add calls never see null.
	 */
	ArrayList<String> listcontentIndexId;
	private static ArrayList<View> dots;
	private static ArrayList<ImageView> images;
	static String[] titles;
	/**
	 * Index of the carousel page now shown; onPageSelected keeps it in step and each pager rebuild
	 * resets it to 0, and the single-touch listener opens this entry.
	 */
	private int currentItem = 0;
	MyPagerAdapter mAdapter = null;

	public NewsHotAdapter(Context mContext, ArrayList<NewsBean> listViewPageNews,
			ArrayList<NewsBean> listNews) {
		this.mContext = mContext;
		NewsHotAdapter.listViewPageNews = listViewPageNews;
		this.listNews = listNews;
		listcontentIndexId = GloableData.read(mContext, "read");
		if (listcontentIndexId == null) {
			listcontentIndexId = new ArrayList<String>();
		}
	}

	/**
	 * Empties the list passed to the constructor in place, so the caller's list is cleared too; no
	 * notifyDataSetChanged is sent here, so the caller must send it for the view to refresh.
	 */
	public void clearlist() {
		listNews.clear();

	}

	public void addMoreNews(ArrayList<NewsBean> value) {

		Log.e("", value.size() + "   " + listNews.size());

		// Appends to the end, so the positions of existing rows stay the same; as with clearlist,
		// no change notification is sent.
		listNews.addAll(value);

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
		// The position serves as the id, so ids change after clearlist or any reordering.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates a row only when there is none to recycle and keeps its child views in a
		// ViewHolder tag, so recycled rows skip findViewById for these fields.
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

		// Position 0 is the combined carousel and first-item row; the carousel data and pager
		// adapter are rebuilt each time this row is bound, replacing the static lists.
		if (position == 0) {
			final TextView title = (TextView) convertView
					.findViewById(R.id.title);
			dots = new ArrayList<View>();
			dots.add(convertView.findViewById(R.id.dot_0));
			dots.add(convertView.findViewById(R.id.dot_1));
			dots.add(convertView.findViewById(R.id.dot_2));

			// 把图跟点放入
			images = new ArrayList<ImageView>();
			titles = new String[3];
			// Builds exactly three pages, so listViewPageNews must hold at least three entries or
			// get throws IndexOutOfBoundsException.
			for (int i = 0, length = listViewPageNews.size(); i < 3; i++) {
				ImageView imageView = new ImageView(mContext);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setImageResource(R.drawable.default_bg800);
				final NewsBean news = listViewPageNews.get(i);
				String imagePath = news.getImage();
				if (imagePath != null && !imagePath.equals("")) {
					// Takes the text after the last slash as the cache file name, e.g. a path
					// ending in /img/abc.jpg gives abc.jpg; with no slash lastIndexOf returns -1,
					// so the whole path is used.
					String iconName = imagePath.substring(
							imagePath.lastIndexOf("/") + 1,
							imagePath.length());

					// With an SD card only the file cache is checked; without one only the memory
					// cache is. A miss in either case starts a download that later replaces the
					// placeholder set above.
					if (Utils.isExistSDCard()) {
						File dir = new File(Utils.IMGCACHE);
						if (!dir.exists())
							dir.mkdirs();
						File file = new File(dir, iconName);
						if (file.exists()) {
							System.out.println("使用缓存");
							imageView.setImageURI(Uri.fromFile(file));
						} else
							loadimage(imageView, news, iconName);

					} else {
						if (bitmapCache.containsKey(imagePath)) {
							SoftReference<Bitmap> sof = bitmapCache
									.get(imagePath);
							Bitmap bit = sof.get();
							// If the reference was cleared, the image is downloaded again.
							if (bit != null)
								imageView.setImageBitmap(bit);
							else
								loadimage(imageView, news, iconName);
						}
						else
							loadimage(imageView, news, iconName);
					}
				}
				// titles and images are filled at the same index, so page i shows images[i] with
				// the title titles[i].
				titles[i] = news.getTitle();
				images.add(imageView);
			}

			// The pager adapter reads the static dots and images lists, so both must be filled
			// before it is set on the pager.
			mAdapter = new MyPagerAdapter();
			holder.act_news_vp.setAdapter(mAdapter);
			holder.layout_viewPage_fl.setVisibility(View.VISIBLE);
			holder.act_news_vp.setOnSingleTouchListener(onSingleTouchListener);
			// The new pager adapter starts on page 0, so do the title, the item to open and the dots.
			currentItem = 0;
			for (int d = 0; d < dots.size(); d++)
				dots.get(d).setBackgroundResource(d == 0 ? R.drawable.img_dian1 : R.drawable.img_dian2);
			title.setText(titles[currentItem]);

			holder.act_news_vp
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

						// Tracks the dot to switch off; it starts at 0 to match the dot lit just
						// above when the pager was reset.
						int oldPosition = 0;

						@Override
						public void onPageSelected(int position) {
							title.setText(titles[position]);// 设置标题

							dots.get(oldPosition).setBackgroundResource(
									R.drawable.img_dian2);
							dots.get(position).setBackgroundResource(
									R.drawable.img_dian1);
							currentItem = position;
							oldPosition = position;
						}

						@Override
						public void onPageScrolled(int arg0, float arg1,
								int arg2) {
						}

						@Override
						public void onPageScrollStateChanged(int state) {
						}
					});

			// The first list item is also shown in this row below the carousel, bound with the
			// same steps as the else branch.
			final NewsBean news = listNews.get(position);
			// The colour is set only once at least one id has been read; with an empty list the
			// row keeps whatever colour its layout or an earlier bind left.
			if (listcontentIndexId != null && (listcontentIndexId.size() > 0)) {
				if (listcontentIndexId.contains(news.getContentIndexId()))
					holder.layout_news_title.setTextColor(mContext
							.getResources().getColor(R.color.hui));
				else // a recycled row may have shown a read item
					holder.layout_news_title.setTextColor(mContext
							.getResources().getColor(R.color.news_title));

			}
			holder.layout_news_title.setText(Html.fromHtml(news.getTitle()));
			holder.layout_news_content.setText(Html.fromHtml(news
					.getDescription()));
			// getDate is trimmed and parsed as an int, so a non-numeric value makes
			// Integer.valueOf throw NumberFormatException during binding.
			holder.layout_news_time.setText(Utils.paserTime(Integer
					.valueOf(news.getDate().toString().trim())));
			// 加载图片
			String imagePath = news.getImage();
			if (imagePath != null && !imagePath.equals("")) {
				// The image path is turned into bytes with the platform default charset,
				// Base64-encoded and appended as the last segment of the resize URL.
				imagePath = "http://api.newsportal.example/news/service/photo/resize/210x150/"
						+ new String(Base64.encodeBase64(imagePath.getBytes()));
				holder.layout_news_pic.loadImage(imagePath, false, null);
			}
			holder.layout_news_rl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Only the first tap on an item records and saves it; the title is greyed at
					// once through the tapped view, which works only while the title is a
					// descendant of that RelativeLayout.
					if (!listcontentIndexId.contains(news.getContentIndexId())) {
						listcontentIndexId.add(news.getContentIndexId());
						TextView tv = (TextView) arg0
								.findViewById(R.id.layout_news_title);
						tv.setTextColor(mContext.getResources().getColor(
								R.color.hui));
						GloableData.write(mContext, "read", listcontentIndexId);
					}

					// The detail screen gets the link under both sourceUrl and link, and the date
					// already formatted by Utils.paserTime.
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
		} else {
			final NewsBean news = listNews.get(position);
			// Hides the carousel container, which a recycled row from position 0 may have left
			// visible.
			holder.layout_viewPage_fl.setVisibility(View.GONE);
			if (listcontentIndexId != null && (listcontentIndexId.size() > 0)) {
				if (listcontentIndexId.contains(news.getContentIndexId()))
					holder.layout_news_title.setTextColor(mContext
							.getResources().getColor(R.color.hui));
				else // a recycled row may have shown a read item
					holder.layout_news_title.setTextColor(mContext
							.getResources().getColor(R.color.news_title));

			}
			holder.layout_news_title.setText(Html.fromHtml(news.getTitle()));
			holder.layout_news_content.setText(Html.fromHtml(news
					.getDescription()));
			holder.layout_news_time.setText(Utils.paserTime(Integer
					.valueOf(news.getDate().toString().trim())));
			// 加载图片
			String imagePath = news.getImage();
			if (imagePath != null && !imagePath.equals("")) {
				imagePath = "http://api.newsportal.example/news/service/photo/resize/210x150/"
						+ new String(Base64.encodeBase64(imagePath.getBytes()));
				holder.layout_news_pic.loadImage(imagePath, false, null);
			}
			holder.layout_news_rl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (!listcontentIndexId.contains(news.getContentIndexId())) {
						listcontentIndexId.add(news.getContentIndexId());
						TextView tv = (TextView) arg0
								.findViewById(R.id.layout_news_title);
						tv.setTextColor(mContext.getResources().getColor(
								R.color.hui));
						GloableData.write(mContext, "read", listcontentIndexId);
					}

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
		}
		System.out.println("positon:" + position);
		return convertView;
	}

	private final class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The page count follows dots.size(), which getView makes three, matching the three
			// entries in images.
			return dots.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as its key, so an identity check is
			// enough.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((CustomViewpager) container).removeView((ImageView) object);
		}

		/**
		 * Adds the prebuilt ImageView for this page to the pager; images must already be filled by
		 * getView when the pager asks for pages.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((CustomViewpager) container).addView(images.get(position));

			return images.get(position);
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved and restoreState ignores its input, so this adapter never restores
			// a page from saved state.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	/**
	 * Downloads news.getImage() on a background task and shows the placeholder first; a null
	 * result leaves the placeholder. A successful download is shown, then cached as a full-quality
	 * PNG named iconname in Utils.IMGCACHE when an SD card exists, otherwise as a soft reference
	 * under the full image path, the key getView checks. Any write failure is printed and the
	 * image stays on screen.
	 */
	private void loadimage(final ImageView imageIcon, final NewsBean news,
			final String iconname) {
		LoadImageAsynTask task = new LoadImageAsynTask(
				new LoadImageAsynTask.LoadImageAsynTaskCallback() {
					@Override
					public void beforeLoadImage() {
						imageIcon.setImageResource(R.drawable.default_bg800);
					}

					@Override
					public void afterLoadImage(Bitmap bitmap) {
						if (bitmap != null) {
							System.out.println("下载服务器图片");
							imageIcon.setImageBitmap(bitmap);
							FileOutputStream out;
							try {
								if (Utils.isExistSDCard()) {
									File dir = new File(Utils.IMGCACHE);
									// Creates the cache directory if it is missing, so the file
									// written below has a parent.
									dir.mkdirs();
									File file = new File(dir, iconname);
									out = new FileOutputStream(file);
									bitmap.compress(
											Bitmap.CompressFormat.PNG, 100, out);
									out.close();
								} else {
									// keyed by the full image path, as looked up in getView
									bitmapCache.put(news.getImage(),
											new SoftReference<Bitmap>(bitmap));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
				});
		task.execute(news.getImage());

	}

	/**
	 * Child views of one row, stored as the view's tag so recycled rows reuse them.
	 */
	class ViewHolder {
		TextView layout_news_time;
		NetworkedCacheableImageView layout_news_pic;
		TextView layout_news_title;
		TextView layout_news_content;
		RelativeLayout layout_news_rl;
		CustomViewpager act_news_vp;
		FrameLayout layout_viewPage_fl;
	}

	/**
	 * A tap on the carousel opens the entry at currentItem in listViewPageNews; unlike a list row,
	 * it does not add the item to the read list and sends no link extras.
	 */
	CustomViewpager.OnSingleTouchListener onSingleTouchListener = new CustomViewpager.OnSingleTouchListener() {

		@Override
		public void onSingleTouch() {
			mContext.startActivity(new Intent(mContext,
					NewsDetailActivity.class)
					.putExtra("contentIndexId",
							listViewPageNews.get(currentItem).getContentIndexId())
					.putExtra("title", listViewPageNews.get(currentItem).getTitle())
					.putExtra("contentText",
							listViewPageNews.get(currentItem).getContentText())
					.putExtra(
							"date",
							Utils.paserTime(Integer.valueOf(listViewPageNews.get(
									currentItem).getDate().toString().trim())))
					.putExtra("titleText", listViewPageNews.get(currentItem)
							.getTitleText())
					.putExtra("images",
							listViewPageNews.get(currentItem).getImage())
					.putExtra("description",
							listViewPageNews.get(currentItem).getDescription()));
		}
	};
}
