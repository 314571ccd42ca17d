/*
 * Adapts BaseProtectionActivity.protectionItems into rows of the protection_item2 layout. The list
 * is read live on each call, so the activity changes the list and then notifies the adapter.
 * getView keeps its views in an ItemViewHolder. It binds the item's own fields, resets the badge
 * and check box, and then calls the activity's two hooks in order.
 */
package com.mitavel.security.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitavel.security.R;

/**
 * Shows the activity's protectionItems; after binding an item's own fields it lets the activity
 * adjust the row (bindItemView) and its check box (bindCheckBox, hidden unless the activity shows
 * it).
 */
public class ProtectionListAdapter extends BaseAdapter {
    private final BaseProtectionActivity activity;

    public ProtectionListAdapter( BaseProtectionActivity activity ) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Counts, items and enabled state all come straight from the activity's list. Nothing is
        // cached here.
        return activity.protectionItems.size();
    }

    @Override
    public Object getItem( int position ) {
        return activity.protectionItems.get( position );
    }

    @Override
    public long getItemId( int position ) {
        // Ids are positions, so they change when items move.
        return position;
    }

    @Override
    public boolean isEnabled( int position ) {
        // A row with clickable false is disabled, and the ListView delivers no clicks for it.
        return activity.protectionItems.get( position ).clickable;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        ItemViewHolder holder;
        // A new row is inflated only when there is no recycled view. A recycled view still carries
        // the holder set in its tag.
        if ( convertView == null ) {
            convertView = activity.getLayoutInflater().inflate( R.layout.protection_item2, parent, false );
            holder = new ItemViewHolder();
            holder.iconView = (ImageView) convertView.findViewById( R.id.item2_icon );
            holder.titleView = (TextView) convertView.findViewById( R.id.item2_title );
            holder.summaryView = (TextView) convertView.findViewById( R.id.item2_summary );
            holder.badgeView = (TextView) convertView.findViewById( R.id.item2_badge );
            holder.checkBox = (CheckBox) convertView.findViewById( R.id.item2_check );
            holder.arrowView = (ImageView) convertView.findViewById( R.id.item2_arrow );
            convertView.setTag( holder );
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        ProtectionItem item = activity.protectionItems.get( position );
        holder.iconView.setImageResource( item.iconRes );
        holder.titleView.setText( item.titleRes );
        holder.summaryView.setText( item.summary );
        holder.summaryView.setVisibility( item.showSummary ? View.VISIBLE : View.GONE );
        holder.arrowView.setVisibility( item.showArrow ? View.VISIBLE : View.INVISIBLE );
        // Badge and check box are hidden again on every bind, so a recycled row never shows a
        // previous item's badge or check. Only the hooks below can show them.
        holder.badgeView.setVisibility( View.GONE );
        holder.checkBox.setVisibility( View.GONE );
        // The hooks run after the defaults, so whatever they set wins.
        activity.bindItemView( position, convertView, parent, holder );
        activity.bindCheckBox( position, convertView, holder.checkBox );
        return convertView;
    }
}
