/*
 * Shows each FileRecord's file name in a file_records_item_layout row, reusing recycled rows
 * through a ViewHolder kept in the view tag. The list is held by reference, so after the caller
 * changes it, notifyDataSetChanged must be called.
 */
package com.bralera.ai.yonggongbao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralera.ai.yonggongbao.R;
import com.bralera.ai.yonggongbao.model.FileRecord;

import java.util.ArrayList;

public class FileRecordListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference from the constructor, with no copy.
     */
    private ArrayList<FileRecord> mFileRecordLists;

    public FileRecordListAdapter(Context context, ArrayList<FileRecord> fileRecordLists) {
        this.mContext = context;
        this.mFileRecordLists = fileRecordLists;
    }

    @Override
    public int getCount() {
        return mFileRecordLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mFileRecordLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // When the position is out of range, the row is not bound and convertView is returned
        // unchanged.
        if (!mFileRecordLists.isEmpty() && mFileRecordLists.size() > position) {
            FileRecord fileRecord = mFileRecordLists.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.file_records_item_layout, null);

                holder = new ViewHolder();
                holder.fileName = (TextView) convertView.findViewById(R.id.file_name_textView);

                // The tag is set only when the row is created; recycled rows depend on it being
                // present.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The text is set on every bind so that a recycled row drops the previous file name.
            holder.fileName.setText(fileRecord.getFileName());
        }

        return convertView;
    }

    private class ViewHolder {
        TextView fileName;
    }
}
