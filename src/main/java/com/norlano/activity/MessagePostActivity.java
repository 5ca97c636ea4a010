/*
 * Reuses SuggestionActivity's form and submit flow and changes only two things: the title, and
 * createPostUrl, which targets message/post with the recipient id taken from the user_read extra.
 */
package com.norlano.activity;

import android.os.Bundle;

import com.norlano.network.UrlHelper;

/**
 * Writes a private message to the user in the "user_read" extra, on the feedback form.
 * RESULT_OK once posted.
 */
public class MessagePostActivity extends SuggestionActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("发私信");
    }

    @Override
    protected UrlHelper createPostUrl() {
        UrlHelper helper = new UrlHelper("message/post");
        helper.putParam("user_id", getIntent().getStringExtra("user_read"));
        return helper;
    }
}
