package com.bratenor.zhuiju.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the module's activities.
 */
public class BaseFragmentActivityUmeng extends FragmentActivity {
}
