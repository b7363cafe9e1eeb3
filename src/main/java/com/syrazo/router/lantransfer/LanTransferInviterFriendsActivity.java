/*
 * Shows one of two screens, chosen by the boolean extra "isTwoDimesoCode": a follow screen with a
 * QR-code image, or an invite-friends screen. Both screens go through initView, which sends
 * back-text clicks to onClick, where they finish the activity, and finds the title view. On the QR
 * screen a long press on the image opens a confirm dialog. Confirming calls saveBitmap, which adds
 * a new image entry to the shared media store, writes the view's rendered pixels into it as JPEG
 * and asks for a media scan.
 */
package com.syrazo.router.lantransfer;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrazo.router.R;
import com.syrazo.router.application.RouterActivity;
import com.syrazo.router.ui.file.utils.OnPositiveClickListener;
import com.syrazo.router.ui.file.utils.ViewEffect;

import java.io.File;
import java.io.OutputStream;

public class LanTransferInviterFriendsActivity extends RouterActivity implements OnClickListener {

    private static final String TAG ="TransferInviterFriendsActivity";
    private TextView txtTiltleName=null;
    private ImageView igvTwoDimesoCode=null;
    /**
     * Defaults to false, so a missing extras bundle or a missing key gives the invite-friends
     * layout.
     */
    private boolean isTwoDimesocede=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getIntent().getExtras()!=null){
            isTwoDimesocede=getIntent().getExtras().getBoolean("isTwoDimesoCode",false);
        }
        if (isTwoDimesocede) {

            setContentView(R.layout.router_lantransfer_focus_webchat);
            // initView must come after setContentView because it looks views up in the layout just
            // set; txtTiltleName is assigned inside it and used on the next line.
            initView();
            txtTiltleName.setText("关注示例公众号");
            igvTwoDimesoCode=(ImageView)findViewById(R.id.imverweima);

            // Long-pressing the code image asks for confirmation before saving; cancelling only
            // falls through to the listener's default cancel handling.
            igvTwoDimesoCode.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Dialog onDismissDialog = ViewEffect.createComfirDialog(LanTransferInviterFriendsActivity.this, R.string.title_reserve,
                            R.string.title_reserve,new OnPositiveClickListener(){
                        @Override
                        public void onPositiveClick(DialogInterface dialog) {

                            saveBitmap();

                            dialog.dismiss();
                        }
                        @Override
                        public void onCancel(DialogInterface dialog) {

                            super.onCancel(dialog);
                        }
                    }
                    );
                    onDismissDialog.show();
                    // Returning false reports the long press as not consumed.
                    return false;
                }
            });

        }else {
            setContentView(R.layout.router_lantransfer_inviter_friends);
            initView();

        }

    }

    public void initView(){

        findViewById(R.id.txtBack).setOnClickListener(this);

        txtTiltleName=(TextView)findViewById(R.id.txtTitle);


    }

    /**
     * 公众号二维码图片保存方法
     */
    public void saveBitmap() {
        // The media-store row is built and inserted first, because insert returns the content URI
        // that the JPEG is then streamed into.
        final ContentValues values = new ContentValues(8);

        final String now = DateFormat.format
                ("yyyy-MM-dd kk.mm.ss", System.currentTimeMillis()).toString();

        values.put(Images.Media.TITLE, "示例公众号");
        values.put(Images.Media.DISPLAY_NAME, "示例公众号");
        values.put(Images.Media.DESCRIPTION, "示例公众号");
        values.put(Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(Images.Media.MIME_TYPE, "image/jpeg");
        values.put(Images.Media.ORIENTATION, 0);
        // The bucket id is the hash of the fixed path string and the bucket name is its last
        // segment, "camera", so the entry is grouped under that folder's bucket.
        String photoBucketId=String.valueOf("/sdcard/dcim/camera".hashCode());
        File photoBucket=new File("/sdcard/dcim/camera");
        String name = photoBucket.getName().toLowerCase();
        values.put(Images.Media.BUCKET_ID,photoBucketId);
        values.put(Images.Media.BUCKET_DISPLAY_NAME, name);

        final Uri uri = getContentResolver().insert(
                Images.Media.EXTERNAL_CONTENT_URI, values);
        OutputStream outStream = null;
        try {
            outStream = getContentResolver().openOutputStream(uri);
            // The drawing cache holds what the image view currently renders, so the saved picture
            // is the view's on-screen pixels at its displayed size, not a source file.
            igvTwoDimesoCode.setDrawingCacheEnabled(true);
            Bitmap map = Bitmap.createBitmap(igvTwoDimesoCode
                    .getDrawingCache());
            igvTwoDimesoCode.setDrawingCacheEnabled(false);

            // Quality 100 is the top of the 0–100 JPEG quality scale.
            map.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            // Asks the media scanner to scan external storage so the new picture shows up in the
            // gallery; apps may send this request, not the system's media-mounted broadcast.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://"
                            + Environment.getExternalStorageDirectory()));
            sendBroadcast(intent);
            outStream.close();
            Toast.makeText(this, "已保存成功", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // A failure in opening, compressing or closing the stream ends here: it is logged and
            // the success toast is skipped.
            Log.e(TAG, "exception while writing image", e);

        }

    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.txtBack:
                finish();
                break;
            default:
                break;
        }
    }

}
