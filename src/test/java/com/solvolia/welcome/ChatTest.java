/*
 * Exercises the messaging side of the app against the test server. Before each test, a user logs
 * in and `MainActivity` is opened on its messages tab. The shared `main` and `conversations`
 * fields are kept for the tests to read. The tests check the conversation list's order and unread
 * badges, and clearing unread messages by dragging a badge. They also check that group rows open a
 * group chat, and that `ChatActivity` marks messages read, ignores empty sends and adds sent text.
 */
package com.solvolia.welcome;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends AppTest {
    private MainActivity main;
    private ListView conversations;

    @Before
    public void messagesTab() throws Exception {
        login("20260001", "123456");
        // Login finishes asynchronously; `MainActivity` is built only once a current user exists.
        until(() -> app().getCurrentUser() != null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_wdxx).performClick();
        idle(100);
        conversations = (ListView) main.findViewById(R.id.wdxx_list);
    }

    private String row(int position) {
        // Each row is inflated fresh with no recycled view. Its name, last message and unread
        // count are joined with `|`, and an empty badge leaves a trailing `|`.
        View row = conversations.getAdapter().getView(position, null, conversations);
        return ((TextView) row.findViewById(R.id.conversation_item_names)).getText() + "|"
                + ((TextView) row.findViewById(R.id.conversation_item_contents)).getText() + "|"
                + ((TextView) row.findViewById(R.id.conversation_item_newss)).getText();
    }

    @Test
    public void messagesTabListsConversationsNewestFirstAndOpensThem() {
        // Rows are expected newest first. The last field is the unread count, 2 for the group and
        // 1 for each other conversation.
        assertEquals(3, conversations.getCount());
        assertEquals("计算机学院2026级新生群|大家好，我是赵六|2", row(0));
        assertEquals("t001|报到那天记得带录取通知书|1", row(1));
        assertEquals("迎新大厅|迎新大厅开放啦|1", row(2));
        shadowOf(conversations).performItemClick(1);
        Intent chat = nextStarted();
        assertEquals("t001", chat.getStringExtra("userId"));
        // A chat type of 1 is passed for a one-to-one conversation; the group chat below uses 2.
        assertEquals(1, chat.getIntExtra("chatType", 0));
    }

    private static void drag(View badge, float distance) {
        long t = SystemClock.uptimeMillis();
        // A down, move and up sequence 50 ms apart. The finger moves horizontally by `distance`
        // pixels from (10, 10), and the up event lands at the same point as the move.
        badge.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        badge.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10 + distance, 10, 0));
        badge.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10 + distance, 10, 0));
    }

    @Test
    public void draggingTheBadgeAwayMarksRead() {
        View badge = conversations.getAdapter().getView(0, null, conversations).findViewById(R.id.conversation_item_newss);
        EMConversation group = EMChatManager.getInstance().getAllConversations().get("g1");
        // A 20 px pull is expected to stay within the badge's release range, so the group keeps
        // its 2 unread messages.
        drag(badge, 20);
        assertEquals(2, group.getUnreadMsgCount());
        // A 400 px pull exceeds the range, and the group's unread count must fall to 0.
        drag(badge, 400);
        assertEquals(0, group.getUnreadMsgCount());
    }

    @Test
    public void groupsOpenTheGroupChat() {
        GroupsActivity groups = Robolectric.buildActivity(GroupsActivity.class).setup().get();
        // The groups screen has no id for its list; the RecyclerView is taken as the first child
        // of the content frame.
        RecyclerView list = (RecyclerView) ((android.view.ViewGroup) groups.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.group_item_view).performClick();
        // The chat is started for a result, so it is read from the activity's own shadow rather
        // than the application's started-intent queue.
        Intent chat = shadowOf(groups).getNextStartedActivityForResult().intent;
        assertEquals("g1", chat.getStringExtra("userId"));
        assertEquals(2, chat.getIntExtra("chatType", 0));
        // Opening a group also closes the groups screen.
        assertTrue(groups.isFinishing());
    }

    @Test
    public void chatShowsMarksReadAndSends() {
        Intent intent = new Intent().putExtra("chatType", 2).putExtra("userId", "g1");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        assertEquals("计算机学院2026级新生群", chat.getTitle().toString());
        assertEquals(2, ((ListView) chat.findViewById(R.id.chat_list)).getCount());
        // Just opening the group chat is enough to clear the group's unread count.
        assertEquals(0, EMChatManager.getInstance().getAllConversations().get("g1").getUnreadMsgCount());

        chat = Robolectric.buildActivity(ChatActivity.class, intent.putExtra("chatType", 1).putExtra("userId", "t001")).setup().get();
        ListView messages = (ListView) chat.findViewById(R.id.chat_list);
        // The text field is still empty, so the count stays at 1: an empty send adds nothing.
        chat.findViewById(R.id.chat_send).performClick();
        assertEquals(1, messages.getCount());
        ((EditText) chat.findViewById(R.id.chat_text)).setText("你好");
        chat.findViewById(R.id.chat_send).performClick();
        assertEquals(2, messages.getCount());
        TextView sender = (TextView) messages.getAdapter().getView(1, null, messages).findViewById(android.R.id.text1);
        // The new message row starts with the sender's display name followed by two spaces.
        assertTrue(sender.getText().toString().startsWith("张三  "));
        // Switching tabs away and back forces the conversation list to reload. The t001 chat then
        // comes first with the new text, and its badge is empty because it was just read.
        main.findViewById(R.id.main_tab_bdxz).performClick();
        main.findViewById(R.id.main_tab_wdxx).performClick();
        idle(100);
        assertEquals("t001|你好|", row(0));
    }
}
