package com.bratenor.zhuiju.activity;

import android.support.v4.app.Fragment;

/**
 * Base of the module's fragments.
 */
public class BaseFragment extends Fragment {
}
