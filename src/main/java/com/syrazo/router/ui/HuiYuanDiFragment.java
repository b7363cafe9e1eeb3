package com.syrazo.router.ui;

import com.bratenor.zhuiju.activity.follow.FollowFragment;

/**
 * MainActivity's second tab: the followed TV series (the video-follow module's entry screen).
 */
public class HuiYuanDiFragment extends FollowFragment {
}
