package com.mitavel.security.blockhistory;

import android.support.v4.app.Fragment;

/**
 * Base of the block-history fragments.
 */
public abstract class BaseFragment extends Fragment {
}
