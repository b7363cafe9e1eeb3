/*
 * Shows the text details of one play: alias, cast, director, area and introduction. newInstance
 * stores the PlayBean directly on the fragment. Once the activity exists, onActivityCreated
 * injects and binds the views from getView() and then fills them from the bean, so views are
 * looked up only after onCreateView has returned the layout. The visibility and pause overrides
 * only log or call the parent.
 */
package com.bratenor.zhuiju.activity.follow.playinfos;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.BaseFragment;
import com.bratenor.zhuiju.activity.follow.bean.PlayBean;

public class PlaySynopsisFragment extends BaseFragment
{
    private static final String TAG = PlaySynopsisFragment.class.getSimpleName();
    
    /**
     * Starts as an empty bean; newInstance overwrites it, possibly with null, which fillData
     * checks.
     */
    private PlayBean play = new PlayBean();
    
    TextView aliasView, playactorView, directorView, areaView, introView;
    
    private void bindViews(View view)
    {
        aliasView = (TextView) view.findViewById(R.id.tv_alias);
        playactorView = (TextView) view.findViewById(R.id.tv_playactor);
        directorView = (TextView) view.findViewById(R.id.tv_direct);
        areaView = (TextView) view.findViewById(R.id.tv_area);
        introView = (TextView) view.findViewById(R.id.tv_introduction);
    }
    
    public static Fragment newInstance(PlayBean play)
    {
        PlaySynopsisFragment fragment = new PlaySynopsisFragment();
        // The play is kept in a plain field, not in the fragment's arguments Bundle.
        fragment.play = play;
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // With a null parent, the inflated view's root layout parameters are not applied; the
        // ViewPager gives the page its size.
        View v = inflater.inflate(R.layout.fragment_video_synopsis, null);
        return v;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // This runs here rather than in onCreateView because getView() returns the view only after
        // onCreateView has returned it.
        ViewUtils.inject(this, getView());
        
        bindViews(getView());
        fillData();
    }
    
    private void fillData()
    {
        // A null play leaves the text views showing their layout defaults.
        if (play != null)
        {
            aliasView.setText(play.getAlias());
            playactorView.setText(play.getPlayactor());
            directorView.setText(play.getDirector());
            areaView.setText(play.getArea());
            introView.setText(play.getIntroduction());
        }
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d(TAG, "setUserVisibleHint:" + isVisibleToUser);
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
    }
}
