package com.mitavel.security.activity;

/**
 * Invites friends to the app by SMS with the share text.
 */
public class InvitedFriendMainActivity extends BaseActivity {
}
