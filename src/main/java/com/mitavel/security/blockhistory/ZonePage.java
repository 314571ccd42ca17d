package com.mitavel.security.blockhistory;

import android.support.v4.app.Fragment;

/**
 * One page of the premium zone's slide show; its index picks the picture and text.
 */
public class ZonePage extends Fragment {

  int pageIndex;

  public void setPageIndex( int pageIndex ) {
    this.pageIndex = pageIndex;
  }
}
