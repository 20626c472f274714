/*
 * Lists chat groups in a RecyclerView with a fixed forum icon and the group name. Tapping a row
 * opens ChatActivity as a group chat for that group's id and closes the calling screen.
 */
package com.solvolia.welcome.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.solvolia.welcome.ChatActivity;
import com.solvolia.welcome.R;

import java.util.List;

public class GroupsAdapter extends RecyclerView.Adapter<GroupsAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView channelname;
        public TextView indexes;
        public ImageView channelimg;
        public RelativeLayout relativeLayout;
        public ViewHolder(View v) {
            super(v);
            indexes = (TextView) v.findViewById(R.id.group_item_indexes);
            channelname = (TextView) v.findViewById(R.id.group_item_channel);
            channelimg = (ImageView)v.findViewById(R.id.group_item_userimg);
            relativeLayout = (RelativeLayout) v.findViewById(R.id.group_item_view);
        }
    }

    private List<EMGroup> datas;
    /**
     * Must be an Activity: the click handler casts it to start ChatActivity and to finish.
     */
    private Context context;
    public GroupsAdapter(Context context, List<EMGroup> myDataset) {
        datas = myDataset;
        this.context = context;
    }

    @Override
    public GroupsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                 int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.group_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The index header in the shared row layout is always hidden in this list.
        holder.indexes.setVisibility(View.GONE);
        holder.channelname.setText(datas.get(position).getGroupName());
        holder.channelimg.setImageResource(R.drawable.ic_forum_y_blue);
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ChatActivity.class);
                // userId carries the group id here, not a user name.
                intent.putExtra("chatType", 2);
                // it is group chat
                intent.putExtra("userId", datas.get(position).getGroupId());
                ((Activity)context).startActivityForResult(intent, 0);
                ((Activity)context).finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

}
