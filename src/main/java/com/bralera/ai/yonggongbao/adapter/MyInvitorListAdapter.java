package com.bralera.ai.yonggongbao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralera.ai.yonggongbao.R;
import com.bralera.ai.yonggongbao.bmobObject.NewUser;

import java.util.ArrayList;

/**
 * Lists NewUser entries with a masked phone number and their update time.
 */
public class MyInvitorListAdapter extends BaseAdapter {
    private Context mContext = null;
    private ArrayList<NewUser> mLists = null;

    public MyInvitorListAdapter(Context mContext, ArrayList<NewUser> mLists) {
        this.mContext = mContext;
        this.mLists = mLists;
    }

    @Override
    public int getCount() {
        return mLists.size();
    }

    @Override
    public Object getItem(int i) {
        return mLists.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (!mLists.isEmpty() && mLists.size() > i) {
            NewUser newUser = mLists.get(i);
            ViewHolder holder;
            if (view == null) {
                view = View.inflate(mContext, R.layout.my_invitor_item_layout, null);
                holder = new ViewHolder();
                holder.user = (TextView) view.findViewById(R.id.user_textView);
                holder.time = (TextView) view.findViewById(R.id.time_textView);
                view.setTag(holder);
            }else{
                holder = (ViewHolder) view.getTag();
            }


            // An 11-character number keeps its first three and last four characters, so
            // 13812345678 becomes 138****5678. Any other length is shown in full.
            if (newUser.getUser_phone_number().length() == 11){
                holder.user.setText(newUser.getUser_phone_number().substring(0,3) + "****" + newUser.getUser_phone_number().substring(7,11));
            }else{
                holder.user.setText(newUser.getUser_phone_number());
            }
            // The updatedAt value is shown as returned, without reformatting.
            holder.time.setText(newUser.getUpdatedAt());
        }
        return view;
    }

    private class ViewHolder {
        TextView user;
        TextView time;
    }
}
