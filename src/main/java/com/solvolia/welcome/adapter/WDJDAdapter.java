/*
 * Binds a list of channels to grid cells showing each channel's image and name. A tap on a cell
 * opens WebActivity with the channel's name as title and its url as the page.
 */
package com.solvolia.welcome.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.solvolia.welcome.R;
import com.solvolia.welcome.WebActivity;
import com.solvolia.welcome.bean.Channel;

import java.util.List;

public class WDJDAdapter extends RecyclerView.Adapter<WDJDAdapter.ViewHolder> {
    /**
     * The holder looks up the image and name views once per cell, so binding does not search the
     * view tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImg;
        public TextView mName;

        public ViewHolder(View v) {
            super(v);
            mImg = (ImageView) v.findViewById(R.id.wdjd_item_img);
            mName = (TextView) v.findViewById(R.id.wdjd_item_name);
        }
    }

    /**
     * The list is the caller's own and is public. Changing it needs a notify call on the adapter
     * before the grid shows the change.
     */
    public List<Channel> datas;
    public Activity activity;

    public WDJDAdapter(Activity activity, List<Channel> myDataset) {
        this.activity = activity;
        datas = myDataset;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdjd_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Picasso fetches the image in the background and sets it on the recycled ImageView when
        // it arrives.
        Picasso.with(activity).load(datas.get(position).getYxpd_img()).into(holder.mImg);
        holder.mName.setText(datas.get(position).getYxpd_name());
        // Each bind sets a new listener, which replaces the one left from the cell's previous
        // position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, WebActivity.class);
                // datas is read at tap time with the position captured at bind time.
                intent.putExtra("title", datas.get(position).getYxpd_name());
                intent.putExtra("url", datas.get(position).getYxpd_url());
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
}
