/*
 * Lists news favorites kept on the device under the key "collection". setListener reads the list
 * with Utils.read and attaches an adapter only when the list is non-null and non-empty. The
 * adapter reads the activity's collectionBeans directly, so screen and stored copy share one list.
 * Tapping a row's image area opens NewsDetailActivity with that item's fields as extras, and its
 * delete button removes the item, writes the whole list back and re-binds the adapter.
 */
package com.dorvalio.project.module.set;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvalio.frame.base.Base1Activity;
import com.dorvalio.project.common.Constants;
import com.dorvalio.project.module.R;
import com.dorvalio.project.module.db.CollectionDBDao;
import com.dorvalio.project.module.news.activity.NewsDetailActivity;
import com.dorvalio.project.module.set.bean.CollectionBean;
import com.dorvalio.project.utils.Utils;
import com.dorvalio.project.view.NetworkedCacheableImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.commons.codec.binary.Base64;

public class FavoriteActivity extends Base1Activity {
	
	private ListView shouchang_lv;
	private Button axure_base_top_leftbtn;
	private TextView axure_base_top_title;
	private FavoriteAdapter adapter;
	Context mContext;
	private CollectionDBDao collectionDBDao;
	/**
	 * Single source for the adapter; any change must be saved back with Utils.write under
	 * "collection" to outlive this screen.
	 */
	private ArrayList<CollectionBean> collectionBeans;// 保存本地收藏的数据
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);
		// 禁止默认的页面统计方式
		com.umeng.analytics.MobclickAgent.openActivityDurationTrack(false);
		mContext=this;
	}
	
	@Override
	protected void findViews() {
		shouchang_lv=(ListView) findViewById(R.id.shouchang_lv);
		axure_base_top_leftbtn=(Button) findViewById(R.id.axure_base_top_leftbtn);
		axure_base_top_title=(TextView) findViewById(R.id.axure_base_top_title);
	}
	@Override
	protected void setListener() {
		axure_base_top_title.setText("收藏");
		axure_base_top_leftbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Loaded here rather than in onCreate, so the list is read whenever setListener runs.
		collectionBeans=(ArrayList<CollectionBean>) Utils.read(mContext, "collection");//读入收藏数据
		if(collectionBeans!=null&&collectionBeans.size()>0){
			 adapter=new FavoriteAdapter(this);
			shouchang_lv.setAdapter(adapter);
		}

		shouchang_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

			}
		});
		}
	
	@Override
	protected void onResume() {
		MobclickAgent.onPageStart("FavoriteActivity");
		MobclickAgent.onResume(this);
		super.onResume();
		Constants.PAGE = "";
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FavoriteActivity");
		MobclickAgent.onPause(this);
	}
	public class FavoriteAdapter extends BaseAdapter {
		private Context context;
		public FavoriteAdapter(Context context) {
			this.context = context;
		}
		@Override
		public int getCount() {
			// Safe to read without a null check because the adapter is only created when the list
			// is non-null.
			return collectionBeans.size();
		}


		@Override
		public Object getItem(int position) {
			return collectionBeans.get(position);
		}


		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// First use inflates the row and caches its children in a ViewHolder stored as the
			// tag; recycled rows reuse it. Listeners are set again on every bind so they capture
			// this row's position.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context,R.layout.favorite_item, null);
				holder.photo_iv = (NetworkedCacheableImageView) convertView.findViewById(R.id.photo_iv);
				holder.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
				holder.content_tv=(TextView) convertView.findViewById(R.id.content_tv);
				holder.clen_bt=(Button) convertView.findViewById(R.id.clen_bt);
				holder.time_tv=(TextView) convertView.findViewById(R.id.time_tv);
				holder.layout_photo_rl=(RelativeLayout) convertView.findViewById(R.id.layout_photo_rl);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			String iconPath =collectionBeans.get(position).getImage();

			System.out.println("iconPath:" + iconPath);
			// A null or empty path uses the default drawable. Otherwise the path's bytes (platform
			// default charset) are Base64-encoded and appended to a fixed 210x150 resize URL; for
			// example, "a.jpg" becomes "YS5qcGc=".
			if (iconPath != null && !iconPath.equals("")) {
				iconPath = "http://api.news.example/news/service/photo/resize/210x150/"+ new String(Base64.encodeBase64(iconPath.getBytes()));
				holder.photo_iv.loadImage(iconPath, false, null);
			} else {
				holder.photo_iv.setImageResource(R.drawable.default_bg800);
			}
			holder.title_tv.setText(collectionBeans.get(position).getTitle());
			holder.content_tv.setText(collectionBeans.get(position).getDescription());
			holder.time_tv.setText(collectionBeans.get(position).getDate());
			holder.layout_photo_rl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The link is sent under both "sourceUrl" and "link"; getDate().toString()
					// requires every stored item to have a non-null date.
					startActivity(new Intent(FavoriteActivity.this, NewsDetailActivity.class)
							.putExtra("contentIndexId",collectionBeans.get(position).getContentIndexId())//id
							.putExtra("contentText",collectionBeans.get(position).getContentText())
							.putExtra("title", collectionBeans.get(position).getTitle())
							.putExtra("content", collectionBeans.get(position).getContent())
							.putExtra("sourceUrl", collectionBeans.get(position).getLink())
							.putExtra("date", collectionBeans.get(position).getDate().toString())
							.putExtra("images", collectionBeans.get(position).getImage())
							.putExtra("description",collectionBeans.get(position).getDescription())
							.putExtra("link",collectionBeans.get(position).getLink())
							
					);
				}
			});
			holder.clen_bt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Removes by the position captured at bind time, saves the shortened list,
					// then re-sets the adapter so every row is re-bound with fresh positions; an
					// emptied list leaves the adapter with a count of 0.
					collectionBeans.remove(position);
					Utils.write(mContext, "collection", collectionBeans);
					shouchang_lv.setAdapter(adapter);
					notifyDataSetChanged();
				}
			});
			
			
			return convertView;
		}
		class ViewHolder {
			NetworkedCacheableImageView photo_iv;
			TextView title_tv;
			TextView content_tv;
			TextView time_tv;
			Button clen_bt;
			RelativeLayout layout_photo_rl;
		}

	}
	

}
