/*
 * Renders the owning fragment's block history entries as an expandable list in which each entry is
 * a group with exactly one child, a row of two action buttons. The adapter keeps no data of its
 * own: counts and lookups read fragment.entries and fragment.type at call time, so the fragment
 * swaps in a new entries list and then calls notifyDataSetChanged. Group rows show a contact or
 * stranger icon, a name and a time line. Child buttons dial the number or restore a message, or
 * delete the entry through fragment.dao, then collapse the group and have the fragment reload.
 */
package com.mitavel.security.blockhistory;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitavel.security.R;
import com.mitavel.security.customview.ListItemHolder;
import com.mitavel.security.contacts.AppContextHolder;
import com.mitavel.security.contacts.ContactReader;
import com.mitavel.security.contacts.DateUtils;
import com.mitavel.security.contacts.HtmlColorFormatter;
import com.mitavel.security.contacts.IntentUtils;
import com.mitavel.security.contacts.SmsUtils;
import com.mitavel.security.model.BlockHistoryEntity;

class BlockHistoryAdapter extends BaseExpandableListAdapter {

  private LayoutInflater inflater;
  /**
   * Shared with the fragment, which owns the entries, the category type, the dao and the list view
   * that the adapter and its button listeners use.
   */
  final BlockHistoryFragment fragment;

  public BlockHistoryAdapter( BlockHistoryFragment fragment, Context context ) {
    this.fragment = fragment;
    inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
  }

  @Override
  public int getGroupCount() {
    return fragment.entries.size();
  }

  @Override
  public int getChildrenCount( int groupPosition ) {
    // Every entry has one child, the action row, so a group is never empty.
    return 1;
  }

  @Override
  public Object getGroup( int groupPosition ) {
    return fragment.entries.get( groupPosition );
  }

  @Override
  public Object getChild( int groupPosition, int childPosition ) {
    // The child carries no data; getChildView reads the group's entity instead.
    return childPosition;
  }

  @Override
  public long getGroupId( int groupPosition ) {
    // Ids are plain positions, so an id refers to a different entity after a reload shifts the
    // list.
    return groupPosition;
  }

  @Override
  public long getChildId( int groupPosition, int childPosition ) {
    return childPosition;
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  @Override
  public View getGroupView( final int groupPosition, boolean isExpanded, View convertView,
      ViewGroup parent ) {
    final ListItemHolder holder;
    // A recycled row keeps its holder in the view tag, so findViewById runs only when a row is
    // first inflated.
    if ( convertView == null ) {
      convertView = inflater.inflate( R.layout.block_history_item_default_adapter, null );
      holder = new ListItemHolder();
      holder.icon = (ImageView) convertView.findViewById( R.id.contact_icon_img );
      holder.name = (TextView) convertView.findViewById( R.id.text_name );
      holder.desc = (TextView) convertView.findViewById( R.id.text_desc );
      convertView.setTag( holder );
    }
    else {
      holder = (ListItemHolder) convertView.getTag();
    }

    final BlockHistoryEntity entity = fragment.entries.get( groupPosition );

    // An expanded row wraps its description over several lines on a dark background; a collapsed
    // row is cut to one line and uses the list selector.
    View layout = convertView.findViewById( R.id.block_history_layout );
    if ( isExpanded ) {
      holder.desc.setSingleLine( false );
      layout.setBackgroundResource( R.color.bar_dark );
    }
    else {
      holder.desc.setSingleLine( true );
      layout.setBackgroundResource( R.drawable.three_page_list_selector );
    }

    ImageView unreadMarker = (ImageView) convertView.findViewById( R.id.image_read_type_img );
    if ( entity.isUnRead() ) {
      unreadMarker.setVisibility( View.VISIBLE );
    }
    else {
      unreadMarker.setVisibility( View.INVISIBLE );
    }

    String phoneNumber = entity.getPhoneNumber();
    // The contacts lookup decides the icon: a non-empty name means a known contact, and null or
    // empty means a stranger.
    String name =
        ContactReader.lookupDisplayName( AppContextHolder.getContext(), phoneNumber );
    if ( name != null && !TextUtils.isEmpty( name ) ) {
      holder.icon.setImageResource( R.drawable.set_icon_gray_default_contact_head );
    }
    else {
      holder.icon.setImageResource( R.drawable.set_icon_gray_default_stranger_head );
    }

    // The name falls back in order: the entry's stored display name, then the contacts name, then
    // the formatted phone number.
    if ( !TextUtils.isEmpty( entity.getDisplayName() ) ) {
      holder.name.setText( entity.getDisplayName() );
    }
    else if ( name != null && !TextUtils.isEmpty( name ) ) {
      holder.name.setText( name );
    }
    else {
      holder.name.setText( HtmlColorFormatter.format( entity.getPhoneNumber() ) );
    }

    String dateText = DateUtils.formatTime( entity.getDate(), "MM-dd HH:mm:ss" );
    // Call log rows show only the time; message rows put the time in brackets before the body, as
    // in "[time] body".
    if ( "call_log".equals( fragment.type ) ) {
      holder.desc.setText( dateText );
    }
    else {
      holder.desc.setText( "[" + dateText + "] " + entity.getMsgBody() );
    }

    return convertView;
  }

  @Override
  public View getChildView( final int groupPosition, final int childPosition,
      boolean isLastChild, View convertView, ViewGroup parent ) {
    // Listeners are set again on every bind because a recycled child view may now belong to a
    // different group and entity.
    if ( convertView == null ) {
      convertView = inflater.inflate( R.layout.block_oper_history_layout, null );
    }
    final BlockHistoryEntity entity = fragment.entries.get( groupPosition );
    Button b1 = (Button) convertView.findViewById( android.R.id.button1 );
    Button b2 = (Button) convertView.findViewById( android.R.id.button2 );
    if ( "call_log".equals( fragment.type ) ) {
      b1.setText( fragment.getString( R.string.call_back ) );
      b2.setText( fragment.getString( R.string.delete ) );
    }
    else {
      b1.setText( fragment.getString( R.string.restore ) );
      b2.setText( fragment.getString( R.string.delete ) );
    }
    b1.setOnClickListener( new View.OnClickListener() {

      @Override
      public void onClick( View v ) {
        if ( "call_log".equals( fragment.type ) ) {
          IntentUtils.dialPhone( entity.getPhoneNumber() );
        }
        else {
          // A restored message is removed from the history, so it shows in only one place.
          SmsUtils.restoreMessage( entity.getPhoneNumber(), entity.getMsgBody() );
          fragment.dao.delete( entity );
          // Collapsing before the reload closes the expanded row while groupPosition still points
          // at the entity that was just deleted.
          fragment.listView.collapseGroup( groupPosition );
          fragment.reloadEntries();
        }
      }
    } );
    b2.setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick( View v ) {
        // Delete does the same for both categories: it removes the entry, collapses its row and
        // reloads the list.
        fragment.dao.delete( entity );
        fragment.listView.collapseGroup( groupPosition );
        fragment.reloadEntries();
      }
    } );
    return convertView;
  }

  @Override
  public boolean isChildSelectable( int groupPosition, int childPosition ) {
    return true;
  }

}
