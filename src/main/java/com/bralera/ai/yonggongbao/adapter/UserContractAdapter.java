/*
 * Lists a user's contracts, binding each ContractItemModel's name and time into a
 * contract_item_layout row. A ViewHolder tagged on each newly inflated row saves view lookups on
 * recycled rows. The adapter reads the caller's list directly, so it reflects changes after
 * notifyDataSetChanged.
 */
package com.bralera.ai.yonggongbao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralera.ai.yonggongbao.R;
import com.bralera.ai.yonggongbao.model.ContractItemModel;

import java.util.ArrayList;

public class UserContractAdapter extends BaseAdapter {
    private Context mContext = null;
    /**
     * The caller's list, kept by reference with no copy.
     */
    private ArrayList<ContractItemModel> mLists = null;

    public UserContractAdapter(Context context, ArrayList<ContractItemModel> lists){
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

        // For a position past the end, nothing is bound and convertView comes back unchanged.
        if(!mLists.isEmpty() && mLists.size() > position){
            ContractItemModel contractItemModel = mLists.get(position);
            ViewHolder holder;
            if(convertView == null){
                convertView = View.inflate(mContext, R.layout.contract_item_layout, null);

                holder = new ViewHolder();
                holder.contract_name_textView = (TextView) convertView.findViewById(R.id.contract_name_textView);
                holder.time = (TextView) convertView.findViewById(R.id.time_textView);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            // Both fields are written on every bind so recycled rows show only the current
            // contract.
            holder.contract_name_textView.setText(contractItemModel.getContracts_name());
            holder.time.setText(contractItemModel.getTime());

        }

        return convertView;
    }

    private class ViewHolder{
        TextView contract_name_textView;
        TextView time;
    }
}
