/*
 * Lists the stored entries of type 0 from BlackWhiteDao and lets the user tick entries and delete
 * the ticked ones after a confirmation. New entries come from four screens picked in a menu. Each
 * screen is started for a result with a list type extra of 1, and the entries it returns are
 * inserted with type 0 before the list reloads. refreshList reloads items and switches between the
 * list and the empty view. updateCheckedItems rebuilds checkedItems from the choice flags and
 * enables the delete button only when something is ticked.
 */
package com.mitavel.security.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitavel.security.R;
import com.mitavel.security.contacts.Logger;
import com.mitavel.security.customview.ButtonClickListener;
import com.mitavel.security.customview.ConfirmDialog2;
import com.mitavel.security.customview.ListItemHolder;
import com.mitavel.security.model.BlackWhiteList;
import com.mitavel.security.storage.BlackWhiteDao;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class WhiteListActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    private ListView listView;
    private RelativeLayout emptyLayout;
    private TextView emptyText;

    private Button addButton;
    private Button deleteButton;

    private WhiteListAdapter adapter;

    private ArrayList<BlackWhiteList> checkedItems;

    List<BlackWhiteList> items = new ArrayList<BlackWhiteList>();

    private BlackWhiteDao dao;

    public WhiteListActivity() {
        dao = new BlackWhiteDao(this);
    }

    @Override
    protected Object getTitleText() {
        return R.string.anti_harass_white_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.anti_harass_common_view);

        bindViews();

        // The adapter is attached to the list only by refreshList, and only when there is at least
        // one item.
        adapter = new WhiteListAdapter(this, this);

        refreshList();
    }

    private void bindViews() {
        addButton = (Button) findViewById(android.R.id.button1);
        addButton.setText(R.string.add);

        listView = (ListView) findViewById(R.id.lv_black_white_list);

        emptyLayout = (RelativeLayout) findViewById(R.id.layout_no_content);
        emptyText = (TextView) findViewById(R.id.text_no_content);

        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showAddMenu();
            }
        });

        deleteButton = (Button) findViewById(android.R.id.button2);
        deleteButton.setText(R.string.delete);
        deleteButton.setVisibility(View.VISIBLE);

        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });

        emptyText.setText(R.string.anti_harass_no_white_list);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void refreshList() {
        // items is replaced by a fresh query result, so any choice flags are those of the newly
        // loaded objects.
        items = dao.getByType(0);

        if (items.isEmpty()) {
            // The empty branch skips updateCheckedItems, so checkedItems keeps whatever it last
            // held.
            deleteButton.setEnabled(false);

            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {

            listView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            listView.setAdapter(adapter);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            updateCheckedItems();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is used directly as an index into items.
        BlackWhiteList item = items.get(position);
        if (view != null) {
            ListItemHolder holder = (ListItemHolder) view.getTag();
            if (holder != null) {
                CheckBox checkBox = holder.checkBox;
                // A disabled or absent check box makes the click do nothing.
                if (checkBox != null && checkBox.isEnabled()) {
                    checkBox.setChecked(!checkBox.isChecked());
                    // The model's choice flag follows the check box; updateCheckedItems collects
                    // the flagged items from it.
                    item.setChoice(checkBox.isChecked());

                    updateCheckedItems();
                }
            }
        }

    }

    final void showAddMenu() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index into the anti_harass_add_black_white_list array: 0 calls, 1
                // contacts, 2 SMS, 3 manual entry. The array must keep this order.
                switch (which) {
                    case 0:
                        openImportCalls();
                        break;
                    case 1:
                        openImportContacts();
                        break;
                    case 2:
                        openImportSms();
                        break;
                    case 3:
                        openAddManually();
                        break;
                    default:
                        break;
                }
            }
        };

        String[] choices = getResources().getStringArray(R.array.anti_harass_add_black_white_list);

        AlertDialog dlg = new AlertDialog.Builder(this).setTitle(R.string.add)
                .setItems(choices, listener).create();
        dlg.show();
    }

    final void openAddManually() {
        Intent i = new Intent(this, AddManuallyActivity.class);
        i.putExtra("black_white_list_type", 1);
        // All four screens use request code 0, and onActivityResult does not look at the code, so
        // every OK result is handled the same way.
        startActivityForResult(i, 0);
    }

    final void openImportSms() {
        Intent i = new Intent(this, ImportFromSmsRecords.class);
        i.putExtra("black_white_list_type", 1);
        startActivityForResult(i, 0);
    }

    final void openImportContacts() {
        Intent i = new Intent(this, ImportFromContacts.class);
        i.putExtra("black_white_list_type", 1);
        startActivityForResult(i, 0);
    }

    final void openImportCalls() {
        Intent i = new Intent(this, ImportFromCallRecords.class);
        i.putExtra("black_white_list_type", 1);
        startActivityForResult(i, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Each returned entry is forced to type 0 before insertion so that the getByType(0)
            // query in refreshList picks it up.
            HashSet<BlackWhiteList> numbers = (HashSet<BlackWhiteList>) data
                    .getSerializableExtra(ImportNumberBase.EXTRA_SELECTED_NUMBERS);
            for (BlackWhiteList number : numbers) {
                number.setType(0);
                dao.insert(number);
                Logger.debug("result number:" + number.getPhoneNumber());
            }
            refreshList();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    final void confirmDelete() {
        ConfirmDialog2 dialog = new ConfirmDialog2(this);
        dialog.setTitle(R.string.anti_harass_remove_number_title);
        dialog.setMessage(R.string.anti_harass_delete_confirm);
        dialog.setPositiveButton(getString(R.string.delete), new ButtonClickListener() {

            @Override
            public void onClick(Button btn) {
                // Deletion happens only from the positive button; the negative button does nothing
                // itself.
                deleteChecked();
            }
        });
        dialog.setNegativeButton(getString(R.string.cancel), new ButtonClickListener() {

            @Override
            public void onClick(Button btn) {
            }
        });
        dialog.show();
    }

    /**
     * checkedItems is only set by updateCheckedItems; before a first check or a non-empty load it
     * is null. Each entry is checked again because its flag may have changed since.
     */
    final void deleteChecked() {
        for (BlackWhiteList item : checkedItems) {
            if (item.isChoice()) {
                dao.delete(item);
            }
        }
        // Reloading after the deletes rebuilds both items and checkedItems from the store.
        refreshList();
    }

    /**
     * For example, five items with two flagged give a checkedItems list of two and an enabled
     * delete button; with none flagged the button is disabled.
     */
    public void updateCheckedItems() {
        checkedItems = new ArrayList<BlackWhiteList>();
        for (BlackWhiteList item : items) {
            if (item.isChoice()) {
                checkedItems.add(item);
            }
        }

        if (checkedItems.isEmpty()) {
            deleteButton.setEnabled(false);
        } else {
            deleteButton.setEnabled(true);
        }
    }

}
