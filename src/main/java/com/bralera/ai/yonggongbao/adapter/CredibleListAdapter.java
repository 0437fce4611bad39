/*
 * Binds a list of CredibleItemModel records to a list widget, one credible_item_layout row per
 * record with sixteen text fields. The adapter keeps the caller's list by reference, so the caller
 * must call notifyDataSetChanged after changing it. getView builds a ViewHolder once for each
 * newly inflated row and stores it as the row's tag. On a recycled row it reads the holder back,
 * so each bind only sets text.
 */
package com.bralera.ai.yonggongbao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralera.ai.yonggongbao.R;
import com.bralera.ai.yonggongbao.model.CredibleItemModel;

import java.util.ArrayList;

public class CredibleListAdapter extends BaseAdapter {
    private Context mContext = null;
    /**
     * This is the same list object the caller passed in, not a copy, so the caller's additions or
     * removals change what getCount and getView see.
     */
    private ArrayList<CredibleItemModel> mLists = null;

    public CredibleListAdapter(Context context, ArrayList<CredibleItemModel> lists){
        this.mContext = context;
        this.mLists = lists;
    }

    @Override
    public int getCount() {
        // The row count is the list size, so an empty list gives zero rows.
        return mLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when items are inserted or removed and do not
        // identify a record.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // This guards against a position past the end of the list. In that case nothing is bound
        // and convertView is returned as passed, which is null for a row that was never inflated.
        if(!mLists.isEmpty() && mLists.size() > position){
            CredibleItemModel credibleItemModel = mLists.get(position);
            ViewHolder holder;
            if(convertView == null){
                // The row is inflated only when no recycled view is offered. It is inflated
                // without a parent, so the root's layout attributes are not resolved against the
                // list.
                convertView = View.inflate(mContext, R.layout.credible_item_layout, null);

                holder = new ViewHolder();
                holder.legalperson_tv = (TextView) convertView.findViewById(R.id.legalperson_tv);
                holder.legalpersonidcard_tv = (TextView) convertView.findViewById(R.id.legalpersonidcard_tv);
                holder.age_tv = (TextView) convertView.findViewById(R.id.age_tv);
                holder.sex_tv = (TextView) convertView.findViewById(R.id.sex_tv);
                holder.idcard_tv = (TextView) convertView.findViewById(R.id.idcard_tv);
                holder.caseid_tv = (TextView) convertView.findViewById(R.id.caseid_tv);
                holder.filingdate_tv = (TextView) convertView.findViewById(R.id.filingdate_tv);
                holder.caseno_tv = (TextView) convertView.findViewById(R.id.caseno_tv);
                holder.baseonno_tv = (TextView) convertView.findViewById(R.id.baseonno_tv);
                holder.baseonorg_tv = (TextView) convertView.findViewById(R.id.baseonorg_tv);
                holder.court_tv = (TextView) convertView.findViewById(R.id.court_tv);
                holder.province_tv = (TextView) convertView.findViewById(R.id.province_tv);
                holder.duty_tv = (TextView) convertView.findViewById(R.id.duty_tv);
                holder.performance_tv = (TextView) convertView.findViewById(R.id.performance_tv);
                holder.description_tv = (TextView) convertView.findViewById(R.id.description_tv);
                holder.pubdate_tv = (TextView) convertView.findViewById(R.id.pubdate_tv);

                // Storing the holder as the tag lets the else branch skip all sixteen findViewById
                // lookups on recycled rows.
                convertView.setTag(holder);
            }else{
                // Every row this adapter inflates is tagged before it is returned, so a recycled
                // row carries a ViewHolder here.
                holder = (ViewHolder) convertView.getTag();
            }

            // Every field is set on each bind, so no text from the record that this recycled row
            // showed before remains.
            holder.legalperson_tv.setText(credibleItemModel.getLegalperson());
            holder.legalpersonidcard_tv.setText(credibleItemModel.getLegalpersonidcard());
            holder.age_tv.setText(credibleItemModel.getAge());
            holder.sex_tv.setText(credibleItemModel.getSex());
            holder.idcard_tv.setText(credibleItemModel.getIdcard());
            holder.caseid_tv.setText(credibleItemModel.getCaseid());
            holder.filingdate_tv.setText(credibleItemModel.getFilingdate());
            holder.caseno_tv.setText(credibleItemModel.getCaseno());
            holder.baseonno_tv.setText(credibleItemModel.getBaseonno());
            holder.baseonorg_tv.setText(credibleItemModel.getBaseonorg());
            holder.court_tv.setText(credibleItemModel.getCourt());
            holder.province_tv.setText(credibleItemModel.getProvince());
            holder.duty_tv.setText(credibleItemModel.getDuty());
            holder.performance_tv.setText(credibleItemModel.getPerformance());
            holder.description_tv.setText(credibleItemModel.getDescription());
            holder.pubdate_tv.setText(credibleItemModel.getPubdate());
        }

        return convertView;
    }

    /**
     * Caches the sixteen TextViews of one row; one instance lives as the tag of each inflated row.
     */
    private class ViewHolder{
        TextView legalperson_tv;
        TextView legalpersonidcard_tv;
        TextView age_tv;
        TextView sex_tv;
        TextView idcard_tv;
        TextView caseid_tv;
        TextView filingdate_tv;
        TextView caseno_tv;
        TextView baseonno_tv;
        TextView baseonorg_tv;
        TextView court_tv;
        TextView province_tv;
        TextView duty_tv;
        TextView performance_tv;
        TextView description_tv;
        TextView pubdate_tv;
    }
}
