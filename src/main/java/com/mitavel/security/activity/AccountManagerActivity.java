package com.mitavel.security.activity;

/**
 * Sign-in screen: e-mail and password sign-in through the cloud server, the forgotten-password
 * page, and sign-out.
 */
public class AccountManagerActivity extends BaseActivity {
}
