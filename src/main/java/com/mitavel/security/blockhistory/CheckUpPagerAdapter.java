/*
 * Serves a fixed list of ZonePage fragments. The list is kept as given and is not copied, so
 * changing it outside changes what this adapter returns.
 */
package com.mitavel.security.blockhistory;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages the premium zone's slide show, one ZonePage per position.
 */
public class CheckUpPagerAdapter extends FragmentPagerAdapter {

  private List<ZonePage> pages;

  public CheckUpPagerAdapter( FragmentManager fragmentManager, List<ZonePage> pages ) {
    super( fragmentManager );
    this.pages = pages;
  }

  @Override
  public Fragment getItem( int position ) {
    // Returns the caller's own fragment instance for each position.
    return pages.get( position );
  }

  @Override
  public int getCount() {
    return pages.size();
  }
}
