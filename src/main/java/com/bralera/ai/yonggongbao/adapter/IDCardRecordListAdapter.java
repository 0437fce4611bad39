/*
 * Lists scanned identity records, showing each IDCardRecord's name and number in an
 * idcard_records_item_layout row. A ViewHolder stored as the row tag lets recycled rows be rebound
 * without looking up the views again. The list is kept by reference, so the caller's changes
 * appear after notifyDataSetChanged.
 */
package com.bralera.ai.yonggongbao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralera.ai.yonggongbao.R;
import com.bralera.ai.yonggongbao.model.IDCardRecord;

import java.util.ArrayList;

public class IDCardRecordListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Not copied: this is the caller's list.
     */
    private ArrayList<IDCardRecord> mIDCardRecordLists;

    public IDCardRecordListAdapter(Context context, ArrayList<IDCardRecord> idCardRecordLists) {
        this.mContext = context;
        this.mIDCardRecordLists = idCardRecordLists;
    }

    @Override
    public int getCount() {
        return mIDCardRecordLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mIDCardRecordLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // An out-of-range position leaves the row unbound and returns convertView as passed, which
        // may be null.
        if (!mIDCardRecordLists.isEmpty() && mIDCardRecordLists.size() > position) {
            IDCardRecord idCardRecord = mIDCardRecordLists.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.idcard_records_item_layout, null);

                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.name_textView);
                holder.number = (TextView) convertView.findViewById(R.id.number_textView);

                // The holder is tagged once when the row is created; the else branch relies on it
                // for recycled rows.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Both fields are rewritten on each bind, clearing whatever the recycled row showed.
            holder.name.setText(idCardRecord.getIdName());
            holder.number.setText(idCardRecord.getIdNumber());
        }

        return convertView;
    }

    private class ViewHolder {
        TextView name;
        TextView number;
    }
}
