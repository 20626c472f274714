/*
 * Shows one chat conversation and lets the user add text messages to it. onCreate picks the
 * conversation from the "userId" and "chatType" extras and marks all its messages read. It fills a
 * two-line list from the conversation's stored messages. The send button then appends each new
 * message both to the conversation and to the list's adapter, so the two stay in step without
 * reloading.
 */
package com.solvolia.welcome;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatRoom;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.easemob.easeui.utils.EaseUserUtils;
import com.easemob.util.DateUtils;

import java.util.Date;

/**
 * A conversation's messages (chatType 1 one-to-one, 2 group, 3 chat room) and sending a text.
 */
public class ChatActivity extends AppCompatActivity {
    private EMConversation conversation;
    private ArrayAdapter<EMMessage> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        String userId = getIntent().getStringExtra("userId");
        int chatType = getIntent().getIntExtra("chatType", 1);
        // Only 2 and 3 are matched explicitly, so 1, a missing extra or any other number all open
        // a one-to-one Chat conversation.
        conversation = EMChatManager.getInstance().getConversation(userId, chatType == 2
                ? EMConversation.EMConversationType.GroupChat : chatType == 3
                ? EMConversation.EMConversationType.ChatRoom : EMConversation.EMConversationType.Chat);
        conversation.markAllMessagesAsRead();
        EMGroup group = EMGroupManager.getInstance().getGroup(userId);
        EMChatRoom room = EMChatManager.getInstance().getChatRoom(userId);
        // The title prefers a group's name, then a chat room's name, and falls back to the raw id
        // when neither lookup finds anything.
        setTitle(group != null ? group.getGroupName() : room != null ? room.getName() : userId);

        // The text1 resource id tells the base adapter which TextView to fill. getView then
        // overwrites that text, so the base class's default text never shows.
        adapter = new ArrayAdapter<EMMessage>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                EMMessage message = getItem(position);
                TextView sender = (TextView) view.findViewById(android.R.id.text1);
                EaseUserUtils.setUserNick(message.getFrom(), sender);
                // This must run after setUserNick, because append adds to whatever text the nick
                // call left. For example, the line reads the nick, two spaces, then the formatted
                // time.
                sender.append("  " + DateUtils.getTimestampString(new Date(message.getMsgTime())));
                ((TextView) view.findViewById(android.R.id.text2)).setText(EaseCommonUtils.getMessageDigest(message, getContext()));
                return view;
            }
        };
        adapter.addAll(conversation.getAllMessages());
        ((ListView) findViewById(R.id.chat_list)).setAdapter(adapter);

        final EditText text = (EditText) findViewById(R.id.chat_text);
        findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty only rejects zero-length text, so input made only of spaces is
                // still added as a message.
                if (TextUtils.isEmpty(text.getText().toString())) return;
                // Sender is the current chat user and the time is taken now, so the new row sorts
                // as the latest.
                EMMessage message = new EMMessage(EMChatManager.getInstance().getCurrentUser(),
                        text.getText().toString(), System.currentTimeMillis());
                // The conversation and the adapter are updated separately. The adapter copied the
                // message list once in onCreate, so skipping adapter.add would leave the new
                // message off screen until the activity is recreated.
                conversation.addMessage(message);
                adapter.add(message);
                text.setText("");
            }
        });
    }
}
