/*
 * Shows a list of Message items as cards in a RecyclerView, each with a Picasso-loaded image, a
 * title, content and a friendly time. Tapping a card opens WebActivity with that item's title and
 * URL as extras. The list passed in is used as given and must not be null, since getItemCount
 * calls size on it.
 */
package com.solvolia.welcome.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.solvolia.welcome.R;
import com.solvolia.welcome.WebActivity;
import com.solvolia.welcome.bean.Bean;
import com.solvolia.welcome.bean.Message;

import java.util.List;

public class BDXZAdapter extends RecyclerView.Adapter<BDXZAdapter.ViewHolder> {
    /**
     * Looks up the card's child views once per inflated row so each bind reuses them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public ImageView mImg;
        public TextView mTitle;
        public TextView mContent;
        public TextView mTime;
        public ViewHolder(View v) {
            super(v);
            cardView = (CardView) v.findViewById(R.id.bdxz_item_cardview);
            mImg = (ImageView) v.findViewById(R.id.bdxz_item_img);
            mTitle = (TextView) v.findViewById(R.id.bdxz_item_title);
            mContent = (TextView) v.findViewById(R.id.bdxz_item_content);
            mTime = (TextView) v.findViewById(R.id.bdxz_item_time);

        }
    }
    public List<Message> datas = null;
     public Activity activity;
    public BDXZAdapter(Activity activity, List<Message> myDataset) {
        this.activity = activity;
        datas = myDataset;
    }

    @Override
    public BDXZAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                   int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bdxz_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Picasso.with(activity).load(datas.get(position).getMsg_image()).into(holder.mImg);
        holder.mTitle.setText(datas.get(position).getMsg_title());
        holder.mContent.setText(datas.get(position).getMsg_content());
        // Bean.getFriendlyTime turns the stored create time into display text.
        String createtime = Bean.getFriendlyTime(datas.get(position).getMsg_createtime());
        holder.mTime.setText(createtime);
        // A new listener is set on every bind, replacing the one left by the row's previous item;
        // it reads the item at the captured position when clicked.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("title", datas.get(position).getMsg_title());
                intent.putExtra("url", datas.get(position).getMsg_url());
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
}
