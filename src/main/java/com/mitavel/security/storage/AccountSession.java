package com.mitavel.security.storage;

import com.mitavel.security.event.Actions;

/**
 * The signed-in account and its profile, kept in the "account" preferences file. A change of
 * sign-in or premium state posts ACTION_STATUS_CHANGED with code 2.
 */
public class AccountSession extends PreferencesBase {
    private final String emailKey = "account_email";
    private final String premiumKey = "account_premium";
    private final String expireTimeKey = "account_expire_time";
    private final String customerStatusKey = "account_customer_status";
    private final String freeAccountKey = "account_free";
    private final String tokenKey = "account_token";

    /**
     * The identity of the signed-in account.
     */
    public static class Account {
        public String email;
    }

    public AccountSession() {
        super("account");
    }

    public boolean isLoggedIn() {
        return getString(emailKey).length() > 0;
    }

    /**
     * The e-mail is empty when nobody is signed in.
     */
    public Account getAccount() {
        Account account = new Account();
        account.email = getString(emailKey);
        return account;
    }

    /**
     * The cloud server's token of the signed-in account; empty when nobody is signed in.
     */
    public String getToken() {
        return getString(tokenKey);
    }

    /**
     * Stores the account that signed in and its token.
     */
    public void login(String email, String token) {
        putString2(emailKey, email);
        putString2(tokenKey, token);
        notifyChanged();
    }

    /**
     * Forgets the account and its whole profile.
     */
    public void logout() {
        prefs.edit().clear().commit();
        notifyChanged();
    }

    public boolean isPremium() {
        return getInt(premiumKey) == 1;
    }

    public void setPremium(int value) {
        putInt2(premiumKey, value);
        notifyChanged();
    }

    /**
     * Millis when the trial or paid period ends; -1 or 0 when none is known.
     */
    public long getExpireTime() {
        return getLong(expireTimeKey);
    }

    public boolean isCustomer() {
        return getInt(customerStatusKey) == 1;
    }

    public boolean isFreeAccount() {
        return getBoolean(freeAccountKey);
    }

    /**
     * Status 0 means the trial or paid period has ended, which also ends premium.
     */
    public void setCustomerStatus(int status) {
        putInt2(customerStatusKey, status);
        if (status == 0) {
            setPremium(0);
        }
    }

    private void notifyChanged() {
        Actions.getInstance().send(Actions.ACTION_STATUS_CHANGED, "param1", 2);
    }
}
