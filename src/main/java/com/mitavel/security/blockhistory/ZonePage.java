/*
 * Shows one page of the premium slide show, a picture above a text. PICTURES and TEXTS are
 * parallel arrays read by the same index. setPageIndex stores the index in the arguments bundle
 * before the page is added, and onCreateView reads it back. A page needs setPageIndex before its
 * view is created; without it there are no arguments to read.
 */
package com.mitavel.security.blockhistory;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitavel.security.R;

/**
 * One page of the premium zone's slide show; its index picks the picture and text. The index is
 * kept in the arguments, so a page restored by the fragment manager shows the same one.
 */
public class ZonePage extends Fragment {

  /**
   * Six entries each, so valid indexes are 0 to 5. A larger index throws
   * ArrayIndexOutOfBoundsException in onCreateView.
   */
  private static final int[] PICTURES = { R.drawable.zone_page_0, R.drawable.zone_page_1,
      R.drawable.zone_page_2, R.drawable.zone_page_3, R.drawable.zone_page_4, R.drawable.zone_page_5 };
  private static final int[] TEXTS = { R.string.premium_page_realtime, R.string.premium_page_database,
      R.string.premium_page_privacy, R.string.premium_page_backup, R.string.premium_page_block,
      R.string.premium_page_performance };

  public void setPageIndex( int pageIndex ) {
    // A new Bundle replaces any earlier arguments, so the last call before the page is added wins.
    Bundle args = new Bundle();
    args.putInt( "page_index", pageIndex );
    setArguments( args );
  }

  @Override
  public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
    int pageIndex = getArguments().getInt( "page_index" );
    View view = inflater.inflate( R.layout.zone_page, container, false );
    ( (ImageView) view.findViewById( R.id.zone_page_image ) ).setImageResource( PICTURES[pageIndex] );
    ( (TextView) view.findViewById( R.id.zone_page_text ) ).setText( TEXTS[pageIndex] );
    return view;
  }
}
