/*
 * Binds news items to list rows with a title, description, formatted date and an optional badge
 * image. Titles of items whose content id is in the saved read list are shown in grey. The read
 * ids are loaded once in the constructor from stored data under the key "read", so ids saved later
 * show only in a newly built adapter. The given list is kept and appended to, and rows are
 * recycled through an ItemView holder.
 */
package com.dorvalio.project.module.opinions.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvalio.project.module.R;
import com.dorvalio.project.module.news.bean.NewsBean;
import com.dorvalio.project.utils.GloableData;
import com.dorvalio.project.utils.Utils;

import java.util.ArrayList;

public class OpinionsNetCommentAdapter extends BaseAdapter {

    private ArrayList<NewsBean> list;
    /**
     * Content ids of items already read; never null after construction, and empty when nothing is
     * stored.
     */
    ArrayList<String> listcontentIndexId;

    private Context context;

    public OpinionsNetCommentAdapter(Context context, ArrayList<NewsBean> list) {
        super();
        this.context = context;
        this.list = list;
        listcontentIndexId = GloableData.read(context, "read");
        // Replacing a null result with an empty list lets getView check the ids without a null
        // test.
        if(listcontentIndexId==null){
            listcontentIndexId=new ArrayList<String>();
        }

    }

    public void addList(ArrayList<NewsBean> listNews) {
        list.addAll(listNews);
    }

    public ArrayList<NewsBean> getList() {
        return list;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ItemView item;
        if (null == convertView) {
            item = new ItemView();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.ll_options_lv_item, null);
            item.ll_options_lv_item = (LinearLayout) convertView
                    .findViewById(R.id.ll_options_lv_item);
            item.tv_ll_options_item_time = (TextView) convertView
                    .findViewById(R.id.tv_ll_options_item_time);
            item.tv_ll_options_item_content = (TextView) convertView
                    .findViewById(R.id.tv_ll_options_item_content);
            item.tv_ll_options_item_title = (TextView) convertView
                    .findViewById(R.id.tv_ll_options_item_title);
            item.iv_ll_options_item_net_comment = (ImageView) convertView
                    .findViewById(R.id.iv_ll_options_item_net_comment);
            convertView.setTag(item);
        } else {
            item = (ItemView) convertView.getTag();
        }
        // Grey out titles of items already read; a recycled row starts from the layout's colour
        item.tv_ll_options_item_title.setTextColor(context.getResources().getColor(R.color.news_title));
        if (listcontentIndexId != null && listcontentIndexId.size() > 0) {
            // The scan is linear and stops at the first match; equals is called on the row's id,
            // so that id must be non-null whenever any read ids exist.
            String id = list.get(position).getContentIndexId();
            for (int i = 0; i < listcontentIndexId.size(); i++) {
                if (id.equals(listcontentIndexId.get(i))) {
                    item.tv_ll_options_item_title.setTextColor(context
                            .getResources().getColor(R.color.hui));
                    break;
                }
            }
        }
        item.tv_ll_options_item_title.setText(list.get(position).getTitle());
        item.tv_ll_options_item_content.setText(list.get(position)
                .getDescriptionText());
        // The date is expected as a numeric string, trimmed and parsed with Integer.valueOf before
        // formatting; a non-numeric date throws NumberFormatException.
        item.tv_ll_options_item_time
                .setText(Utils.paserTime(Integer.valueOf(list.get(position)
                        .getDate().toString().trim())));
        // Only these three nodeId values show the badge image, each with its own drawable; any
        // other hides it.
        if ("3550".equals(list.get(position).nodeId)) {
            item.iv_ll_options_item_net_comment.setVisibility(View.VISIBLE);
            item.iv_ll_options_item_net_comment
                    .setBackgroundResource(R.drawable.options_image_net_comment);
        } else if ("4720".equals(list.get(position).nodeId)) {
            item.iv_ll_options_item_net_comment.setVisibility(View.VISIBLE);
            item.iv_ll_options_item_net_comment
                    .setBackgroundResource(R.drawable.options_image_net_theory);
        } else if ("5151".equals(list.get(position).nodeId)) {
            item.iv_ll_options_item_net_comment.setVisibility(View.VISIBLE);
            item.iv_ll_options_item_net_comment
                    .setBackgroundResource(R.drawable.options_image_hao);
        } else {
            // Hiding the badge here matters because a recycled row may still carry one from an
            // earlier item.
            item.iv_ll_options_item_net_comment.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches a row's views, including the badge image, so lookups run once per inflated row.
     */
    class ItemView {
        public LinearLayout ll_options_lv_item;
        public TextView tv_ll_options_item_time;
        public TextView tv_ll_options_item_content;
        public TextView tv_ll_options_item_title;
        public ImageView iv_ll_options_item_net_comment;
    }
}
