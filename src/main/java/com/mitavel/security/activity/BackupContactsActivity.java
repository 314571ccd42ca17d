/*
 * Runs a three-item screen for backing up contacts to a signed-in account, restoring them, and
 * opening the privacy policy. The header, filled by refreshStatus, shows the account email or a
 * not-signed-in note, the last backup time and the number of local raw contacts. For backup and
 * restore, a signed-out user is first sent to AccountManagerActivity for a result. A signed-in
 * user confirms in a managed dialog, and checkNetworkFor* then runs a ConfirmDialog whose result
 * codes choose the follow-up dialog. Result counts are kept in fields that onCreateDialog reads,
 * so they must be set before the done dialogs are rebuilt.
 */
package com.mitavel.security.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.mitavel.security.R;
import com.mitavel.security.customview.ButtonClickListener;
import com.mitavel.security.customview.ConfirmDialog;
import com.mitavel.security.customview.ConfirmDialog2;
import com.mitavel.security.customview.OptionListener;
import com.mitavel.security.storage.AccountSession;
import com.mitavel.security.storage.AntiTheftSettings;
import com.mitavel.security.storage.AutoStartSetter;
import com.mitavel.security.helper.ActivityLogger;
import com.mitavel.security.contacts.ContactReader;
import com.mitavel.security.contacts.DateUtils;
import com.mitavel.security.contacts.HtmlColorFormatter;
import com.mitavel.security.contacts.NetworkUtils;

import java.util.ArrayList;

public class BackupContactsActivity extends BaseProtectionActivity {
   // Dialog ids
   private final int DIALOG_BACKUP_CONFIRM = 10;
   private final int DIALOG_BACKUP_DONE = 11;
   private final int DIALOG_RESTORE_CONFIRM = 12;
   private final int DIALOG_RESTORE_DONE = 13;
   /**
    * Shown after the server rejects the token during a restore.
    */
   private final int DIALOG_TOKEN_ERROR = 14;
   // Request codes for the sign-in screen
   private final int REQUEST_LOGIN_BACKUP = 100;
   /**
    * Matched in onActivityResult to resume the action the user picked before signing in.
    */
   private final int REQUEST_LOGIN_RESTORE = 101;
   /**
    * Gives the sign-in state and the account email for the header.
    */
   private AccountSession loginManager = new AccountSession();
   /**
    * Supplies the last backup time and needsBackup; only a time above 0 is treated as a recorded
    * backup.
    */
   private AutoStartSetter backupRecord = new AutoStartSetter();
   /**
    * Counts from the last finished backup and restore, set in the result listeners and read when
    * the done dialogs are built.
    */
   int backupCount = 0;
   int restoreCount = 0;
   private AntiTheftSettings restoreState = new AntiTheftSettings();

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   @Override
   protected Object getTitleText() {
      // Title given as a boxed string resource id.
      return Integer.valueOf(R.string.backup_contacts);
   }

   @Override
   protected void initProtectionViews() {
      super.initProtectionViews();
      // Sets up the shared header for this screen: the backup icon is shown, and the on/off
      // switch, content title and buy button are hidden; refreshStatus then fills the text lines.
      this.headerIconView.setVisibility(View.VISIBLE);
      this.headerIconView.setImageResource(R.drawable.icon_backup_green);
      this.headerOnOffButton.setVisibility(View.GONE);
      this.contentTitleView.setVisibility(View.GONE);
      this.headerLine1View.setTextColor(this.getColorValue(R.color.light_gray));
      this.headerLine2View.setTextColor(this.getColorValue(R.color.gray));
      this.headerLine3View.setTextColor(this.getColorValue(R.color.gray));
      this.buyButton.setVisibility(View.GONE);
      this.refreshStatus();
   }

   /**
    * Rereads all state on every call, so each call shows the current sign-in, the latest backup
    * time and the contact count.
    */
   final void refreshStatus() {
      this.headerLine1View.setTextColor(this.getColorValue(R.color.light_gray));
      if(this.loginManager.isLoggedIn()) {
         this.headerLine1View.setText(this.loginManager.getAccount().email);
         this.headerLine3View.setVisibility(View.VISIBLE);
         long lastBackupTime = this.backupRecord.getLastBackupTime();
         // A time of 0 or less shows never_backup in the lighter colour.
         if(lastBackupTime > 0L) {
            this.headerLine3View.setTextColor(this.getColorValue(R.color.gray));
            this.headerLine3View.setText(HtmlColorFormatter.format(R.string.last_backup_time, new Object[]{DateUtils.formatTime(lastBackupTime, "yyyy-MM-dd HH:mm:ss")}));
         } else {
            this.headerLine3View.setTextColor(this.getColorValue(R.color.light_gray));
            this.headerLine3View.setText(R.string.never_backup);
         }
      } else {
         this.headerLine1View.setText(R.string.anti_theft_not_logged_in);
         this.headerLine3View.setVisibility(View.GONE);
      }

      // Counted afresh with a new ContactReader on each refresh, whether or not the user is signed
      // in.
      this.headerLine2View.setText(HtmlColorFormatter.format(R.string.local_contacts_count, new Object[]{Integer.valueOf(new ContactReader().getRawContactCount())}));
      this.headerLine4View.setVisibility(View.GONE);
   }

   @Override
   protected void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      // Positions follow the order of items in populateItems: 0 is backup, 1 is restore, 2 is the
      // privacy policy; any other position does nothing.
      switch(position) {
      case 0:
         this.startBackup();
         return;
      case 1:
         this.startRestore();
         return;
      case 2:
         this.openPrivacyPolicy();
         return;
      default:
      }
   }

   private void startBackup() {
      // A signed-out user signs in first; onActivityResult then goes straight to the network
      // check, skipping the confirm dialog.
      if(!this.loginManager.isLoggedIn()) {
         Intent intent = new Intent();
         intent.setClass(this, AccountManagerActivity.class);
         this.startActivityForResult(intent, REQUEST_LOGIN_BACKUP);
      } else if(this.backupRecord.getLastBackupTime() > 0L && !this.backupRecord.needsBackup()) {
         this.showDialog2(null, this.getString(R.string.no_need_backup));
      } else {
         this.showDialogSafely(DIALOG_BACKUP_CONFIRM);
      }
   }

   /**
    * removeDialog drops the cached instance, so showDialog calls onCreateDialog again and picks up
    * the latest counts and contact total instead of reusing the first-built dialog.
    */
   private void showDialogSafely(int id) {
      this.removeDialog(id);
      this.showDialog(id);
   }

   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog;
      switch(id) {
      case DIALOG_BACKUP_CONFIRM:
         ConfirmDialog2 backupConfirmDialog = new ConfirmDialog2(this);
         dialog = backupConfirmDialog;
         backupConfirmDialog.setTitle(R.string.app_name);
         backupConfirmDialog.setMessage(R.string.text_is_backup_to_network_atonce);
         backupConfirmDialog.setPositiveButton(this.getString(R.string.ok), new ButtonClickListener() {
            @Override
            public void onClick(Button button) {
               BackupContactsActivity.this.checkNetworkForBackup();
            }
         });
         backupConfirmDialog.setNegativeButton(this.getString(R.string.cancel), null);
         backupConfirmDialog.setCanceledOnTouchOutside(true);
         return dialog;
      case DIALOG_BACKUP_DONE:
         ConfirmDialog2 backupDoneDialog = new ConfirmDialog2(this);
         dialog = backupDoneDialog;
         backupDoneDialog.setTitle(R.string.text_backup_complete);
         // The count is read when the dialog is built, so it must be set before
         // showDialogSafely(DIALOG_BACKUP_DONE).
         backupDoneDialog.setMessage(this.getString(R.string.text_backup_contacts, new Object[]{Integer.valueOf(this.backupCount)}));
         backupDoneDialog.setPositiveButton(this.getString(R.string.ok), null);
         backupDoneDialog.setCanceledOnTouchOutside(true);
         return dialog;
      case DIALOG_RESTORE_CONFIRM:
         ConfirmDialog2 restoreConfirmDialog = new ConfirmDialog2(this);
         dialog = restoreConfirmDialog;
         restoreConfirmDialog.setTitle(R.string.app_name);
         restoreConfirmDialog.setMessage(R.string.text_restore_start_tips);
         restoreConfirmDialog.setPositiveButton(this.getString(R.string.ok), new ButtonClickListener() {
            @Override
            public void onClick(Button button) {
               BackupContactsActivity.this.checkNetworkForRestore();
            }
         });
         restoreConfirmDialog.setNegativeButton(this.getString(R.string.cancel), null);
         restoreConfirmDialog.setCanceledOnTouchOutside(true);
         return dialog;
      case DIALOG_RESTORE_DONE:
         ConfirmDialog2 restoreDoneDialog = new ConfirmDialog2(this);
         dialog = restoreDoneDialog;
         restoreDoneDialog.setTitle(R.string.text_restore_contact_ok);
         // Shows the restored count beside the local total read now; for example, restoreCount 5
         // with 12 raw contacts fills the message with 5 and 12.
         restoreDoneDialog.setMessage(this.getString(R.string.contacts_restore_completed_tips, new Object[]{Integer.valueOf(this.restoreCount), Integer.valueOf((new ContactReader()).getRawContactCount())}));
         restoreDoneDialog.setPositiveButton(this.getString(R.string.restore_show_contact_info_now), new ButtonClickListener() {
            @Override
            public void onClick(Button button) {
               // Opens the system contacts list through a VIEW intent on Contacts.CONTENT_URI.
               Intent intent = new Intent("android.intent.action.VIEW");
               intent.setData(Contacts.CONTENT_URI);
               BackupContactsActivity.this.startActivity(intent);
            }
         });
         restoreDoneDialog.setNegativeButton(this.getString(R.string.cancel), null);
         restoreDoneDialog.setCanceledOnTouchOutside(true);
         return dialog;
      case DIALOG_TOKEN_ERROR:
         ConfirmDialog2 tokenErrorDialog = new ConfirmDialog2(this);
         dialog = tokenErrorDialog;
         tokenErrorDialog.setTitle(R.string.app_name);
         tokenErrorDialog.setMessage(R.string.token_error);
         tokenErrorDialog.setPositiveButton(this.getString(R.string.sign_in), new ButtonClickListener() {
            @Override
            public void onClick(Button button) {
               // Started without a request code, so onActivityResult does not resume the restore
               // after this sign-in.
               Intent intent = new Intent();
               intent.setClass(BackupContactsActivity.this, AccountManagerActivity.class);
               BackupContactsActivity.this.startActivity(intent);
            }
         });
         tokenErrorDialog.setNegativeButton(this.getString(R.string.cancel), null);
         return dialog;
      default:
         return super.onCreateDialog(id);
      }
   }

   final void checkNetworkForBackup() {
      // Checked before any work starts; with no network, only a message appears.
      if(!NetworkUtils.isNetworkAvailable()) {
         this.showDialog2(null, this.getString(R.string.network_unavailable_desc));
      } else {
         // Built with 10 here and with 11 in checkNetworkForRestore; its OptionListener gets a
         // result code and a count when it ends.
         ConfirmDialog progressDialog = new ConfirmDialog(this, 10);
         progressDialog.setOptionListener(new OptionListener() {
            @Override
            public void onResult(int code, int count) {
               // For example, code 10 with count 42 stores 42 in backupCount, refreshes the header
               // for the new backup time, then rebuilds DIALOG_BACKUP_DONE so it shows 42.
               switch(code) {
               case 10:
                  BackupContactsActivity.this.backupCount = count;
                  BackupContactsActivity.this.refreshStatus();
                  BackupContactsActivity.this.showDialogSafely(DIALOG_BACKUP_DONE);
                  ActivityLogger.log(0, BackupContactsActivity.this.getString(R.string.log_backup_success));
                  return;
               // Codes 11 and 16 both show backup_failed, while 15 reports the network instead.
               case 11:
                  BackupContactsActivity.this.showDialog2(null, BackupContactsActivity.this.getString(R.string.backup_failed));
                  ActivityLogger.log(1, BackupContactsActivity.this.getString(R.string.log_backup_failed));
                  return;
               case 15:
                  BackupContactsActivity.this.showDialog2(null, BackupContactsActivity.this.getString(R.string.network_unavailable_desc));
                  ActivityLogger.log(1, BackupContactsActivity.this.getString(R.string.log_backup_failed));
                  return;
               case 16:
                  BackupContactsActivity.this.showDialog2(null, BackupContactsActivity.this.getString(R.string.backup_failed));
                  ActivityLogger.log(1, BackupContactsActivity.this.getString(R.string.log_backup_failed));
                  return;
               // Code 17 gives the same no_need_backup message as startBackup and is not logged.
               case 17:
                  BackupContactsActivity.this.showDialog2(null, BackupContactsActivity.this.getString(R.string.no_need_backup));
                  return;
               // Code -10 only logs the cancel and falls through to the empty default, so no
               // dialog follows.
               case -10:
                  ActivityLogger.log(1, BackupContactsActivity.this.getString(R.string.log_backup_cancel));
               default:
               }
            }
         });
         progressDialog.show();
      }
   }

   private void startRestore() {
      // Unlike startBackup, this runs no needs-check, so a signed-in user always gets the restore
      // confirm dialog.
      if(!this.loginManager.isLoggedIn()) {
         Intent intent = new Intent();
         intent.setClass(this, AccountManagerActivity.class);
         this.startActivityForResult(intent, REQUEST_LOGIN_RESTORE);
      } else {
         this.showDialogSafely(DIALOG_RESTORE_CONFIRM);
      }
   }

   final void checkNetworkForRestore() {
      if(!NetworkUtils.isNetworkAvailable()) {
         this.showDialog2(null, this.getString(R.string.network_unavailable_desc));
      } else {
         ConfirmDialog progressDialog = new ConfirmDialog(this, 11);
         progressDialog.setOptionListener(new OptionListener() {
            @Override
            public void onResult(int code, int count) {
               switch(code) {
               case 10:
                  // Only the contact count line is rewritten here, not the whole header, before
                  // DIALOG_RESTORE_DONE is rebuilt to read the new restoreCount and total.
                  BackupContactsActivity.this.restoreCount = count;
                  BackupContactsActivity.this.headerLine2View.setText(HtmlColorFormatter.format(R.string.local_contacts_count, new Object[]{Integer.valueOf(new ContactReader().getRawContactCount())}));
                  BackupContactsActivity.this.showDialogSafely(DIALOG_RESTORE_DONE);
                  ActivityLogger.log(0, BackupContactsActivity.this.getString(R.string.log_restore_success));
                  return;
               // Codes 11 and 19 share the restore_failed message.
               case 11:
               case 19:
                  BackupContactsActivity.this.showDialog2(null, BackupContactsActivity.this.getString(R.string.restore_failed));
                  ActivityLogger.log(0, BackupContactsActivity.this.getString(R.string.log_restore_failed));
                  return;
               case 15:
                  BackupContactsActivity.this.showDialog2(null, BackupContactsActivity.this.getString(R.string.network_unavailable_desc));
                  ActivityLogger.log(0, BackupContactsActivity.this.getString(R.string.log_restore_failed));
                  return;
               case 16:
                  // Token rejected: drop the session and ask the user to sign in again
                  (new AccountSession()).logout();
                  BackupContactsActivity.this.showDialogSafely(DIALOG_TOKEN_ERROR);
                  return;
               // Code 20 shows not_need_restore without logging.
               case 20:
                  BackupContactsActivity.this.showDialog2(null, BackupContactsActivity.this.getString(R.string.not_need_restore));
                  return;
               // Unlike the backup listener, code -10 here shows a cancel message as well as
               // logging it.
               case -10:
                  BackupContactsActivity.this.showDialog2(null, BackupContactsActivity.this.getString(R.string.text_restore_contact_cancel));
                  ActivityLogger.log(0, BackupContactsActivity.this.getString(R.string.log_restore_cancel));
               default:
               }
            }
         });
         progressDialog.show();
      }
   }

   private void openPrivacyPolicy() {
      Intent intent = new Intent();
      intent.setClass(this, PrivacyPolicyActivity.class);
      this.startActivity(intent);
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // A cancelled or failed sign-in leaves the screen unchanged.
      if(resultCode == RESULT_OK) {
         // After sign-in, the header is refreshed first so it shows the new account; then the
         // pending action goes straight to its network check without the confirm dialog.
         switch(requestCode) {
         case REQUEST_LOGIN_BACKUP:
            this.refreshStatus();
            this.checkNetworkForBackup();
            return;
         case REQUEST_LOGIN_RESTORE:
            this.refreshStatus();
            this.checkNetworkForRestore();
            return;
         default:
         }
      }
   }

   @Override
   protected void populateItems(ArrayList<ProtectionItem> items) {
      // The order of adding sets the list positions and must match the switch in onItemSelected.
      ProtectionItem backupItem = new ProtectionItem(this);
      backupItem.iconRes = R.drawable.set_icon_backup_contacts;
      backupItem.titleRes = R.string.backup_contacts;
      backupItem.showArrow = true;
      items.add(backupItem);
      ProtectionItem restoreItem = new ProtectionItem(this);
      restoreItem.iconRes = R.drawable.icon_restore_contacts;
      restoreItem.titleRes = R.string.restore_contacts;
      restoreItem.showArrow = true;
      items.add(restoreItem);
      ProtectionItem privacyItem = new ProtectionItem(this);
      privacyItem.iconRes = R.drawable.set_icon_privacy_policy;
      privacyItem.titleRes = R.string.privacy_policy;
      privacyItem.showArrow = true;
      items.add(privacyItem);
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      return super.onKeyDown(keyCode, event);
   }

   @Override
   protected void onEventDismissed() {
      this.refreshStatus();
   }

   @Override
   protected void onEventRefreshed() {
      this.refreshStatus();
   }

   @Override
   protected void onEventCleared() {
      this.refreshStatus();
   }

}
