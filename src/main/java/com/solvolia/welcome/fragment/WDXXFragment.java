/*
 * Lists the chat conversations that have messages, newest last message first. A tap opens the
 * conversation in ChatActivity, and a button opens GroupsActivity. The list is rebuilt from the
 * chat manager on every resume and whenever the fragment is shown again.
 */
package com.solvolia.welcome.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.solvolia.welcome.ChatActivity;
import com.solvolia.welcome.GroupsActivity;
import com.solvolia.welcome.R;
import com.solvolia.welcome.adapter.WDXXAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The chat conversations, newest first.
 */
public class WDXXFragment extends Fragment {
    /**
     * The adapter receives this same list object, so refresh fills it in place and then notifies
     * the adapter instead of handing over a new list.
     */
    private final List<EMConversation> conversations = new ArrayList<>();
    private WDXXAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wdxx, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = (ListView) view.findViewById(R.id.wdxx_list);
        adapter = new WDXXAdapter(getActivity(), conversations);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EMConversation conversation = conversations.get(position);
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                // The enum ordinal plus one gives the 1, 2 or 3 that ChatActivity reads. This
                // depends on the order in which the enum declares its constants.
                intent.putExtra("chatType", conversation.getType().ordinal() + 1);
                intent.putExtra("userId", conversation.getUserName());
                startActivity(intent);
            }
        });
        view.findViewById(R.id.wdxx_groups).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), GroupsActivity.class));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * MainActivity switches tabs by hiding and showing, which does not trigger onResume, so
     * becoming visible again must also refresh.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) refresh();
    }

    private void refresh() {
        conversations.clear();
        // Empty conversations are skipped, so the comparator below only compares conversations
        // that have a last message.
        for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values())
            if (conversation.getMsgCount() != 0) conversations.add(conversation);
        Collections.sort(conversations, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                // b is compared before a, giving descending order. For example, a last message at
                // time 200 sorts above one at time 100.
                return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
            }
        });
        adapter.notifyDataSetChanged();
    }
}
