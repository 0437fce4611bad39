/*
 * Lists professional qualification records, binding each ProfessonalQuaItemModel's profession,
 * certificate number, report and level into a professonal_qua_item_layout row. Newly inflated rows
 * get a ViewHolder as their tag, and recycled rows reuse it, so binding only sets text. The list
 * is held by reference, so the caller must call notifyDataSetChanged after changing it.
 */
package com.bralera.ai.yonggongbao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralera.ai.yonggongbao.R;
import com.bralera.ai.yonggongbao.model.ProfessonalQuaItemModel;

import java.util.ArrayList;

public class ProfessonalQuaListAdapter extends BaseAdapter {
    private Context mContext = null;
    /**
     * This is the caller's list object, not a copy; getCount and getView read it live.
     */
    private ArrayList<ProfessonalQuaItemModel> mLists = null;

    public ProfessonalQuaListAdapter(Context context, ArrayList<ProfessonalQuaItemModel> lists){
        this.mContext = context;
        this.mLists = lists;
    }

    @Override
    public int getCount() {
        return mLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // This skips binding for a position beyond the list end and returns convertView as passed.
        if(!mLists.isEmpty() && mLists.size() > position){
            ProfessonalQuaItemModel professonalQuaItemModel = mLists.get(position);
            ViewHolder holder;
            if(convertView == null){
                convertView = View.inflate(mContext, R.layout.professonal_qua_item_layout, null);

                holder = new ViewHolder();
                holder.professional_tv = (TextView) convertView.findViewById(R.id.professional_tv);
                holder.certificateNum_tv = (TextView) convertView.findViewById(R.id.certificateNum_tv);
                holder.report_tv = (TextView) convertView.findViewById(R.id.report_tv);
                holder.level_tv = (TextView) convertView.findViewById(R.id.level_tv);
                // The tag is set before the row is returned, so any recycled row this adapter
                // receives already has a holder.
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            // All four fields are set on each bind, so a recycled row shows none of its previous
            // record.
            holder.professional_tv.setText(professonalQuaItemModel.getProfessional());
            holder.certificateNum_tv.setText(professonalQuaItemModel.getCertificateNum());
            holder.report_tv.setText(professonalQuaItemModel.getReport());
            holder.level_tv.setText(professonalQuaItemModel.getLevel());

        }

        return convertView;
    }

    private class ViewHolder{
        TextView professional_tv;
        TextView certificateNum_tv;
        TextView report_tv;
        TextView level_tv;
    }
}
