/*
 * Runs the search screen: onCreate binds the search bar and fragment container, builds the
 * hot-search and result fragments, and wires listener objects that receive this activity so they
 * can call back into it. The container fg_fl shows one fragment at a time. It starts on the hot
 * list, and changeToSearch swaps in the result fragment with a keyword. currentFragment, keyword
 * and candidates are package-visible so those listener classes can read and change them. onCreate
 * must bind views before bindListeners, because every listener is set on a field that bindViews
 * fills.
 */
package com.bratenor.zhuiju.activity.follow.searchnew;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.BaseFragmentActivityUmeng;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity_new extends BaseFragmentActivityUmeng {
    protected static final String TAG = SearchActivity_new.class.getSimpleName();
    /*return-title*/
    private LinearLayout actionBackTitleLayout;
    /*fragment 布局*/
    private FrameLayout fgLayout;
    /*searchBar*/
    LinearLayout searchLayout;
    EditText searchInput;
    TextView searchText;
    LinearLayout clearSearchTextLayout;
    private Button clearSearchTextButton;

    /*当前页面Fragment*/
    Fragment currentFragment;
    /*热门搜索Fragment*/
    private SearchHotFragment_new hotFragment;
    /*搜索结果Fragment*/
    SearchResultFragment_new resultFragment;
    /*搜索关键字*/
    String keyword;
    /*候选词*/
    List<String> candidates = new ArrayList<String>();

    /**
     * Each lookup searches the activity's current content view, so this must run after
     * setContentView or every field comes back null.
     */
    private void bindViews(Activity thisActivity) {
        actionBackTitleLayout = (LinearLayout) thisActivity
                .findViewById(R.id.action_back_title_ll);
        fgLayout = (FrameLayout) thisActivity.findViewById(R.id.fg_fl);

        searchInput = (EditText) thisActivity.findViewById(R.id.search_input);
        searchText = (TextView) thisActivity.findViewById(R.id.search_text);
        clearSearchTextLayout = (LinearLayout) thisActivity.findViewById(R.id.layout_clear_search_text);
        clearSearchTextButton = (Button) thisActivity.findViewById(R.id.btn_clear_search_text);
        searchLayout = (LinearLayout) thisActivity.findViewById(R.id.et_search);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_searchnew);
        ViewUtils.inject(this);//view注入

        /**绑定视图**/
        this.bindViews(this);

        // Keeps the soft keyboard closed when the window first gains focus, so the screen opens on
        // the hot list rather than with the input already typing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        /*初始化Fragment*/
        hotFragment = SearchHotFragment_new.newInstance(this);
        resultFragment = SearchResultFragment_new.getInstance(this);



        // Seeds the one entry that filterCandidates can match against.
        candidates.add("权利的游戏");

        /*事件监听*/
        this.bindListeners();
    }

    /**
     * 监听
     */
    private void bindBackListener() {
        /*搜索返回按钮监听*/
        actionBackTitleLayout.setOnClickListener(new CloseClickListener(
                SearchActivity_new.this));

    }



    /**
     * 事件监听
     */
    private void bindListeners() {
        /*搜索返回按钮监听*/
        actionBackTitleLayout.setOnClickListener(new CloseClickListener(
                SearchActivity_new.this));
        /*设置当前Fragment*/
        switchFragment(hotFragment);
        searchText.setClickable(false);
        /*点击搜索*/
        searchText.setOnClickListener(new SearchClickListener(SearchActivity_new.this));
        /*搜索框获取焦点*/
        searchInput.setOnClickListener(new FocusClickListener(SearchActivity_new.this));
        /*候选词*/
        searchInput.addTextChangedListener(new SearchTextWatcher(SearchActivity_new.this));
        /*编辑事件监听*/
        searchInput.setOnEditorActionListener(new SearchEditorActionListener(SearchActivity_new.this));

        /*点击清楚搜索框文字*/
        clearSearchTextButton.setOnClickListener(new ClearClickListener(SearchActivity_new.this));
    }

    /**
     * 过滤候选词
     *
     * @param keyword
     * @return
     */
    private List<String> filterCandidates(String keyword) {
        // Matching is a plain substring test that keeps the order of candidates, and duplicates in
        // candidates come back as duplicates. An empty keyword is contained in every string, so ""
        // returns the whole list. A null keyword makes contains throw NullPointerException.
        List<String> result = new ArrayList<String>();
        /*过滤*/
        for (int index = 0; index < candidates.size(); index++) {
            if (candidates.get(index).contains(keyword)) {
                result.add(candidates.get(index));
            }
        }

        return result;
    }



    /**
     * 切换到搜索结果页面
     *
     * @param keyword
     */
    public void changeToSearch(String keyword) {
        // A fresh getInstance result replaces the field before the keyword is set, so the keyword
        // lands on the same object that is then committed.
        resultFragment = SearchResultFragment_new.getInstance(this);
        this.resultFragment.keyword = keyword;
        /*切换页面*/
        switchFragment(resultFragment);
    }

    /**
     * 显示指定页面
     *
     * @param fragment
     */
    void switchFragment(Fragment fragment) {
        // The isAdded check lets a fragment that is still current but was detached, for example
        // after the activity was recreated, be committed again.
        if (fragment == currentFragment && fragment.isAdded()) return; // replacing it by itself empties the screen
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.replace(R.id.fg_fl, fragment);
        transaction.commit();
        // currentFragment is recorded right after commit, even though commit only schedules the
        // transaction, so a second call for the same fragment before it attaches still passes the
        // guard.
        this.currentFragment = fragment;
    }

    /**
     * 隐藏键盘
     */
    void hideKeyboard() {

        InputMethodManager manager = ((InputMethodManager) this
                .getSystemService(Activity.INPUT_METHOD_SERVICE));
        if (manager != null) {
            // Uses the focused view's window token. With nothing focused there is no token, and
            // the keyboard is left as it is.
            if (this.getCurrentFocus() != null) {
                // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
                manager.hideSoftInputFromWindow(this.getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

}
