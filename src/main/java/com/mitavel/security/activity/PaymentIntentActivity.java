package com.mitavel.security.activity;

/**
 * Payment screen: asks the cloud server whether the account has paid; a paid answer sets
 * premium.
 */
public class PaymentIntentActivity extends BaseActivity {
}
