/*
 * Lists the user's chat groups, read once from the group manager when the activity is created, in
 * a RecyclerView that serves as the whole screen.
 */
package com.solvolia.welcome;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.easemob.chat.EMGroupManager;
import com.solvolia.welcome.adapter.GroupsAdapter;

/**
 * The user's chat groups; a tap opens the group's chat.
 */
public class GroupsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("我的群组");
        // The RecyclerView is built in code and becomes the content view itself, so no layout file
        // is involved. A vertical LinearLayoutManager is required or nothing would be laid out.
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new GroupsAdapter(this, EMGroupManager.getInstance().getAllGroups()));
        setContentView(recyclerView);
    }
}
