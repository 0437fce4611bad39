/*
 * Binds forum-style IDCardHandleLists items to rows, mixing in native express ad views for items
 * flagged as ad slots. Ad views come from the static list on HandleListsActivity, shared with that
 * activity, and are returned directly as rows. All other items use an idcard_handle_item_layout
 * row with a ViewHolder tag. Because a recycled view may be an ad view without a tag, the normal
 * branch inflates a fresh row in that case.
 */
package com.bralera.ai.yonggongbao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralera.ai.yonggongbao.R;
import com.bralera.ai.yonggongbao.activity.HandleListsActivity;
import com.bralera.ai.yonggongbao.bmobObject.IDCardHandleLists;
import com.bralera.ai.yonggongbao.tools.Tools;
import com.bralera.ai.yonggongbao.view.CircleImageView;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.ArrayList;
import java.util.Random;

public class IDCardHandleListAdapter extends BaseAdapter {
    private Context mContext = null;
    private ArrayList<IDCardHandleLists> mLists = null;

    public IDCardHandleListAdapter(Context mContext, ArrayList<IDCardHandleLists> mLists) {
        this.mContext = mContext;
        this.mLists = mLists;
    }

    @Override
    public int getCount() {
        return mLists.size();
    }

    @Override
    public Object getItem(int index) {
        return mLists.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (!mLists.isEmpty() && mLists.size() > position) {
            IDCardHandleLists item = mLists.get(position);

            // An ad slot shows an ad only when at least one ad view is loaded. Otherwise it falls
            // through and is bound as a normal row from its own fields.
            if (HandleListsActivity.mNativeExpressADViewLists != null && HandleListsActivity.mNativeExpressADViewLists.size() > 0 && item.isAdView()) {
                //广告单元反复利用
                // 从已经返回的广告数据中随机获取条，不能超过广告个数
                int index = new Random().nextInt(HandleListsActivity.mNativeExpressADViewLists.size());
                // The pick starts at random and skips an ad view that another row already shows,
                // while there is a free one. render() runs again on every bind.
                NativeExpressADView nativeExpressADView = HandleListsActivity.mNativeExpressADViewLists.get(index);
                // The loop tries at most size minus one further views and stops at one with no
                // parent or at the view being recycled for this row. For example, with 3 ads and
                // index 2, the order tried is 2, 0, then 1. If every ad is attached elsewhere, the
                // last one tried is used.
                for (int i = 1; i < HandleListsActivity.mNativeExpressADViewLists.size() && nativeExpressADView.getParent() != null && nativeExpressADView != convertView; i++) {
                    nativeExpressADView = HandleListsActivity.mNativeExpressADViewLists.get((index + i) % HandleListsActivity.mNativeExpressADViewLists.size());
                }
                // 返回广告数据的 View
                nativeExpressADView.render();
                // The ad view itself becomes the row, replacing any recycled view.
                convertView = nativeExpressADView;
            } else {
                ViewHolder holder;
                // Ad views carry no ViewHolder tag, so reusing one as a normal row would break the
                // cast below. A fresh row is inflated instead.
                if (convertView == null || convertView instanceof NativeExpressADView) {
                    convertView = View.inflate(mContext, R.layout.idcard_handle_item_layout, null);

                    holder = new ViewHolder();
                    holder.title = (TextView) convertView.findViewById(R.id.title_textView);
                    holder.user = (TextView) convertView.findViewById(R.id.user_textView);
                    holder.time = (TextView) convertView.findViewById(R.id.time_textView);
                    holder.is_authority_civ = (CircleImageView) convertView.findViewById(R.id.is_authority_civ);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                holder.time.setText(item.getTime());
                holder.user.setText(Tools.mobileEncrypt(item.getUserPhone()));
                // Both branches set the badge visibility, so a recycled row never keeps the badge
                // state of the item it showed before.
                if (item.isAuthority()) {
                    holder.title.setText(item.getTitle());
                    holder.is_authority_civ.setVisibility(View.VISIBLE);
                } else {
                    holder.title.setText(item.getContent());
                    holder.is_authority_civ.setVisibility(View.GONE);
                }
            }
        }

        return convertView;
    }

    private class ViewHolder {
        TextView title;
        TextView user;
        TextView time;
        CircleImageView is_authority_civ;
    }
}
