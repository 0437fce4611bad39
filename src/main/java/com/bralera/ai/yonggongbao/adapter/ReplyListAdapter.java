/*
 * Shows replies in reply_item_layout rows: the replying user's phone (passed through
 * Tools.mobileEncrypt), the message and the reply time. Recycled rows reuse a ViewHolder kept in
 * the view tag, and the list is shared by reference with the caller.
 */
package com.bralera.ai.yonggongbao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralera.ai.yonggongbao.R;
import com.bralera.ai.yonggongbao.model.ReplyItemModel;
import com.bralera.ai.yonggongbao.tools.Tools;

import java.util.ArrayList;

public class ReplyListAdapter extends BaseAdapter {
    private Context mContext = null;
    private ArrayList<ReplyItemModel> mLists = null;

    public ReplyListAdapter(Context context, ArrayList<ReplyItemModel> lists){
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

        // Guards the lookup against an out-of-range position; such a row is returned unbound.
        if(!mLists.isEmpty() && mLists.size() > position){
            ReplyItemModel reply = mLists.get(position);
            ViewHolder holder;
            if(convertView == null){
                convertView = View.inflate(mContext, R.layout.reply_item_layout, null);

                holder = new ViewHolder();
                // The holder field names differ from the layout ids, so user_textView,
                // message_textView and time_textView map onto the reply_ fields here.
                holder.reply_user = (TextView) convertView.findViewById(R.id.user_textView);
                holder.reply_message = (TextView) convertView.findViewById(R.id.message_textView);
                holder.reply_time = (TextView) convertView.findViewById(R.id.time_textView);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            // The phone goes through Tools.mobileEncrypt before display rather than being shown
            // raw. All three fields are reset on each bind.
            holder.reply_user.setText(Tools.mobileEncrypt(reply.getReply_userphone()));
            holder.reply_message.setText(reply.getReply_message());
            holder.reply_time.setText(reply.getReply_time());
        }
        return convertView;
    }

    private class ViewHolder{
        TextView reply_user;
        TextView reply_message;
        TextView reply_time;
    }
}
