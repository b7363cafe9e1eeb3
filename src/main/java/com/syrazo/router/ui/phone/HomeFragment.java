package com.syrazo.router.ui.phone;

import android.support.v4.app.Fragment;

/**
 * Base of the phone's page fragments.
 */
public class HomeFragment extends Fragment {
}
