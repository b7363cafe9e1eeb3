/*
 * Shows a fixed grid of twenty hot-play text views and turns a tap on one into opening that play's
 * detail page. After the activity is created it binds the views, registers itself as their click
 * listener, then sends one HTTP GET for the hot list. PullHotPlaysCallback receives that reply.
 * playBeans is the shared state: a tap on slot N reads entry N-1, and taps on slots with no entry
 * are ignored. The fragment is meant to be built with newInstance, which also supplies the
 * context.
 */
package com.bratenor.zhuiju.activity.follow.searchnew;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bratenor.zhuiju.MyDataCenter;
import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.BaseFragment;
import com.bratenor.zhuiju.activity.follow.bean.OptCode;
import com.bratenor.zhuiju.activity.follow.bean.PlayBean;
import com.bratenor.zhuiju.activity.follow.playinfos.PlayInfosActivity;
import com.bratenor.zhuiju.commonutil.ActivityUtil;
import com.bratenor.zhuiju.commonutil.Constants;
import com.bratenor.zhuiju.commonutil.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchHotFragment_new extends BaseFragment implements View.OnClickListener {
    static final String TAG = SearchHotFragment_new.class.getSimpleName();

    /*热门剧集*/
    TextView hostList1;
    TextView hostList2;
    TextView hostList3;
    TextView hostList4;
    TextView hostList5;
    TextView hostList6;
    TextView hostList7;
    TextView hostList8;
    TextView hostList9;
    TextView hostList10;
    TextView hostList11;
    TextView hostList12;
    TextView hostList13;
    TextView hostList14;
    TextView hostList15;
    TextView hostList16;
    TextView hostList17;
    TextView hostList18;
    TextView hostList19;
    TextView hostList20;
    /**
     * 热点词汇集
     **/
    Handler handler;
    private final int modeFirst = 0;
    private final int modeSecond = 1;
    /**
     * Indexed by slot position in openPlay. It starts empty, so every tap before the list holds
     * entries does nothing.
     */
    List<PlayBean> playBeans = new ArrayList<PlayBean>();


    /**
     * 绑定View
     */
    private void bindViews(View parentView) {
        hostList1 = (TextView) parentView.findViewById(R.id.host_list_1);
        hostList2 = (TextView) parentView.findViewById(R.id.host_list_2);
        hostList3 = (TextView) parentView.findViewById(R.id.host_list_3);
        hostList4 = (TextView) parentView.findViewById(R.id.host_list_4);
        hostList5 = (TextView) parentView.findViewById(R.id.host_list_5);
        hostList6 = (TextView) parentView.findViewById(R.id.host_list_6);
        hostList7 = (TextView) parentView.findViewById(R.id.host_list_7);
        hostList8 = (TextView) parentView.findViewById(R.id.host_list_8);
        hostList9 = (TextView) parentView.findViewById(R.id.host_list_9);
        hostList10 = (TextView) parentView.findViewById(R.id.host_list_10);

        hostList11 = (TextView) parentView.findViewById(R.id.host_list_11);
        hostList12 = (TextView) parentView.findViewById(R.id.host_list_12);
        hostList13 = (TextView) parentView.findViewById(R.id.host_list_13);
        hostList14 = (TextView) parentView.findViewById(R.id.host_list_14);
        hostList15 = (TextView) parentView.findViewById(R.id.host_list_15);
        hostList16 = (TextView) parentView.findViewById(R.id.host_list_16);
        hostList17 = (TextView) parentView.findViewById(R.id.host_list_17);
        hostList18 = (TextView) parentView.findViewById(R.id.host_list_18);
        hostList19 = (TextView) parentView.findViewById(R.id.host_list_19);
        hostList20 = (TextView) parentView.findViewById(R.id.host_list_20);
    }


    /**
     * activity
     */
    private Context context;

    /**
     * Only this factory sets context. A fragment built with the public no-argument constructor
     * alone keeps it null.
     */
    public static SearchHotFragment_new newInstance(Context context) {
        SearchHotFragment_new fragment = new SearchHotFragment_new();
        fragment.context = context;
        return fragment;
    }

    public SearchHotFragment_new() {
        // The handler is created once per instance here, not in a lifecycle method, so it exists
        // before any view is created.
        handler = new HotWordsHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Inflating with a null root means the layout_* attributes on the XML root get no parent
        // to apply to. The returned view is what getView gives back later.
        View layout = inflater.inflate(
                R.layout.fragment_search_hot_new, null);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated follows onCreateView, so getView already returns the inflated layout
        // for injection and binding.
        ViewUtils.inject(this, getView());//view注入
        View parentView = getView();
        /*绑定view*/
        bindViews(parentView);

        /**热播剧集监听**/
        hostList1.setOnClickListener(this);
        hostList2.setOnClickListener(this);
        hostList3.setOnClickListener(this);
        hostList4.setOnClickListener(this);
        hostList5.setOnClickListener(this);
        hostList6.setOnClickListener(this);
        hostList7.setOnClickListener(this);
        hostList8.setOnClickListener(this);
        hostList9.setOnClickListener(this);
        hostList10.setOnClickListener(this);
        /**热播剧集监听**/
        hostList11.setOnClickListener(this);
        hostList12.setOnClickListener(this);
        hostList13.setOnClickListener(this);
        hostList14.setOnClickListener(this);
        hostList15.setOnClickListener(this);
        hostList16.setOnClickListener(this);
        hostList17.setOnClickListener(this);
        hostList18.setOnClickListener(this);
        hostList19.setOnClickListener(this);
        hostList20.setOnClickListener(this);
        /*****************************************************************************
         *拉取热门剧集
         */
        pullHotPlays();
    }

    /******************************************************************************************************
     * 拉取热门剧集
     **/
    public void pullHotPlays() {
        // The request body is a JSON object with two fields, opcode set to OptCode.HOT and the
        // current token from MyDataCenter. It is serialised to one string below.
        JSONObject data = new JSONObject();
        try {
            data.put("opcode", OptCode.HOT);
            data.put("token", MyDataCenter.token);
        } catch (JSONException e) {
            ToastUtil.showLongToastText("数据解析失败，请退出重试");
            e.printStackTrace();
        }
        // If a put failed, the toast is shown and execution still continues here, serialising
        // whatever fields were added.
        String requestData = data.toString();
        Log.i(TAG, "热门剧集Url:http://203.0.113.10:8080//vfs/servlet/AppReqServlet");
        /**发起请求*/
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // The JSON travels as a single query-string parameter named data on a GET, so the whole
        // object is URL-encoded into the request line.
        params.addQueryStringParameter("data", requestData);
        // The callback is given this fragment, which is its only route back to playBeans and the
        // views when the reply arrives.
        httpUtils.send(HttpRequest.HttpMethod.GET, Constants.catalogueUrl("http://203.0.113.10:8080//vfs/servlet/AppReqServlet"), params,
                new PullHotPlaysCallback(this));
    }

    @Override
    public void onClick(View v) {
        // Each host_list_N id maps to index N-1, for example host_list_7 to openPlay(6), so slot
        // order must match playBeans order. Clicks from any other view fall through to default and
        // are ignored.
        switch (v.getId()) {
            case R.id.host_list_1:
                openPlay(0);
                break;
            case R.id.host_list_2:
                openPlay(1);
                break;
            case R.id.host_list_3:
                openPlay(2);
                break;
            case R.id.host_list_4:
                openPlay(3);
                break;
            case R.id.host_list_5:
                openPlay(4);
                break;
            case R.id.host_list_6:
                openPlay(5);
                break;
            case R.id.host_list_7:
                openPlay(6);
                break;
            case R.id.host_list_8:
                openPlay(7);
                break;
            case R.id.host_list_9:
                openPlay(8);
                break;
            case R.id.host_list_10:
                openPlay(9);
                break;
            case R.id.host_list_11:
                openPlay(10);
                break;
            case R.id.host_list_12:
                openPlay(11);
                break;
            case R.id.host_list_13:
                openPlay(12);
                break;
            case R.id.host_list_14:
                openPlay(13);
                break;
            case R.id.host_list_15:
                openPlay(14);
                break;
            case R.id.host_list_16:
                openPlay(15);
                break;
            case R.id.host_list_17:
                openPlay(16);
                break;
            case R.id.host_list_18:
                openPlay(17);
                break;
            case R.id.host_list_19:
                openPlay(18);
                break;
            case R.id.host_list_20:
                openPlay(19);
                break;
            default:
                break;
        }//swicth-end
    }

    /*播放详情*/
    private void openPlay(int positon) {
        // All callers pass 0 to 19. With, say, 12 beans loaded, taps on slots 13 to 20 (indexes 12
        // to 19) return here without opening anything.
        if (positon >= playBeans.size()) return;
        /*打开某部影视剧*/
        Intent intent = new Intent(getActivity(),
                PlayInfosActivity.class);
        // The bean goes into the intent under the key play. playType marks it as an online play,
        // and PlayInfosActivity reads both keys back.
        intent.putExtra("play", playBeans.get(positon));
        intent.putExtra("playType", PlayInfosActivity.PLAY_TYPE_ONLINE);
        // getActivity() supplies both the intent's context above and the launcher here, so this
        // only works while the fragment is attached.
        ActivityUtil.startActivity(getActivity(),
                intent);
    }
}
