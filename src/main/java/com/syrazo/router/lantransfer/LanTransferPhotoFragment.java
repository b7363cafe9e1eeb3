/*
 * Lists files of one category under the default SD card path and lets the user pick some to send
 * to a receiver on the local network. initialControl builds a FileManager over the shared
 * FileItemSet, starts its query and attaches a FilesAdapter to a grid, or to a list for music;
 * queryFinished then refreshes that adapter. Each item carries an int select state (0 in view
 * mode, 1 selectable, 2 selected). The click handlers, selectAll and cancleSelectMode change these
 * states and then call refreshData to redraw and recount. Send collects the state-2 items and
 * hands them to LanHttpService with receiver details read from preferences.
 */
package com.syrazo.router.lantransfer;

import android.app.Activity;
import android.izy.preference.PreferencesUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.syrazo.router.R;
import com.syrazo.router.application.RouterApplication;
import com.syrazo.router.lantransfer.service.LanHttpService;
import com.syrazo.router.lantransfer.service.LanTransferServer;
import com.syrazo.router.ui.file.files.FileItemForOperation;
import com.syrazo.router.ui.file.files.FileItemSet;
import com.syrazo.router.ui.file.files.FileManager;
import com.syrazo.router.ui.file.files.FileManager.FileFilter;
import com.syrazo.router.ui.file.files.FileManager.FilesFor;
import com.syrazo.router.ui.file.files.FileManager.OnFileSetUpdated;
import com.syrazo.router.ui.file.files.FileManager.OnFileSetUpdated.CloundState;
import com.syrazo.router.ui.file.files.FileManager.OnWhichOperation;
import com.syrazo.router.ui.file.files.FileManager.ViewMode;
import com.syrazo.router.ui.file.files.FilesAdapter;
import com.syrazo.router.ui.file.utils.FileConstant.ViewCurrentState;
import com.syrazo.router.ui.file.utils.ViewEffect;

import java.util.ArrayList;
import java.util.List;

public class LanTransferPhotoFragment extends LanTransferFragment
implements OnClickListener,OnItemSelectedListener,
OnItemLongClickListener, OnItemClickListener,OnWhichOperation, OnFileSetUpdated {

    /**
     * Shared by fileManager and itemsAdapter: the manager fills it, the adapter shows it, and the
     * positions in the click handlers index its item list.
     */
    protected FileItemSet mData;
    private FileManager fileManager;
    private FilesAdapter itemsAdapter;
    private View layoutView;
    /**
     * viewState only shows files; selectState makes item clicks toggle selection.
     */
    private ViewCurrentState viewCurrentState=ViewCurrentState.viewState;
    private FrameLayout showButtonFrame;
    private Button btnCancle,btnSend,btnSelect;
    private GridView gvFileToFile;
    private ListView lvFileToFile;
    private int selectCount=0;
    private int stateSelectItem;
    private LanTransferActivity activity;
    private LinearLayout layselectview;
    private String strSendContent;
    public FileManager.FileFilter fileterType;
    /**
     * Initial receiver details; onClick reads them again before each send.
     */
    private String routerSSid = PreferencesUtils.getString("routerSSid", null);
    private String receiverIp = PreferencesUtils.getString("receiverIp", null);
    private String receiverHostName = PreferencesUtils.getString("receiverHostName", null);
    private String contentOfAllSelectBtn;
    /**
     * Tracks the select button: normal means the next press enters select mode, select means
     * presses toggle select-all.
     */
    private SelectState selectstate=SelectState.normal;
    private boolean isSelectAll=false;
    /**
     * Only this constructor sets a filter. With the public no-argument one, which the framework
     * needs to recreate the fragment, fileterType stays null and setVisibleView falls back to
     * PICTURE.
     */
    LanTransferPhotoFragment(FileFilter InputFilter){
        this.fileterType=  InputFilter;

    }
    public LanTransferPhotoFragment(){

    }

    private enum SelectState {
        normal,select

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity=(LanTransferActivity) activity;

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated view is built once and reused, so the query and the listeners are set up
        // only on the first call.
        if(layoutView == null)
        {
            layoutView = inflater.inflate(R.layout.router_lantransfer_page_photo, container,
                    false);
            initialControl();
            setAllControlListener();
        }
        // A reused view may still be attached to its old container, and a view can have only one
        // parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) layoutView.getParent();
        if(parent!=null)
        {
            parent.removeView(layoutView);
        }
        return layoutView;
    }

    /**
     * 初始化各种数据
     */
    public void initialControl() {
        mData = new FileItemSet();
        fileManager = new FileManager(getActivity(), mData);
        showButtonFrame=(FrameLayout) layoutView.findViewById(R.id.frm_buttonlayout);
        layselectview =(LinearLayout) layoutView.findViewById(R.id.lay_selectview);
        btnCancle=(Button) layoutView.findViewById(R.id.btn_transferphotovideo_cancle);
        btnSend=(Button) layoutView.findViewById(R.id.btn_transferphotovideo_send);
        btnSelect=(Button) layoutView.findViewById(R.id.btn_select);

        gvFileToFile=(GridView) layoutView.findViewById(R.id.gv_file_file_gridviewother);
        lvFileToFile=(ListView) layoutView.findViewById(R.id.lv_file_file_listview);
        if (strSendContent==null) {
            strSendContent=new String("发送");
        }else {
            strSendContent="发送";
        }
        setVisibleView(View.VISIBLE);
        setViewAdapter();
    }


    public void setVisibleView(int visibleMode) {

        // This default applies when no filter was given.
        if (fileterType==null) {
            fileterType=FileFilter.PICTURE;
        }
        // Music uses the list view; every other filter uses the grid plus the select bar.
        if ((fileterType!=FileFilter.MUSIC)) {
            gvFileToFile.setVisibility(visibleMode);
            layselectview.setVisibility(visibleMode);
        }
        else {
            lvFileToFile.setVisibility(visibleMode);
        }
    }

    public void setViewAdapter() {

        // The query fills mData; the adapter below is built over the same set and is refreshed in
        // queryFinished.
        fileManager.query(RouterApplication.getInstance().getDefaultSDCardPath(),
                fileterType,"","location");

        try {
            itemsAdapter=new FilesAdapter(getActivity(),mData,fileterType);
        } catch (Exception e) {
        }

        // The grid gets the adapter unless it is GONE; in that case the list gets it instead, in
        // list mode with the LAN-transfer flag set.
        if(gvFileToFile.getVisibility()!=View.GONE) {
            gvFileToFile.setAdapter(itemsAdapter);
        }else {
            lvFileToFile.setAdapter(itemsAdapter);
            itemsAdapter.setViewMode(ViewMode.LISTVIEW);
            itemsAdapter.setIsFileLantransfer(true);
        }
    }

    public void setAllControlListener() {

        gvFileToFile.setOnItemLongClickListener(this);
        gvFileToFile.setOnItemClickListener(this);
        lvFileToFile.setOnItemLongClickListener(this);
        lvFileToFile.setOnItemClickListener(this);

        // Registering this fragment routes the manager's query callbacks, including queryFinished,
        // to the methods below.
        fileManager.setOnFileSetUpdated(this);
        fileManager.setOnWhichoperation(this);

        btnCancle.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        btnSelect.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int viewid=v.getId();
        switch (viewid) {
            case R.id.btn_transferphotovideo_cancle:
                cancleSelectMode();
                break;
            case R.id.btn_transferphotovideo_send:
                List<FileItemForOperation> listsend=getSelectedItem();
                // An empty selection only shows a toast; nothing is sent and select mode stays on.
                if (listsend==null||listsend.isEmpty()) {
                    ViewEffect.showToast(getActivity(), "发送内容不能为空");
                }
                else{
                    // Read again so that a receiver stored after this fragment was created is
                    // used.
                    receiverHostName = PreferencesUtils.getString("receiverHostName", null);
                    routerSSid = PreferencesUtils.getString("routerSSid", null);
                    receiverIp = PreferencesUtils.getString("receiverIp", null);
                    // The receiver's server port is passed to the send task; selection mode is left right
                    // after the task is started.
                    LanHttpService.sendFileTask(getActivity(), listsend,
                            routerSSid,receiverIp,LanTransferServer.DEFAULT_PORT,"android",receiverHostName);
                    cancleSelectMode();
                }
                break;
            case R.id.btn_select:
                selectAll();
                break;

            default:
                break;
        }
    }

    public void selectAll() {
        // The first press only enters select mode and relabels the button; later presses flip
        // isSelectAll and set every item to 2 or back to 1. Press 1 enters, press 2 selects all,
        // press 3 clears all.
        if (selectstate==SelectState.normal) {
            selectstate=SelectState.select;
            switchSelectMode();
            contentOfAllSelectBtn="全选";
        }else {
            isSelectAll=!isSelectAll;
            showButtonFrame.setVisibility(View.VISIBLE);
            if (isSelectAll) {
                setSelectState(2);
                contentOfAllSelectBtn="全不选";
            }else {
                setSelectState(1);
                contentOfAllSelectBtn="全选";
            }
            refreshData();
        }
        btnSelect.setText(contentOfAllSelectBtn);
    }

    /**
     * Resets every item to 0 and both mode flags, so the next long press or select press starts a
     * fresh selection.
     */
    public void cancleSelectMode() {
        btnSelect.setText("选择");
        showButtonFrame.setVisibility(View.GONE);
        setSelectState(0);
        viewCurrentState=ViewCurrentState.viewState;
        selectstate=SelectState.normal;
        refreshData();
    }

    public void setSelectState(int state) {
        // count grows only when selecting (state 2): items 1 to 100 are set, the 101st makes count
        // 101, shows the toast and stops the loop, and later items keep their old state. States 0
        // and 1 are applied to every item.
        int count=0;
        for (FileItemForOperation fileItem : mData.getFileItems()) {
            if (state==2) {
                count++;
            }
            if (count>100) {
                Toast.makeText(getActivity(), "最多只能选择100个", Toast.LENGTH_SHORT).show();;
                break;
            }
            fileItem.setSelectState(state);
        }
    }

    public List<FileItemForOperation> getSelectedItem(){
        List<FileItemForOperation> results = new ArrayList<FileItemForOperation>();
        for (FileItemForOperation fileItem : mData.getFileItems()) {
            if(fileItem.getSelectState() != 2){
                continue;
            }
            // The size check runs before each add, so the loop stops with a toast once the list
            // already holds more than 100 items; items not in state 2 are skipped.
            if (results.size()>100) {
                Toast.makeText(getActivity(), "最多只能传100个文件", Toast.LENGTH_SHORT).show();
                break;
            }
            results.add(fileItem);
        }
        Log.i("TAG", "size: "+results.size());
        return results;
    }

    public void switchSelectMode() {
        // Acts only from view mode: all items become 1 (selectable, none selected) and the action
        // buttons appear.
        if (viewCurrentState==ViewCurrentState.viewState) {
            setSelectState(1);
            viewCurrentState=ViewCurrentState.selectState;
            if(itemsAdapter!=null) {
                itemsAdapter.notifyDataSetChanged();
            }
            showButtonFrame.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
            long arg3) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    @Override
    public void whichOperation(FilesFor filesFor, int size) {

    }

    @Override
    public void queryStart() {

    }

    @Override
    public void cloundState(CloundState cloundState) {

    }

    @Override
    public void uploadCloud(boolean isUploading) {

    }

    @Override
    public void queryMatched(FileItemForOperation fileItem) {

    }

    @Override
    public void queryFinished() {

        // Runs after the manager's query. refresh followed by notify redraws the adapter with the
        // collected items, and an empty result hides the select bar.
        itemsAdapter.refresh();
        itemsAdapter.notifyDataSetChanged();
        if (itemsAdapter.getCount()==0) {

            layselectview.setVisibility(View.GONE);
        }


    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
            long id) {

        // A long press has effect only in view mode; in select mode it is consumed without change.
        if (viewCurrentState==ViewCurrentState.viewState){

            // All items are reset to 1 first, so selnumber below starts at 0 and the pressed item
            // becomes the only selected one: 0 goes to 1, and the send label reads "发送  (1)".
            setSelectState(1);
            selectstate=SelectState.select;
            viewCurrentState=ViewCurrentState.selectState;
            FileItemForOperation fileItem = mData.getFileItems().get(position);
            int selnumber= getSelectedItem().size();
            if (fileItem.getSelectState()==1) {
                fileItem.setSelectState(2);
                selnumber++;
            }else if (fileItem.getSelectState()==2) {
                fileItem.setSelectState(1);
                selnumber--;
            }

            if(selnumber >=100) {

                Toast.makeText(getActivity(), "已选择了100个，请取消一部分再选择", Toast.LENGTH_SHORT).show();
                fileItem.setSelectState(1);
            }else {

                if(itemsAdapter!=null) {
                    itemsAdapter.notifyDataSetChanged();
                }
                btnSelect.setText("全选");
                showButtonFrame.setVisibility(View.VISIBLE);
                setSendSelectCounter();
                if (fileterType==FileFilter.MUSIC) {

                }

            }
        }
        // Returning true consumes the press, so onItemClick does not also fire for it.
        return true;
    }
    public void setSendSelectCounter() {

        strSendContent="发送  ("+getSelectedItem().size()+")";
        btnSend.setText(strSendContent);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

        Log.i("ConnectService","children onItemClick");
        FileItemForOperation fileItem = mData.getFileItems().get(position);
        if(viewCurrentState==ViewCurrentState.selectState) {
            int selState= fileItem.getSelectState();
            int selnumber=getSelectedItem().size();
            // At the cap a click may still deselect. With 100 selected, pressing a selected item
            // (state 2) passes and drops the count to 99, while pressing an unselected one (state
            // 1) shows the toast.
            if(selnumber>100||(selnumber==100&&selState==1)) {
                Toast.makeText(getActivity(), "已选择了100个，请取消一部分再选择", Toast.LENGTH_SHORT).show();
                refreshData();
                return;
            }else {

                if(selState==1) {
                    fileItem.setSelectState(2);
                    //recoder the number which is be selected
                    selectCount++;
                }else if ( selState==2) {
                    fileItem.setSelectState(1);
                    selectCount--;
                }
            }
            // The send label is recounted from the item states through getSelectedItem, not from
            // selectCount.
            refreshData();
        }

        if (viewCurrentState==ViewCurrentState. paseState) {
        }
    }

    /**
     * The null check covers calls made before setViewAdapter has built the adapter; the label is
     * updated either way.
     */
    public void refreshData() {
        if( itemsAdapter!=null) {
            itemsAdapter.notifyDataSetChanged();
        }
        setSendSelectCounter();
    }

}
