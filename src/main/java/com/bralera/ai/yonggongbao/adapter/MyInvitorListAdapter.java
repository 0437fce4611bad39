/*
 * Shows the users invited by the current user: each NewUser row has a masked phone number and its
 * update time in my_invitor_item_layout. Rows are recycled through a ViewHolder kept as the view
 * tag, and the list is held by reference from the caller.
 */
package com.bralera.ai.yonggongbao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralera.ai.yonggongbao.R;
import com.bralera.ai.yonggongbao.bmobObject.NewUser;

import java.util.ArrayList;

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
    public Object getItem(int position) {
        return mLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!mLists.isEmpty() && mLists.size() > position) {
            NewUser newUser = mLists.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.my_invitor_item_layout, null);
                holder = new ViewHolder();
                holder.user = (TextView) convertView.findViewById(R.id.user_textView);
                holder.time = (TextView) convertView.findViewById(R.id.time_textView);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }


            // Only an 11-character number is masked; any other length is shown unchanged.
            if (newUser.getUser_phone_number().length() == 11){
                // The first 3 and last 4 characters are kept and the middle four are replaced. For
                // example, "12345678901" becomes "123****8901" (substring 0–3 plus substring
                // 7–11).
                holder.user.setText(newUser.getUser_phone_number().substring(0,3) + "****" + newUser.getUser_phone_number().substring(7,11));
            }else{
                holder.user.setText(newUser.getUser_phone_number());
            }
            // The update time from the stored user record is shown as given, without formatting.
            holder.time.setText(newUser.getUpdatedAt());
        }
        return convertView;
    }

    private class ViewHolder {
        TextView user;
        TextView time;
    }
}
