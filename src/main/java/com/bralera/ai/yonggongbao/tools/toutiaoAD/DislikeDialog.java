/*
 * Shows a title-less dialog whose only content is a ListView of the given filter words' names;
 * tapping a row passes the FilterWord at that position to the registered listener, then closes the
 * dialog. The listener may be set after construction, since the click handler reads the field only
 * when a row is tapped.
 */
package com.bralera.ai.yonggongbao.tools.toutiaoAD;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bytedance.sdk.openadsdk.FilterWord;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义的广告 "不喜欢" 对话框：列出广告的不喜欢原因，选中一项后回调并关闭
 */
public class DislikeDialog extends Dialog {
    private final List<FilterWord> mWords;
    private OnDislikeItemClick mOnDislikeItemClick;

    public interface OnDislikeItemClick {
        void onItemClick(FilterWord filterWord);
    }

    public DislikeDialog(Context context, List<FilterWord> words) {
        super(context);
        mWords = words;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        List<String> names = new ArrayList<>();
        // Names follow the list's order, so a row position indexes the same FilterWord in mWords;
        // an empty list gives an empty dialog.
        for (FilterWord word : words) {
            names.add(word.getName());
        }
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnDislikeItemClick != null) {
                    mOnDislikeItemClick.onItemClick(mWords.get(position));
                }
                dismiss();
            }
        });
        setContentView(listView);
    }

    public void setOnDislikeItemClick(OnDislikeItemClick onDislikeItemClick) {
        mOnDislikeItemClick = onDislikeItemClick;
    }
}
