/*
 * Fills a ListView with chat conversations: each row shows a name and icon chosen by conversation
 * type, an unread-count badge that can be dragged, and the last message text and time. Rows are
 * recycled through a ViewHolder kept in the view's tag. Dragging the badge away marks the
 * conversation read and redraws the list; a badge that snaps back only redraws it.
 */
package com.solvolia.welcome.adapter;

import android.content.Context;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatRoom;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.easemob.easeui.utils.EaseSmileUtils;
import com.easemob.easeui.utils.EaseUserUtils;
import com.easemob.util.DateUtils;
import com.solvolia.welcome.R;
import com.solvolia.welcome.view.GooViewListener;

import java.util.Date;
import java.util.List;

public class WDXXAdapter extends BaseAdapter{
    Context context;

    /**
     * Used as given; getCount and getItem read it directly, so it must not be null.
     */
    List<EMConversation> conversationList;

    public WDXXAdapter(Context context, List<EMConversation> conversationList) {
        this.context = context;
        this.conversationList = conversationList;
    }

    @Override
    public int getCount() {
        return conversationList.size();
    }

    @Override
    public Object getItem(int position) {
        return conversationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated only when the ListView offers no view to recycle; its child views are
        // cached in the tag so reuse skips findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.conversation_items, null);
            holder.name = (TextView) convertView.findViewById(R.id.conversation_item_names);
            holder.message = (TextView) convertView.findViewById(R.id.conversation_item_contents);
            holder.time = (TextView) convertView.findViewById(R.id.conversation_item_times);
            holder.newstext = (TextView) convertView.findViewById(R.id.conversation_item_newss);
            holder.userimg = (ImageView) convertView.findViewById(R.id.conversation_item_imgs);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final EMConversation conversation = (EMConversation) getItem(position);
        //获取此会话对应的用户名
        String username = conversation.getUserName();
        // Group chats show the local group's name, chat rooms the room's name when non-empty, and
        // single chats the nick set by EaseUserUtils; the first two fall back to the raw user
        // name. Groups and rooms share the forum icon, single chats get a gray person icon.
        if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
            //群聊消息，显示群聊头像
            EMGroup group = EMGroupManager.getInstance().getGroup(username);
            holder.name.setText(group != null ? group.getGroupName() : username);
            holder.userimg.setImageResource(R.drawable.ic_forum_y_blue);
        } else if (conversation.getType() == EMConversation.EMConversationType.ChatRoom) {
            holder.userimg.setImageResource(R.drawable.ic_forum_y_blue);
            EMChatRoom room = EMChatManager.getInstance().getChatRoom(username);
            holder.name.setText(room != null && !TextUtils.isEmpty(room.getName()) ? room.getName() : username);
        } else {
            holder.userimg.setImageResource(R.drawable.ic_person_gray);
            EaseUserUtils.setUserNick(username, holder.name);
        }

        // A new listener is built on every bind so it holds this row's conversation rather than
        // one from an earlier item in a recycled view.
        if (conversation.getUnreadMsgCount() > 0) {
            // 显示与此用户的消息未读数
            holder.newstext.setText(String.valueOf(conversation.getUnreadMsgCount()));
            holder.newstext.setTag(conversation.getUnreadMsgCount());
            GooViewListener mGooListener = new GooViewListener(context,holder.newstext) {
                @Override
                public void onDisappear(PointF mDragCenter) {
                    super.onDisappear(mDragCenter);
                    // Marking read before notifyDataSetChanged makes the rebind see zero unread
                    // and hide the badge.
                    conversation.markAllMessagesAsRead();
                    notifyDataSetChanged();
                }
                @Override
                public void onReset(boolean isOutOfRange) {
                    super.onReset(isOutOfRange);
                    // The count is unchanged, so the redraw restores the badge as it was bound.
                    notifyDataSetChanged();
                }
            };
            holder.newstext.setOnTouchListener(mGooListener);
            holder.newstext.setVisibility(View.VISIBLE);
        } else {
            holder.newstext.setVisibility(View.INVISIBLE);
        }

        // Text and time are set only when the conversation holds at least one message.
        if (conversation.getMsgCount() != 0) {
            //把最后一条消息的内容作为item的message内容
            EMMessage lastMessage = conversation.getLastMessage();
            // The digest is turned into spannable text with emoticons, hence BufferType.SPANNABLE.
            holder.message.setText(EaseSmileUtils.getSmiledText(context, EaseCommonUtils.getMessageDigest(lastMessage, context)), TextView.BufferType.SPANNABLE);
            holder.time.setText(DateUtils.getTimestampString(new Date(lastMessage.getMsgTime())));
        }
        return convertView;
    }
    class ViewHolder {
        TextView name;
        TextView message;
        TextView time;
        TextView newstext;
        ImageView userimg;
    }
}
