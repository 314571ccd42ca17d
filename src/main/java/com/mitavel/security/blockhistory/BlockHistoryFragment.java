/*
 * Shows the block history for one category, "call_log" or any other value passed as "param1",
 * which is treated as messages. onCreate fixes the type and creates the dao; onCreateView builds
 * the views and the adapter; onResume and every change call reloadEntries, which fetches the
 * category from the dao and refreshes the adapter. Expanding an unread entry marks it read and
 * broadcasts the new unread count through Actions. Clear all deletes the whole category after
 * confirmation and broadcasts zero.
 */
package com.mitavel.security.blockhistory;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitavel.security.R;
import com.mitavel.security.customview.ButtonClickListener;
import com.mitavel.security.customview.ConfirmDialog2;
import com.mitavel.security.event.Actions;
import com.mitavel.security.model.BlockHistoryEntity;
import com.mitavel.security.storage.BlockHistoryDao;

import java.util.ArrayList;
import java.util.List;

public class BlockHistoryFragment extends BaseFragment {

  ExpandableListView listView;
  /**
   * The adapter reads this field directly; reloadEntries replaces the whole list rather than
   * changing it in place.
   */
  List<BlockHistoryEntity> entries = new ArrayList<BlockHistoryEntity>();
  BlockHistoryDao dao;

  BlockHistoryAdapter adapter;

  private TextView emptyText;
  private LinearLayout emptyLayout;

  private Button clearAllButton;

  private RelativeLayout bottomLayout;

  /**
   * Only "call_log" is compared for; every other value takes the message branches here and in the
   * adapter.
   */
  String type = "";

  @Override
  public void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    // The fragment must be created with an arguments bundle; a missing or empty "param1" falls
    // back to "call_log".
    type = getArguments().getString( "param1" );
    if ( TextUtils.isEmpty( type ) ) {
      type = "call_log";
    }
    // The dao must exist before onResume, because reloadEntries uses it on every resume.
    dao = new BlockHistoryDao( getActivity() );
  }

  @Override
  public View onCreateView( LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState ) {
    View view = inflater.inflate( R.layout.block_history_main_layout, container, false );
    bindViews( view );
    return view;
  }

  private void bindViews( View view ) {
    view.findViewById( R.id.activity_title ).setVisibility( View.GONE );

    // The layout's first button is reused as the clear-all button; button2 and the middle line are
    // hidden below.
    clearAllButton = (Button) view.findViewById( android.R.id.button1 );
    clearAllButton.setText( R.string.clear_all );
    emptyText = (TextView) view.findViewById( R.id.text_no_block_history );

    listView = (ExpandableListView) view.findViewById( R.id.lv_black_white_list );
    bottomLayout = (RelativeLayout) view.findViewById( R.id.layout_bottom );

    emptyLayout = (LinearLayout) view.findViewById( R.id.layout_no_block_history );
    emptyText.setText( R.string.no_content );

    adapter = new BlockHistoryAdapter( this, getActivity() );
    listView.setAdapter( adapter );
    listView.setEmptyView( emptyLayout );
    // With no group indicator, the row background set in getGroupView is what marks a group as
    // expanded.
    listView.setGroupIndicator( null );

    view.findViewById( R.id.middle_line ).setVisibility( View.GONE );
    view.findViewById( android.R.id.button2 ).setVisibility( View.GONE );
    // The bottom bar starts hidden, and reloadEntries shows it only when the category has entries.
    bottomLayout.setVisibility( View.GONE );

    clearAllButton.setOnClickListener( new View.OnClickListener() {

      @Override
      public void onClick( View v ) {
        showClearAllDialog();
      }

    } );

    listView.setOnGroupExpandListener( new ExpandableListView.OnGroupExpandListener() {

      @Override
      public void onGroupExpand( int groupPosition ) {
        // keep only the newly expanded group open
        for ( int i = 0; i < adapter.getGroupCount(); i++ ) {
          if ( i != groupPosition ) {
            if ( listView.isGroupExpanded( groupPosition ) ) {
              listView.collapseGroup( i );
            }
          }
        }
        // The unread check runs on each expansion; already read entries skip the dao and the
        // broadcast.
        BlockHistoryEntity entity =
            (BlockHistoryEntity) listView.getItemAtPosition( groupPosition );
        if ( entity.isUnRead() ) {
          dao.markRead( entity );
          // The count is taken after markRead, so the broadcast value already excludes this entry,
          // for example 3 unread becomes 2.
          int unread = dao.countUnread( type );
          if ( "call_log".equals( type ) ) {
            Actions.getInstance().send( Actions.CALL_LOG_UNREAD_CHANGED, "param1", unread );
          }
          else {
            Actions.getInstance().send( Actions.MESSAGE_UNREAD_CHANGED, "param1", unread );
          }
          // The reload makes the adapter redraw the row without its unread marker.
          reloadEntries();
        }
      }
    } );

    listView.setOnGroupCollapseListener( new ExpandableListView.OnGroupCollapseListener() {

      @Override
      public void onGroupCollapse( int groupPosition ) {
        for ( int i = 0; i < adapter.getGroupCount(); i++ ) {
          if ( i != groupPosition ) {
            if ( listView.isGroupExpanded( groupPosition ) ) {
              listView.collapseGroup( i );
            }
          }
        }
      }
    } );
  }

  @Override
  public void onResume() {
    // Reloading on each resume picks up entries added or changed while the fragment was not
    // visible.
    reloadEntries();
    super.onResume();
  }

  final void showClearAllDialog() {

    ConfirmDialog2 dialog = new ConfirmDialog2( getActivity() );
    dialog.setTitle( R.string.anti_harass_empty_all_calllog_title );
    dialog.setMessage( getString( R.string.anti_harass_empty_all_calllog_message ) );
    dialog.setNegativeButton( getString( R.string.cancel ), new ButtonClickListener() {

      @Override
      public void onClick( Button button ) {

      }
    } );

    dialog.setPositiveButton( getString( R.string.clear ), new ButtonClickListener() {

      @Override
      public void onClick( Button button ) {
        // The list is reloaded and zero is broadcast only when the dao reports that the delete
        // succeeded; after that the category has no entries left to be unread.
        if ( dao.deleteByCategory( type ) ) {
          reloadEntries();
          if ( "call_log".equals( type ) ) {
            Actions.getInstance().send( Actions.CALL_LOG_UNREAD_CHANGED, "param1", 0 );
          }
          else {
            Actions.getInstance().send( Actions.MESSAGE_UNREAD_CHANGED, "param1", 0 );
          }
        }
      }
    } );
    dialog.show();
  }

  public void reloadEntries() {
    // The adapter must be notified after the swap, because it counts groups from this field.
    entries = dao.getByCategory( type );
    adapter.notifyDataSetChanged();
    // The empty layout and the bottom bar switch together, so the clear-all bar appears only when
    // there is something to clear.
    if ( entries.isEmpty() ) {
      emptyLayout.setVisibility( View.VISIBLE );
      bottomLayout.setVisibility( View.GONE );
    }
    else {
      emptyLayout.setVisibility( View.GONE );
      bottomLayout.setVisibility( View.VISIBLE );
    }
  }
}
