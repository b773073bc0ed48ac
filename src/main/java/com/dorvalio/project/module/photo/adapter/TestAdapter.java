/*
 * ListView adapter that shows each Bean as its num and xinqi in R.layout.item. Rows are inflated
 * only when no recycled view is given, and their two TextViews are cached in an ItemView kept as
 * the view's tag.
 */
package com.dorvalio.project.module.photo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvalio.project.module.R;
import com.dorvalio.project.module.photo.bean.Bean;

import java.util.List;

@SuppressLint({ "ViewHolder", "InflateParams" })
public class TestAdapter extends BaseAdapter {

	private Context context;
	
	private List<Bean> list;
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		ItemView item = null;
		
		if(view==null){
			item = new ItemView();
			
			view = LayoutInflater.from(context).inflate(R.layout.item, null);
			
			item.num = (TextView) view.findViewById(R.id.num);
			item.xinq = (TextView) view.findViewById(R.id.xinq);
			
			view.setTag(item);
			
		}else{
			item = (ItemView) view.getTag();
		}
		Bean bean = list.get(position);
		
		// Concatenating with an empty string turns the int into text; setText(int) would instead
		// look the number up as a string resource.
		item.num.setText(bean.getNum()+"");
		item.xinq.setText(bean.getXinqi());
		
		return view;
	}

	private int count ;
	
	// count is what getCount reports, independent of list. Each position below count is passed to
	// list.get, so count must not exceed list.size().
	public TestAdapter(Context context,List<Bean> list,int count){
		this.context = context;
		this.list = list;
		this.count= count;
	}
	
	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class ItemView{
		public TextView num;
		public TextView xinq;
	}
}
