/*
 * Shows a music playlist as a list page. Subclasses load it in onRefresh through a FileManager
 * whose callbacks show a loading animation, add rows sorted by name, and swap in an error or empty
 * panel. playPos is the shared cursor: row taps, getNextMusic and getPrevMusic (which apply the
 * pager's play mode), updateMusic and deletions all move it and copy it into the adapter's click
 * position. Row buttons queue an upload or download through TransferManager, toggle a favorite in
 * the database, or delete the file. A delete runs on a worker whose messages return to mHandler,
 * which drives a progress dialog and, on success, removes the row and restarts or stops playback
 * in the hosting DlnaMusicPlayerActivity.
 */
package com.syrazo.router.ui.musicplayer.v2.pager;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrazo.router.R;
import com.syrazo.router.application.RouterApplication;
import com.syrazo.router.engine.WifiAdmin;
import com.syrazo.router.fileshare.FavoriteDbHelper;
import com.syrazo.router.fileshare.FileItem;
import com.syrazo.router.ui.file.files.FileItemForOperation;
import com.syrazo.router.ui.file.files.FileItemSet;
import com.syrazo.router.ui.file.files.FileManager;
import com.syrazo.router.ui.file.files.FileManager.OnFileSetUpdated;
import com.syrazo.router.ui.file.files.FileManager.OnFileSetUpdated.CloundState;
import com.syrazo.router.ui.file.files.FileOperationThreadManager;
import com.syrazo.router.ui.file.files.FileOperationThreadManager.CopyOperation;
import com.syrazo.router.ui.file.files.FileOperationThreadManagerLocationForLocation;
import com.syrazo.router.ui.file.files.FileOperationThreadManagerWebdavForWebdav;
import com.syrazo.router.ui.file.utils.OnPositiveClickListener;
import com.syrazo.router.ui.file.utils.ViewEffect;
import com.syrazo.router.ui.filetransfer.service.TransferManager;
import com.syrazo.router.ui.musicplayer.bean.Music;
import com.syrazo.router.ui.musicplayer.v2.DlnaMusicPlayerActivity;
import com.syrazo.router.ui.musicplayer.v2.pager.MusicPlayerlistAdapterNew.PlayerlistItemOnClickListener;
import com.syrazo.router.ui.musicplayer.v2.pager.MusicPlayerlistAdapterNew.ViewHolder;
import com.syrazo.router.util.EspaceUtils;
import com.syrazo.router.util.ReturnRouterData;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as its own list click handler, as the adapter's row-button listener and as the
 * FileManager's update listener, so all three event streams change the same adapter and the same
 * playPos.
 */
public abstract class MusicPlaylistListView extends FrameLayout implements OnItemClickListener, PlayerlistItemOnClickListener, OnFileSetUpdated {
    static final String TAG = "MusicPlayerlistListView";

    /**
     * Source of the play mode read in getMusic. Only the three-argument constructor sets it, so a
     * view built by the XML constructor has no pager for getMusic, getNextMusic or getPrevMusic to
     * read.
     */
    private MusicPlaylistViewPager viewPager;
    protected Context mContext;
    protected MusicPlayerlistAdapterNew mItemsAdapter;
    private PlaylistItemClickListener itemClickListener;
    private ListView lv_player_audio_list;
    protected FileManager mFileManager;
    protected LinearLayout errorMsgLayout;
    private View loadinglayout;
    protected ImageView errorMsgImage;
    protected TextView errorMsgText;
    private OnRefreshListener refreshListener;
    /**
     * Index of the current row in the adapter, -1 when none is chosen; getCurrentMusic treats any
     * value outside 0..count-1 as no selection.
     */
    private int playPos = -1;
    /**
     * Worker for the running delete or paste. It is replaced on each confirmed delete, read by the
     * progress dialog's cancel callback and by PASTE_START, and cleared on paste failure, on
     * cancel and on codes 7000 and 8000.
     */
    private FileOperationThreadManager pasteThreadManager;
    /**
     * progressDialog is created by showOperationProgressDialog before any worker starts, because
     * most of mHandler's progress and result cases use it without a null check.
     */
    private Dialog progressDialog, comfirDialog;
    /**
     * Row chosen in the delete confirmation; kept until DELETE_SUCCEED so handleSucceed knows
     * which row to remove and how to shift playPos.
     */
    private int mDeletePosition = -1;

    /**
     * Layout-inflation constructor: builds the views but leaves viewPager and the item click
     * listener unset.
     */
    public MusicPlaylistListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);

    }

    public MusicPlaylistListView(Context context, MusicPlaylistViewPager viewPager, PlaylistItemClickListener itemClickListener) {
        super(context);
        this.viewPager = viewPager;
        initViews(context);
        setItemClickListener(itemClickListener);
    }

    /**
     * Inflates the layout into this frame and wires the ListView to the adapter, with this view as
     * both the row-click and the row-button listener. It then starts the loading animation and
     * creates the FileManager that reports query results back to this view's callbacks.
     */
    private void initViews(Context context) {
        this.mContext = context;
        // inflate attaches the layout to this frame, so the findViewById calls below search the
        // inflated content.
        inflate(context, R.layout.router_player_playlist_content, this);
        lv_player_audio_list = (ListView) findViewById(R.id.lv_player_audio_list);
        lv_player_audio_list.setOnItemClickListener(this);
        mItemsAdapter = new MusicPlayerlistAdapterNew(context);
        mItemsAdapter.setItemOnClickListener(this);
        lv_player_audio_list.setAdapter(mItemsAdapter);
        errorMsgLayout = (LinearLayout) findViewById(R.id.ll_music_con_tip);
        errorMsgImage = (ImageView) findViewById(R.id.img_status);
        errorMsgText = (TextView) findViewById(R.id.tv_music_con_tip_text);

        loadinglayout = findViewById(R.id.loadinglayout);

        ImageView msgImageView = (ImageView) loadinglayout.findViewById(R.id.msgImageView);
        // 该控件的图片是一个AnimationDrawable
        AnimationDrawable d = (AnimationDrawable) msgImageView.getDrawable();
        // 启动动画
        d.start();

        // The FileManager starts with an empty FileItemSet; its results reach this view through
        // the OnFileSetUpdated callbacks registered on the next line.
        mFileManager = new FileManager(context, new FileItemSet());
        mFileManager.setOnFileSetUpdated(this);
    }

    public void setItemClickListener(PlaylistItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void refresh() {
        refresh(null);
    }

    /**
     * Stores the listener, empties the list, then lets the subclass start a query; queryFinished
     * later calls the stored listener. The no-argument form passes null and so drops any earlier
     * listener.
     */
    public void refresh(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
        mItemsAdapter.clear();
        onRefresh(mFileManager);
    }
    public int getPlayPos() {
        return playPos;
    }



    /**
     * Returns null when the list is empty or playPos is -1 or past the end, for example before any
     * row was chosen or after the last row was deleted.
     */
    public Music getCurrentMusic() {
        return mItemsAdapter.getCount() > 0 && mItemsAdapter.getCount() > playPos && playPos >= 0 ? mItemsAdapter.getItem(playPos) : null;
    }

    /**
     * Membership goes through the adapter's getPosition, so it depends on how Music defines
     * equality.
     */
    public boolean isMusicExit(Music m) {
        return mItemsAdapter.getPosition(m) >= 0;
    }

    /**
     * Both step through getMusic, which may ignore the step: SinglePlay without a click keeps the
     * current row, and ShufflePlay picks a row at random.
     */
    public Music getNextMusic() {
        return getMusic(playPos + 1);
    }

    public Music getPrevMusic() {
        return getMusic(playPos - 1);
    }

    /**
     * Moves playPos according to the pager's play mode, then highlights and returns that row. It
     * returns null when the list is empty or the resulting index lies outside the list.
     */
    protected Music getMusic(int pos) {

        Music music = null;
        if (mItemsAdapter.getCount() > 0) {
            switch (viewPager.getPlayMode()) {

                // In SinglePlay, a user-initiated skip (DlnaMusicPlayerActivity.isOnClick) wraps
                // like CyclePlay. Otherwise the current row repeats, and pos is used only when
                // nothing is selected yet.
                case SinglePlay:
                    if (DlnaMusicPlayerActivity.isOnClick) {
                        if (pos >= mItemsAdapter.getCount())
                            playPos = 0;
                        else if (pos < 0)
                            playPos = mItemsAdapter.getCount() - 1;
                        else
                            playPos = pos;
                    }else {
                        // Example: playPos 3 with pos 4 keeps 3; playPos -1 with pos 0 sets 0.
                        playPos = playPos != -1 ? playPos : pos;
                    }

                    break;

                // Wraps at both ends: with 5 rows, pos 5 becomes 0 and pos -1 becomes 4.
                case CyclePlay:
                    if (pos >= mItemsAdapter.getCount())
                        playPos = 0;
                    else if (pos < 0)
                        playPos = mItemsAdapter.getCount() - 1;
                    else
                        playPos = pos;

                    break;

                case ShufflePlay:
                    int length = mItemsAdapter.getCount();
                    // Math.random() is in [0,1), so with 5 rows the product is in [0,5) and
                    // truncation yields 0 to 4. pos is ignored, and the same row can come up
                    // again.
                    playPos = (int) (Math.random() * length);
                    break;

                default:
                    break;
            }

            // Covers the default branch and an unclicked SinglePlay that kept an out-of-range pos
            // (playPos -1 and pos -1): an invalid playPos yields null and leaves the highlight
            // unchanged.
            if (playPos <= mItemsAdapter.getCount() - 1 && playPos >= 0) {
                mItemsAdapter.setClickPosition(playPos);
                music = mItemsAdapter.getItem(playPos);
            }

        }
        return music;
    }

    /**
     * Replaces the stored entry that matches mus by size, file type and URL with the given object,
     * and makes it the current, highlighted row. Only the first match is used; with null or no
     * match nothing changes.
     */
    public void updateMusic(final Music mus) {
        if(mus!=null){
            List<Music> list=mItemsAdapter.getAllData();
            for(int i=0;i<list.size();i++){
                // The size test filters entries before the two equals calls on mus's file type and
                // URL.
                if(mus.getSize() == list.get(i).getSize()){
                    if(mus.getFileType().equals(list.get(i).getFileType()) && mus.getUrl().equals(list.get(i).getUrl())){
                        mItemsAdapter.getAllData().set(i, mus);
                        playPos=i;
                        mItemsAdapter.setClickPosition(i);
                        return;
                    }
                }
            }
        }
    }


    public void setClickPosition(int position) {
        mItemsAdapter.setClickPosition(position);
    }

    public void notifyAdapterChanged() {
        mItemsAdapter.notifyDataSetChanged();
    }

    /**
     * Subclasses start loading here, using the FileManager created in initViews; its updates
     * arrive in this view's OnFileSetUpdated callbacks.
     */
    protected abstract void onRefresh(FileManager fileMgr);

    public abstract String getTitle();

    public interface PlaylistItemClickListener {
        void onPlaylistItemClick(MusicPlaylistListView playlistView, Music selected);
    }

    public interface OnRefreshListener {
        void onRefreshFinished();
    }

    /**
     * A tap makes the row current and highlighted before the listener is told, so a listener that
     * calls getCurrentMusic sees the tapped row.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        playPos = position;
        mItemsAdapter.setClickPosition(position);
        mItemsAdapter.notifyDataSetChanged();
        Music music = mItemsAdapter.getItem(position);
        if (itemClickListener != null)
            itemClickListener.onPlaylistItemClick(this, music);
    }

    /**
     * Queues a transfer by the item's location type. "location" items are uploaded after an
     * asynchronous router check, "smb" items are downloaded to RouterApplication.DOWNLOAD_PATH
     * after a local space check, and other types do nothing.
     */
    @Override
    public void onTransferItemClickListener(final int position, View convertView, ViewHolder holder) {
        final Music music = mItemsAdapter.getItem(position);
        final FileItemForOperation itemOperation = FileItemForOperation.createFileItemForOperation(music);
        FileItem fileItem = itemOperation.getFileItem();
        // allSize is the file size divided by 1024 and is used in both space checks below; a size
        // of 3,145,728 gives 3072.
        final double allSize = fileItem.getFileSize()/1024;
        String fileType=fileItem.getLocationType();
        if(fileType.equals("location")){ //上传到云盘
            WifiAdmin mWifiAdmin = new WifiAdmin(mContext);
            // The callback runs once the task's check finishes. Each failed condition shows a
            // toast and stops, in this order: router not connected, router data not obtained, disk
            // not mounted, free size below allSize.
            WifiAdmin.GetCloundUSBTask mGetCloundUSBTask =
                    mWifiAdmin.new GetCloundUSBTask(new WifiAdmin.GetCloundUSBCallBack() {

                        @Override
                        public void getCloundUSBInfo(ReturnRouterData returnRouterData) {
                            if(!returnRouterData.isRoutercon())
                            {


                                ViewEffect.showToast(mContext, "Acme Cloud未连接,请连接！");
                            }else
                            {
                                if(!returnRouterData.isGetrouterdata())
                                {
                                    ViewEffect.showToast(mContext, "上传文件失败，请重试");
                                }else if(!returnRouterData.isRouterusbcon())
                                {

                                    ViewEffect.showToast(mContext, "磁盘未挂载！");
                                }else if(returnRouterData.getSmbusbfreesize()<allSize){

                                    ViewEffect.showToast(mContext, "Acme Cloud磁盘空间不足！");
                                }else
                                {

                                    // The upload target is the web root section URL plus
                                    // "Upload/"; the task is queued only after every check has
                                    // passed.
                                    String currFolder=RouterApplication.getInstance().getWebRootSectionURL() + "Upload" + "/";
                                    itemOperation.setDirFolder(currFolder);
                                    TransferManager transferManager = new TransferManager(mContext);
                                    transferManager.addUploadTask(itemOperation);
                                    ViewEffect.showToast(mContext, "已加到上传队列");
                                }
                            }
                        }
                    });
            // Returns at once; the outcome shows only through the callback above.
            mGetCloundUSBTask.execute();


        }else if(fileType.equals("smb")){//下载到本地

            // The download is refused only when the reported local size is positive and below
            // allSize; a zero or negative size lets it go ahead.
            if ((EspaceUtils.getLocalHostSize(mContext) > 0) && (EspaceUtils.getLocalHostSize(mContext) < allSize)) {
                ViewEffect.showToast(mContext, "本地空间不足");
            }else {

                File currFolder = RouterApplication.DOWNLOAD_PATH;
                itemOperation.setDirFolder(currFolder.getPath() + "/");
                TransferManager transferManager = new TransferManager(mContext);
                transferManager.addDownloadTask(itemOperation);
                ViewEffect.showToast(mContext, "已加到下载队列");

            }
        }

    }
    /**
     * Flips the favorite flag on the row's Music, persists the new state, redraws the list, and
     * picks the toast from the flag's new value.
     */
    @Override
    public void onFavItemClickListener(int position, View convertView, ViewHolder holder) {
        final Music music = mItemsAdapter.getItem(position);
        music.setFav(!music.isFav());
        FavoriteDbHelper.updateFavDb(mContext, music);
        mItemsAdapter.notifyDataSetChanged();
        ViewEffect.showToast(mContext, music.isFav() ? R.string.added_favorite : R.string.removed_favorite);
    }
    /**
     * Only the confirmation starts a delete. It records the row, shows the progress dialog, and
     * then starts a worker for each storage kind the Music reports, with mHandler receiving the
     * worker's messages.
     */
    @Override
    public void onDeleteItemClickListener(final int position, View convertView, ViewHolder holder) {
        comfirDialog =
                ViewEffect.createComfirDialog(mContext, R.string.title_comfir_delete,
                        R.string.dialog_msg_comfir_delete, new OnPositiveClickListener() {

                            @Override
                            public void onPositiveClick(DialogInterface dialog) {
                                dialog.dismiss();
                                mDeletePosition = position;
                                Music music = mItemsAdapter.getItem(position);
                                FileItemForOperation fileItem = FileItemForOperation.createFileItemForOperation(music);
                                List<FileItemForOperation> list = new ArrayList<FileItemForOperation>();
                                list.add(fileItem);
                                // The dialog is shown before beginDelete because the handler's
                                // DELETE_START and DELETE_PROGRESS cases read its views.
                                showOperationProgressDialog(R.string.title_deleting, list.size());
                                // Local files use the local-to-local worker and SMB files the
                                // WebDAV worker.
                                if (music.hasLocalFile()) {
                                    pasteThreadManager = new FileOperationThreadManagerLocationForLocation(mContext, list, mHandler);
                                    pasteThreadManager.beginDelete();
                                }
                                if (music.hasSMBFile()) {
                                    pasteThreadManager = new FileOperationThreadManagerWebdavForWebdav(mContext, list, mHandler);
                                    pasteThreadManager.beginDelete();
                                }


                            }
                        });

        comfirDialog.show();
    }


    @Override
    public void onScrolledBottom(boolean isSrcolled) {
        if (isSrcolled) {
            lv_player_audio_list.setSelection(getBottom());
        }
    }


    /**
     * Builds a progress dialog for max items, reset to 0 and 0%. Its positive button only
     * dismisses it, and its cancel callback flags the current worker as canceled.
     */
    private void showOperationProgressDialog(final int titleId, int max) {
        progressDialog =
                ViewEffect.createCustProgressDialog(mContext, titleId, max, new OnPositiveClickListener() {

                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        super.onCancel(dialog);
                        if (pasteThreadManager != null) {
                            pasteThreadManager.setCanceled(true);
                        }
                    }
                }, null);
        // setCancelable(false) stops the back key from dismissing the dialog.
        progressDialog.setCancelable(false);
        ProgressBar del_progress = (ProgressBar) progressDialog.findViewById(R.id.progressBar);
        TextView del_tvPercent = (TextView) progressDialog.findViewById(R.id.tvPercent);
        del_progress.setProgress(0);
        del_tvPercent.setText(0 + "%");
        if (this != null)
            progressDialog.show();
    }

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the view and
     * handles every message there, which lets the cases update dialog views directly. Workers
     * report by msg.what, with counts in arg1 and arg2.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // arg1 sets the bar and a nonzero arg2 sets the count text. A Bundle in obj, if
                // present, then overrides the count with currPos and sets the percent text.
                case FileOperationThreadManager.PASTE_PROGRESS:
                    ProgressBar paste_progress = (ProgressBar) progressDialog.findViewById(R.id.progressBar);
                    TextView paste_tvNum = (TextView) progressDialog.findViewById(R.id.tvNumber);
                    TextView paste_tvPercent = (TextView) progressDialog.findViewById(R.id.tvPercent);
                    paste_progress.setProgress(msg.arg1);
                    if (msg.arg2 != 0)
                        paste_tvNum.setText(msg.arg2 + "");
                    Bundle bundle = (Bundle) msg.obj;
                    if (bundle != null) {
                        paste_tvNum.setText(bundle.getString("currPos"));
                        paste_tvPercent.setText(bundle.getString("percentage"));
                    }
                    break;
                case FileOperationThreadManager.DELETE_SUCCEED:
                    progressDialog.dismiss();
                    handleSucceed(msg);
                    break;
                // Keeps the total after the slash in the "0/N" text written by DELETE_START and
                // replaces the done count with arg2: "0/5" with arg2 2 becomes "2/5". This needs
                // DELETE_START to have arrived first, or the text has no second part.
                case FileOperationThreadManager.DELETE_PROGRESS:
                    ProgressBar del_progress = (ProgressBar) progressDialog.findViewById(R.id.progressBar);
                    TextView del_tvNum = (TextView) progressDialog.findViewById(R.id.tvNumber);
                    TextView del_tvPercent = (TextView) progressDialog.findViewById(R.id.tvPercent);
                    del_progress.setProgress(msg.arg1);
                    del_tvPercent.setText(msg.arg1 + "%");
                    String[] del_old = del_tvNum.getText().toString().split("/");
                    del_tvNum.setText(msg.arg2 + "/" + del_old[1]);
                    break;
                case FileOperationThreadManager.DELETE_FAILED://失败
                    progressDialog.dismiss();
                    handleFailed(msg);
                    break;
                // Dismisses before handleSucceed, which shows the toast and updates the list.
                case FileOperationThreadManager.PASTE_SUCCEED:
                    progressDialog.dismiss();
                    handleSucceed(msg);
                    break;
                // Clearing pasteThreadManager here means a later PASTE_START will not call
                // beginPaste on this worker.
                case FileOperationThreadManager.PASTE_FAILED://失败
                    progressDialog.dismiss();
                    pasteThreadManager = null;
                    handleFailed(msg);

                    break;
                case FileOperationThreadManager.CANCELED:
                    ViewEffect.showToast(mContext, R.string.toast_operation_canceled);
                    progressDialog.dismiss();
                    pasteThreadManager = null;
                    break;
                // Codes 7000 and 8000 close the dialog if one exists, drop the worker and show a
                // fixed toast; 40000 only shows the canceled toast.
                case 7000:
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    pasteThreadManager = null;
                    ViewEffect.showToast(mContext, "添加到上传列表成功！");

                    break;
                case 8000:
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    pasteThreadManager = null;
                    ViewEffect.showToast(mContext, "添加到下载列表成功！");

                    break;
                case 40000:
                    ViewEffect.showToast(mContext, R.string.toast_operation_canceled);
                    break;
                // The paste is started from here, after the worker's start message, and the count
                // text is seeded as "0/arg1" for later progress updates.
                case FileOperationThreadManager.PASTE_START:
                    if (progressDialog != null) {
                        TextView tv = (TextView) progressDialog.findViewById(R.id.tvNumber);
                        tv.setText("0" + "/" + msg.arg1);
                    }
                    if (pasteThreadManager != null)
                        pasteThreadManager.beginPaste(CopyOperation.UNKOWN);
                    break;
                // Resets the bar and percent and seeds the count as "0/arg1"; DELETE_PROGRESS
                // later splits this text on the slash.
                case FileOperationThreadManager.DELETE_START:
                    ProgressBar del_progress1 = (ProgressBar) progressDialog.findViewById(R.id.progressBar);
                    TextView del_tvNum1 = (TextView) progressDialog.findViewById(R.id.tvNumber);
                    TextView del_tvPercent1 = (TextView) progressDialog.findViewById(R.id.tvPercent);
                    del_progress1.setProgress(0);
                    del_tvPercent1.setText(0 + "%");
                    del_tvNum1.setText("0/" + msg.arg1);
                    break;
                // Code 2000000 closes the dialog, logs a string resource and shows a fixed
                // delete-failure toast.
                case 2000000:
                    progressDialog.dismiss();
                    Log.i(TAG, mContext.getString(R.string.toast_getfilenumber_error));
                    ViewEffect.showToast(mContext, "文件删除失败");
                    break;
                default:
                    break;
            }
        }

    };


    /**
     * Shows the success toast for msg.what. For deletes it also removes mDeletePosition from the
     * adapter and keeps playPos on the same song or a valid successor. The list is redrawn at the
     * end, except on the one-row path, which redraws itself and returns.
     */
    private void handleSucceed(Message msg) {
        switch (msg.what) {
            case FileOperationThreadManager.NEW_FOLDER_SUCCEED:
                ViewEffect.showToast(mContext, R.string.toast_new_folder_succeed);
                break;
            case FileOperationThreadManager.RENAME_SUCCEED:
                ViewEffect.showToast(mContext, R.string.toast_rename_succeed);
                break;
            case FileOperationThreadManager.PASTE_SUCCEED://复制或剪切成功
                ViewEffect.showToast(mContext, R.string.toast_paste_complete);
                break;
            case FileOperationThreadManager.DELETE_SUCCEED://删除成功
                // The deleted name comes from the message data under curr_name; a missing Bundle
                // or key formats the toast with an empty string.
                Bundle b = msg.getData();
                String s;
                if (b == null)
                    s = "";
                else
                    s = b.getString("curr_name");
                String toastMsg = mContext.getString(R.string.toast_delete_complete);
                ViewEffect.showToast(mContext, (String.format(toastMsg, s == null ? "" : s)));
                // The cast needs this view to live in a DlnaMusicPlayerActivity, which is used to
                // stop or restart playback.
                DlnaMusicPlayerActivity activity = (DlnaMusicPlayerActivity) mContext;
                // With one row left, the list becomes empty. Playback stops and the empty state
                // shows.
                if(mItemsAdapter.getCount()==1){
                    mItemsAdapter.getData().remove(mDeletePosition);
                    mItemsAdapter.notifyDataSetChanged();
                    if(mItemsAdapter.isEmpty()){
                        playPos = -1;
                        activity.stopPlay();
                        activity.setMusic(null);
                        activity.serMusicIsNull();
                        cloundState(CloundState.FileNotFound);
                    }
                    return;
                }
                // With 4 rows and row 2 deleted: playing row 1 keeps playPos 1, playing row 3
                // moves playPos to 2, and playing row 2 plays whatever row slides into index 2.
                if(playPos < mDeletePosition){
                    mItemsAdapter.getData().remove(mDeletePosition);
                }else if (playPos == mDeletePosition ){
                    // 删除的是最后一首时从第一首开始播放
                    if (mDeletePosition == mItemsAdapter.getCount() - 1) {
                        // The count was read before this removal, so count - 1 was the last index.
                        // Playback wraps to the first row, through getMusic, which applies the
                        // play mode; the deleted row is no longer the selection it keeps.
                        mItemsAdapter.getData().remove(mDeletePosition);
                        playPos = -1;
                        activity.startPlay(getMusic(0),0);
                    } else {
                        // After removal, playPos names the row that slid into this index, and
                        // getMusic(playPos) returns it in every mode except ShufflePlay, which
                        // picks at random.
                        mItemsAdapter.getData().remove(mDeletePosition);
                        activity.startPlay(getMusic(playPos),0);
                        mItemsAdapter.setClickPosition(playPos);
                    }
                }else if(playPos > mDeletePosition){
                    mItemsAdapter.getData().remove(mDeletePosition);
                    playPos = playPos -1;
                    mItemsAdapter.setClickPosition(playPos);
                }
                break;
            default:
                break;
        }
        mItemsAdapter.notifyDataSetChanged();
    }

    /**
     * Picks a toast from the failure reason in msg.arg1, showing nothing for unlisted reasons. It
     * then always reloads the list through refresh(), which drops any stored refresh listener.
     */
    private void handleFailed(Message msg) {
        String s;
        switch (msg.arg1) {
            case FileOperationThreadManager.FAILED:
                Log.i(TAG, mContext.getString(R.string.toast_operation_failed));
                ViewEffect.showToast(mContext, R.string.toast_operation_failed);
                break;
            case FileOperationThreadManager.NOT_FOUND:
                Log.i(TAG, mContext.getString(R.string.toast_file_not_find));
                ViewEffect.showToast(mContext, R.string.toast_file_not_find);
                break;
            case FileOperationThreadManager.READ_ONLY:
                // READ_ONLY formats the file name from curr_name into the message, with an empty
                // string when the name is absent.
                Bundle b = msg.getData();
                if (b == null)
                    s = "";
                else
                    s = b.getString("curr_name");
                Log.i(TAG, mContext.getString(R.string.toast_read_only_file_system));
                ViewEffect.showToast(mContext,
                        String.format(mContext.getString(R.string.toast_read_only_file_system), s == null ? "" : s));
                break;
            case FileOperationThreadManager.INVALID_NAME:
                Log.i(TAG, mContext.getString(R.string.toast_inval_filename));
                ViewEffect.showToast(mContext, R.string.toast_inval_filename);
                break;
            case FileOperationThreadManager.NAME_EXISTS:
                Log.i(TAG, mContext.getString(R.string.toast_rename_or_new_folder_failed_folder_exist));
                ViewEffect.showToast(mContext, R.string.toast_rename_or_new_folder_failed_folder_exist);
                break;
            // Codes 5 and 90 log one string resource but toast fixed text; 91 only toasts.
            case 5:
                Log.i(TAG, mContext.getString(R.string.toast_folder_limit));
                ViewEffect.showToast(mContext, "文件复制失败");
                break;
            case FileOperationThreadManager.INTO_ITSELF:
                Log.i(TAG, mContext.getString(R.string.toast_cont_move_in_same_folder));
                ViewEffect.showToast(mContext, "文件剪切失败");
                break;
            case FileOperationThreadManager.NO_SPACE:
                Log.i(TAG, mContext.getString(R.string.toast_no_space_left));
                ViewEffect.showToast(mContext, R.string.toast_no_space_left);
                break;
            case 90:
                Log.i(TAG, mContext.getString(R.string.toast_create_folder_failed));
                ViewEffect.showToast(mContext, "文件操作失败");
                break;
            case 91:
                ViewEffect.showToast(mContext, R.string.toast_operation_exception_interrupt);
                break;
        }
        refresh();
    }

    /**
     * A starting query shows the loading animation and hides any earlier error panel.
     */
    @Override
    public void queryStart() {
        loadinglayout.setVisibility(View.VISIBLE);
        errorMsgLayout.setVisibility(View.GONE);


    }

    /**
     * Ends loading and shows the error panel with an image and text for the state. Every state
     * except the two connection states gets the no-files panel, and handleSucceed also calls this
     * when the last row is deleted.
     */
    @Override
    public void cloundState(CloundState cs) {
        loadinglayout.setVisibility(View.GONE);
        switch (cs) {
            case WifiNotConnected:
                errorMsgLayout.setVisibility(View.VISIBLE);
                errorMsgImage.setBackgroundResource(R.drawable.wifi_error);
                errorMsgText.setText("Acme Cloud未连接，请检查！");
                break;
            case UsbNotMount:
                errorMsgLayout.setVisibility(View.VISIBLE);
                errorMsgImage.setBackgroundResource(R.drawable.usb_error);
                errorMsgText.setText("磁盘未挂载，请检查！");
                break;
            case FileNotFound:
                errorMsgLayout.setVisibility(View.VISIBLE);
                errorMsgImage.setBackgroundResource(R.drawable.not_have_file);
                errorMsgText.setText("没有文件!");
                break;
            default:
                errorMsgLayout.setVisibility(View.VISIBLE);
                errorMsgImage.setBackgroundResource(R.drawable.not_have_file);
                errorMsgText.setText("没有文件!");
                break;
        }

    }

    /**
     * The upload-cloud update is accepted and ignored.
     */
    @Override
    public void uploadCloud(boolean uploadcloud) {

    }

    /**
     * Each match is added and the whole list re-sorted by name. Turning auto-notify off keeps add
     * and sort from redrawing, so the list redraws once, on the explicit notify at the end.
     */
    @Override
    public void queryMatched(FileItemForOperation item) {
        mItemsAdapter.setNotifyOnChange(false);
        mItemsAdapter.add(Music.createMusic(item));
        mItemsAdapter.sort(new Comparator<Music>() {

            @Override
            public int compare(Music lhs, Music rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }

        });
        mItemsAdapter.notifyDataSetChanged();
    }

    /**
     * The refresh listener is told first, then the loading and error panels are hidden; an empty
     * result brings back the no-files panel.
     */
    @Override
    public void queryFinished() {
        if (refreshListener != null)
            refreshListener.onRefreshFinished();
        loadinglayout.setVisibility(View.GONE);
        errorMsgLayout.setVisibility(View.GONE);
        if (mItemsAdapter.isEmpty()) {
            cloundState(CloundState.FileNotFound);
        }

    }

}
