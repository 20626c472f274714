/*
 * Adapts the user's name, number, department and report status into four label and value rows of a
 * two-line list.
 */
package com.solvolia.welcome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvolia.welcome.bean.User;

/**
 * The user's details as label and value rows.
 */
public class UserInfoAdapter extends BaseAdapter {
    private final Context context;
    private final String[][] rows;

    public UserInfoAdapter(Context context, User user) {
        this.context = context;
        // The rows are fixed at construction, so changes to the user later do not show. An
        // isReport of 1 reads as reported, and any other value as not reported.
        rows = new String[][]{{"姓名", user.getUser_name()}, {"学号", user.getUser_zch()},
                {"院系", user.getUser_yx()}, {"报到状态", user.getIsReport() == 1 ? "已报到" : "未报到"}};
    }

    @Override
    public int getCount() {
        return rows.length;
    }

    @Override
    public Object getItem(int position) {
        return rows[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row view is inflated only when none is offered for reuse. Otherwise the recycled
        // view's texts are simply overwritten.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(rows[position][0]);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(rows[position][1]);
        return convertView;
    }
}
