/*
 * Lets the user compose a channel post with text and photos, then sends it as a new post or as an
 * edit of an existing feed. Photos come from the camera or a picker screen; each is scaled,
 * cropped to a PNG file and uploaded in an AsyncTask, and only once the server returns a photo id
 * are that id and a compressed bitmap appended to the static lists in Bimp. The grid adapter draws
 * straight from Bimp.bmp and publish sends Bimp.photoids, so those two lists must stay
 * index-aligned. The back button, the back key and a successful send all call recycle, which
 * empties that shared state before the activity is removed from AppManager.
 */
package com.ixsatra.sports.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatra.sports.R;
import com.ixsatra.sports.adapter.ListViewFeedAdapter;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.Feed;
import com.ixsatra.sports.constants.NetConsts;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.network.HttpUploader;
import com.ixsatra.sports.utils.Bimp;
import com.ixsatra.sports.utils.BitmapUtility;
import com.ixsatra.sports.utils.StringUtils;
import com.ixsatra.sports.utils.Tool;
import com.ixsatra.sports.utils.RefreshState;
import com.ixsatra.sports.widget.BitmapUtil;
import com.ixsatra.sports.widget.RecordButton;
import com.ixsatra.sports.widget.RemoteImageView;
import com.ixsatra.sports.widget.crop.ImageCropper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelPublishedActivity extends BaseActivity implements
        OnClickListener {
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    public static final int PICKED_WITH_DATA = 1;
    public static final int CAMERA_WITH_DATA = 2;
    public static String FILE_ROOT_PATH = Environment
            .getExternalStorageDirectory().getPath() + "/chat/file";
    /**
     * Built once when the class loads; initRecordButton creates this directory and writes
     * recordings inside it.
     */
    public static String RECORD_ROOT_PATH = Environment
            .getExternalStorageDirectory().getPath() + "/chat/record";

    private GridView gridView;
    private GridAdapter gridAdapter;
    private TextView titleView;
    private ImageView backButton;
    private TextView actionButton;
    private Bitmap photoBitmap;
    private EditText contentEditText;
    private Feed feed;
    private RecordButton recordButton;
    /**
     * Stays -1 when the intent has no "channel_id" extra; it is only sent for new posts, not
     * edits.
     */
    private int channelId = -1;
    /**
     * Set from the "is_edit" extra; in that case feed is looked up by the "position" extra, and
     * publish edits feed.feedId instead of posting to channelId.
     */
    private boolean editMode = false;
    private String pendingText = "";

    /**
     * Points at the fixed camera output file; onActivityResult rebuilds the same path rather than
     * relying on this field.
     */
    private Uri tempPhotoUri = null;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.channel_publish_layout);
        // The extras are read before initUI because initUI prefills the form from editMode and
        // feed; without an intent initUI is never called.
        Intent intent = this.getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("channel_id")) {
                    channelId = bundle.getInt("channel_id");
                }
                if (bundle.containsKey("is_edit")) {
                    editMode = bundle.getBoolean("is_edit");
                    feed = ListViewFeedAdapter.getFeed(bundle.getInt("position"));
                }
            }
            initUI();
        }
    }

    @Override
    public void onResume() {
        // Redraws from Bimp.bmp each time the screen returns, so the grid matches whatever the
        // shared list holds now.
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    public void initUI() {
        actionButton = (TextView) findViewById(R.id.btn_action);
        actionButton.setText("发送");
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(this);

        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("频道分享");

        contentEditText = (EditText) findViewById(R.id.et_content);

        gridView = (GridView) findViewById(R.id.noScrollgridview);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridAdapter = new GridAdapter(this);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Position equal to Bimp.bmp.size() is the extra add cell from getCount; with 3
                // photos, positions 0 to 2 open PhotoActivity with that index and position 3 opens
                // the camera/gallery popup.
                if (arg2 == Bimp.bmp.size()) {
                    new PopupWindows(ChannelPublishedActivity.this, gridView);
                } else {
                    Intent intent = new Intent(ChannelPublishedActivity.this,
                            PhotoActivity.class);
                    intent.putExtra("ID", arg2);
                    startActivity(intent);
                }
            }
        });

        initRecordButton();

        if (editMode && feed != null) {
            if (!TextUtils.isEmpty(feed.text)) {
                contentEditText.setText(feed.text);
            }

            if (feed.photos != null && !feed.photos.isEmpty()) {
                // The ids go in at once, so a send before the bitmaps arrive keeps the photos.
                for (int i = 0; i < feed.photos.size(); ++i) {
                    Bimp.photoids.add(feed.photos.get(i).photoId);
                }
                // Downloads the existing feed photos off the main thread, then adds them to the
                // grid in onPostExecute.
                new AsyncTask<Void, Void, Bitmap[]>() {
                    @Override
                    protected Bitmap[] doInBackground(Void... params) {
                        Bitmap[] corpPhotos = new Bitmap[feed.photos.size()];
                        for (int i = 0; i < feed.photos.size(); ++i) {
                            // Several photos load from mainUrl and a single photo from largeUrl;
                            // each bitmap goes through GetBitmap with 100 and then compressImage.
                            if (feed.photos.size() > 1) {
                                corpPhotos[i] = BitmapUtility.compressImage(BitmapUtil.GetBitmap(feed.photos.get(i).mainUrl, 100));
                            } else {
                                corpPhotos[i] = BitmapUtility.compressImage(BitmapUtil.GetBitmap(feed.photos.get(i).largeUrl, 100));
                            }
                        }
                        return corpPhotos;
                    }

                    @Override
                    protected void onPostExecute(Bitmap[] corpPhotos) {
                        // gridView is null once recycle has run, so a result arriving after the
                        // screen was left is dropped rather than refilling Bimp.bmp after it was
                        // cleared.
                        if (gridView == null) {
                            return;
                        }
                        for (int i = 0; i < corpPhotos.length; ++i) {
                            // Each bitmap goes in at its photo id's index, ahead of any photo added
                            // meanwhile, keeping Bimp.photoids and Bimp.bmp index-aligned.
                            Bimp.bmp.add(i, corpPhotos[i]);
                        }
                        if (!isFinishing() && gridAdapter != null) {
                            gridAdapter.notifyDataSetChanged();
                        }
                    }
                }.execute();
            }
        }
    }

    private void initRecordButton() {
        recordButton = (RecordButton) findViewById(R.id.record_button);
        String path = RECORD_ROOT_PATH;
        File file = new File(path);
        // Creates the record directory so the button can write into it; the mkdirs result is not
        // checked.
        file.mkdirs();
        // The file name is fixed once here from the current time in milliseconds, giving
        // RECORD_ROOT_PATH + "/<millis>.amr".
        path = path + "/" + System.currentTimeMillis() + ".amr";
        recordButton.setSavePath(path);
        recordButton.setOnFinishedRecordListener(new RecordButton.OnRecordFinishedListener() {

            @Override
            public void onRecordFinished(String audioPath, int time) {
                if (audioPath != null) {
                    try {
                        String[] pathStrings = audioPath.split("/");
                        if (pathStrings != null && pathStrings.length > 0) {
                            String name = pathStrings[pathStrings.length - 1];
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    private void publish() {
        String text = contentEditText.getText().toString();
        // Sends only when there is text or at least one uploaded photo id; otherwise the tap does
        // nothing. The server reply comes back through parseResponse.
        if (!TextUtils.isEmpty(text) || !Bimp.photoids.isEmpty()) {
            if (editMode) {
                ApiClient.editChannelFeed(this, feed.feedId, text, getPhotoIdsString());
            } else {
                ApiClient.publishChannelFeed(this, channelId, text, getPhotoIdsString());
            }
        }
    }

    /**
     * Joins the uploaded ids in list order; for ids "a" and "b" the loop builds "a,b," and the
     * substring drops the last comma, giving "a,b". No ids gives "".
     */
    private String getPhotoIdsString() {
        String photoStr = "";
        if (!Bimp.photoids.isEmpty()) {
            for (int i = 0; i < Bimp.photoids.size(); ++i) {
                photoStr += Bimp.photoids.get(i) + ",";
            }
            if (Bimp.photoids.size() > 1) {
                photoStr = photoStr.substring(0, photoStr.length() - 1);
            }
        }
        return photoStr;
    }

    @Override
    public void onClick(View arg0) {
        // The back button runs the same teardown as the back key: cancel result, free Bimp state,
        // remove this activity.
        switch (arg0.getId()) {
            case R.id.btn_back:
                setResult(RESULT_CANCELED);
                recycle();
                AppManager.getInstance().removeActivity(this);
                break;
            case R.id.btn_action:
                publish();
                break;
        }
    }

    public String getString(String s) {
        String path = null;
        if (s == null){
            return "";
        }
        for (int i = s.length() - 1; i > 0; i++) {
            s.charAt(i);
        }
        return path;
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Feeds the photo grid directly from Bimp.bmp; it keeps no list of its own, so any change to
     * Bimp.bmp needs notifyDataSetChanged to show.
     */
    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int selectedPosition = -1;

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // One cell per bitmap plus a trailing add-photo cell.
            return (Bimp.bmp.size() + 1);
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_grida,
                        parent, false);
                holder = new ViewHolder();
                holder.image = (RemoteImageView) convertView
                        .findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (position == Bimp.bmp.size()) {
                holder.image.displayBitmap(BitmapFactory.decodeResource(
                        getResources(), R.drawable.icon_addpic_unfocused));
                // Position 9 on the add cell means nine photos are already shown, so the add icon
                // is hidden.
                if (position == 9) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                holder.image.displayBitmap(Bimp.bmp.get(position));
            }
            return convertView;
        }

        public class ViewHolder {
            public RemoteImageView image;
        }

        /**
         * Redraws the grid when it receives a message with what equal to 1.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        gridAdapter.notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Builds and shows itself at once on construction, anchored to the bottom of parent, offering
     * camera, gallery and cancel.
     */
    public class PopupWindows extends PopupWindow {

        public PopupWindows(Context mContext, View parent) {

            View view = View
                    .inflate(mContext, R.layout.item_popupwindows, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view
                    .findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.push_bottom_in_2));

            setWidth(LayoutParams.FILL_PARENT);
            setHeight(LayoutParams.FILL_PARENT);
            // A non-null background drawable on a PopupWindow is what lets the outside touch and
            // the back key dismiss it.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button bt1 = (Button) view
                    .findViewById(R.id.item_popupwindows_camera);
            Button bt2 = (Button) view
                    .findViewById(R.id.item_popupwindows_Photo);
            Button bt3 = (Button) view
                    .findViewById(R.id.item_popupwindows_cancel);
            bt1.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    openCamera();
                    dismiss();
                }
            });
            bt2.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    openGallery();
                    dismiss();
                }
            });
            bt3.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        final String fileDir = Tool.getFileDir();
        // EXTRA_OUTPUT makes the camera write the full image to this file instead of returning a
        // thumbnail in the result intent.
        tempPhotoUri = Uri.fromFile(new File(fileDir, "UPLOAD_TEMP_PHOTO.jpg"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempPhotoUri);
        startActivityForResult(intent, CAMERA_WITH_DATA);
    }

    private void openGallery() {
        Intent intent = new Intent(this, SelectPhotoActivity.class);
        // Tells the picker how many photos are already chosen and that the limit is 9.
        intent.putExtra("count", Bimp.bmp.size());
        intent.putExtra("total", 9);
        startActivityForResult(intent, PICKED_WITH_DATA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored entirely.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PICKED_WITH_DATA:
                    handlePickedPhotos(data);
                    // Returns so picked photos skip the single-bitmap block below, which serves
                    // the camera path.
                    return;
                case CAMERA_WITH_DATA:
                    // 照相获取
                    final String fileDir = Tool.getFileDir();
                    // Rebuilt from the same directory and file name openCamera used, so it names
                    // the file the camera wrote.
                    tempPhotoUri = Uri.fromFile(new File(fileDir,
                            "UPLOAD_TEMP_PHOTO.jpg"));
                    if (tempPhotoUri != null) {
                        // scaleToHalf reads the captured file into a smaller bitmap, after which
                        // the temp file is deleted.
                        photoBitmap = BitmapUtility.scaleToHalf(this,
                                tempPhotoUri);
                    }
                    BitmapUtility.DeleteFile(fileDir + "UPLOAD_TEMP_PHOTO.jpg");
                    break;
            }
            if (photoBitmap != null) {
                // Starts the upload, then saves a copy of the bitmap under a fresh UUID name and
                // scans a path under DCIM/.nomedia with that name.
                new UploadPhotoTask(photoBitmap)
                        .execute(new HashMap[0]);
                String name = Tool.getUUID();
                BitmapUtil.saveBmpToSd(photoBitmap, name + ".jpg", 100);
                scanMediaFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/.nomedia/" + name + ".jpg");
            }
        }
    }

    private void handlePickedPhotos(Intent data) {
        // The loading indicator is shown before the intent data is checked.
        showLoading();
        if (data != null) {
            String photosstr = data.getStringExtra("data");
            if (!StringUtils.isEmpty(photosstr)) {
                // The picker returns all chosen paths in one string separated by "&", e.g. "p1&p2"
                // gives two paths.
                String[] photos = photosstr.split("&");
                if (photos == null || photos.length < 1) {
                    return;
                }
                for (int i = 0; i < photos.length; ++i) {
                    // Empty entries are skipped, and each path is decoded and uploaded only while
                    // Bimp.bmp holds fewer than 8 bitmaps.
                    if (!StringUtils.isEmpty(photos[i]) && Bimp.bmp.size() < 8) {
                        Bitmap tempPhoto = BitmapUtility.scaleToHalf(
                                ChannelPublishedActivity.this, photos[i]);
                        if (tempPhoto != null) {
                            new UploadPhotoTask(tempPhoto)
                                    .execute(new HashMap[0]);
                        }
                    }
                }
                dismissNetLoading();
            }
        }
    }

    /**
     * Takes a bitmap to a server photo id: crop to a PNG file, upload it, and on success append
     * the id and a compressed bitmap to Bimp.
     */
    private final class UploadPhotoTask extends
            AsyncTask<HashMap<String, Object>, Void, String> {

        private String imageUrl = "";
        private Bitmap bitmap = null;
        private File cropFile = null;
        private String savedPath = "";

        public UploadPhotoTask(Bitmap bmp) {
            super();
            this.bitmap = bmp;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showNetLoading();
        }

        @Override
        protected String doInBackground(HashMap<String, Object>... params) {
            // With no bitmap and an imageUrl longer than 10 characters, the image is first
            // downloaded and decoded from that URL.
            if (bitmap == null && imageUrl != null && imageUrl.length() > 10) {
                URL imgUrl = null;
                InputStream is = null;
                try {
                    imgUrl = new URL(imageUrl);
                    is = imgUrl.openStream();
                    bitmap = BitmapFactory.decodeStream(is);

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
            if (bitmap != null) {
                final String fileDir = Tool.getFileDir();
                try {
                    // Removes the previous TEMPIMG.jpeg in the file directory before writing a new
                    // file; a failure is only logged.
                    Tool.delFolder(fileDir + "TEMPIMG.jpeg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Each upload gets a unique UUID file name, so parallel tasks do not overwrite
                // each other's crop.
                savedPath = fileDir + Tool.getUUID() + ".png";

                cropFile = ImageCropper.crop(bitmap, savedPath);
            }
            // NetConsts.UPLOAD_RESULT marks "nothing uploaded"; it is returned when cropping gave
            // no file and kept when the upload throws IOException.
            String result = NetConsts.UPLOAD_RESULT;
            if (cropFile == null) {
                return result;
            }

            Map<String, String> upLoadParams = new HashMap<String, String>();

            Map<String, File> upLoadFileParams = new HashMap<String, File>();

            upLoadFileParams.put("photo", cropFile);

            try {
                String url = "http://api.example/v1/res/photo";
                // Sends the cropped file under the form field "photo" with no other parameters.
                result = HttpUploader.upload(upLoadParams, upLoadFileParams,
                        url,
                        ".png");
            } catch (IOException e) {

            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            onUploadResult(result);
        }

        protected void onUploadResult(String result) {
            dismissProgressDialog();

            // The sentinel means no upload happened, so nothing is added and no message is shown.
            if (!NetConsts.UPLOAD_RESULT.equals(result)) {
                try {
                    JSONObject jsonObect = new JSONObject(result);
                    String code = jsonObect.getString("result");
                    // A "result" of "1" is success. The id and bitmap are appended together so
                    // Bimp.photoids.get(i) stays paired with Bimp.bmp.get(i) for the grid and
                    // publish.
                    if ("1".equals(code)) {
                        String photoId = jsonObect.optString("photo_id");
                        Bimp.photoids.add(photoId);
                        bitmap = BitmapUtility.compressImage(bitmap);
                        Bimp.bmp.add(bitmap);
                        if (!isFinishing() && gridAdapter != null) {
                            gridAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // On any other result code the whole JSON reply is shown as a toast; a
                        // reply that is not JSON, or has no "result" key, is silently ignored.
                        showToast(jsonObect.toString());
                    }
                    cropFile = null;

                } catch (JSONException e1) {
                }
            }
        }
    }

    @Override
    public void parseResponse(ApiResponse request) {
        // Both request types run the same teardown after their own toast: set the refresh flag so
        // another screen can reload, free the Bimp state and remove this activity.
        switch (request.getRequestType()) {
            case 160:
                Toast.makeText(this, "发布成功", Toast.LENGTH_SHORT).show();
                setResult(RESULT_CANCELED);
                recycle();
                RefreshState.setNeedRefresh(true);
                AppManager.getInstance().removeActivity(this);
                break;
            case 169:
                Toast.makeText(this, "编辑成功", Toast.LENGTH_SHORT).show();
                setResult(RESULT_CANCELED);
                recycle();
                RefreshState.setNeedRefresh(true);
                AppManager.getInstance().removeActivity(this);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is handled here, returning true so the system does not
        // also finish the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            setResult(RESULT_CANCELED);
            recycle();
            AppManager.getInstance().removeActivity(this);
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * This frees every grid image view and every bitmap and clears the photo ids. Bimp is shared
     * static state, so the next screen starts empty. After this gridView is null, so a later call
     * skips the grid views.
     */
    public void recycle() {
        // Each grid cell is expected to hold its RemoteImageView as child 0, matching the item
        // layout inflated in getView.
        int size = gridView == null ? 0 : gridView.getChildCount();
        for (int i = 0; i < size; i++) {
            ViewGroup temp = (ViewGroup) gridView.getChildAt(i);
            if (temp != null) {
                RemoteImageView remoteImageView = (RemoteImageView) temp.getChildAt(0);
                remoteImageView.recycleBitmap();
                temp.removeAllViews();
            }
        }

        gridView = null;

        if (Bimp.bmp.size() > 0) {
            for (int i = 0; i < Bimp.bmp.size(); i++) {
                Bimp.bmp.get(i).recycle();
            }
            Bimp.bmp.clear();
        }

        if (!Bimp.photoids.isEmpty()) {
            Bimp.photoids.clear();
        }
    }
}
