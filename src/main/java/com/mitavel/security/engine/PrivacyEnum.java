/*
 * Each constant ties a title, description and icon resource to the platform permission names that
 * place an app in that category. The declaration order is the order values() returns. Callers read
 * getPermissions to test apps and getResultInfo to show a category; that builds the description
 * text now and leaves title and icon as resource ids.
 */
package com.mitavel.security.engine;

import android.Manifest;

import com.mitavel.security.R;
import com.mitavel.security.contacts.AppContextHolder;

/**
 * The privacy report's categories: an installed app falls in a category when it requests any of
 * the category's permissions.
 */
public enum PrivacyEnum {
    CONTACTS(R.string.privacy_enum_contacts, R.string.privacy_enum_contacts_desc,
            R.drawable.set_icon_gray_default_contact_head,
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS),
    CALL_LOG(R.string.privacy_enum_call_log, R.string.privacy_enum_call_log_desc,
            R.drawable.set_icon_gray_default_stranger_head,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG),
    SMS(R.string.privacy_enum_sms, R.string.privacy_enum_sms_desc,
            R.drawable.set_icon_gray_invite,
            Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS),
    LOCATION(R.string.privacy_enum_location, R.string.privacy_enum_location_desc,
            R.drawable.set_icon_privacy_policy,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
    PHONE_IDENTITY(R.string.privacy_enum_phone_identity, R.string.privacy_enum_phone_identity_desc,
            R.drawable.set_icon_gray_account_manager,
            Manifest.permission.READ_PHONE_STATE),
    CAMERA_MICROPHONE(R.string.privacy_enum_camera_microphone, R.string.privacy_enum_camera_microphone_desc,
            R.drawable.set_icon_anti_eavesdropping,
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

    private final int titleRes;
    private final int descriptionRes;
    private final int iconRes;
    /**
     * Holds the constant's varargs array; every constant passes at least one permission.
     */
    private final String[] permissions;

    PrivacyEnum(int titleRes, int descriptionRes, int iconRes, String... permissions) {
        this.titleRes = titleRes;
        this.descriptionRes = descriptionRes;
        this.iconRes = iconRes;
        this.permissions = permissions;
    }

    public String[] getPermissions() {
        // Returns a copy, so a caller that edits the result cannot change the category for every
        // other user.
        return permissions.clone();
    }

    public ResultInfo getResultInfo() {
        // Builds a new object on each call. The description is looked up now, so it follows the
        // current locale, and AppContextHolder must already hold a context.
        return new ResultInfo(AppContextHolder.getContext().getString(descriptionRes), iconRes, titleRes);
    }

    /**
     * How a category is shown: its description text, icon and title resources.
     */
    public static class ResultInfo {
        public final String description;
        public final int iconRes;
        public final int titleRes;

        /**
         * Package-private, so only code in the engine package builds these.
         */
        ResultInfo(String description, int iconRes, int titleRes) {
            this.description = description;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
        }
    }
}
