/*
 * Runs a form screen that creates a new group or edits an existing one. Edit mode is chosen when
 * the extras carry either a position, which is looked up in SharedDataStore, or a serialized
 * TeamInfo. The logo is picked and cropped by PickHeadPhotoActivity, loaded from the returned
 * file, and uploaded by ImageUploadTask. A successful upload supplies photoId and logoUrl.
 * Submitting checks that a logo, name, category and intro are present, then calls the create or
 * edit API. The server reply comes back through parseResponse, which shows a toast and closes the
 * screen.
 */
package com.ixsatra.sports.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatra.sports.R;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.Category;
import com.ixsatra.sports.bean.TeamInfo;
import com.ixsatra.sports.bean.User;
import com.ixsatra.sports.constants.NetConsts;
import com.ixsatra.sports.data.SharedDataStore;
import com.ixsatra.sports.network.ApiResponse;
import com.ixsatra.sports.network.HttpUploader;
import com.ixsatra.sports.utils.BitmapUtility;
import com.ixsatra.sports.utils.RefreshState;
import com.ixsatra.sports.utils.StringUtils;
import com.ixsatra.sports.utils.Tool;
import com.ixsatra.sports.widget.RemoteImageView;
import com.ixsatra.sports.widget.crop.ImageCropper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateTeamActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 选取并裁剪图片的请求码
     */
    public static final int PHOTO_CROP_DATA = 3;

    private TextView actionButton;

    private ImageView backButton;

    private RemoteImageView logoView;

    private EditText nameEdit;

    private EditText leaderEdit;

    private TextView contactEdit;

    private EditText introEdit;

    private TextView titleView;

    private RadioGroup authorityGroup;

    private RadioButton openRadio;

    private RadioButton notOpenRadio;

    private Drawable wrongIcon;

    private Drawable okIcon;

    private String logoFileName = "";

    /**
     * Bitmap decoded from the cropped file; it is shown in logoView only after the upload reports
     * success, and it is recycled in onDestroy.
     */
    private Bitmap logoBitmap;

    private String teamName = "";

    private String teamIntro = "";

    private String leaderName = "";

    private String contactInfo = "";

    /**
     * 0 while the "not open" radio is checked and 1 otherwise; in edit mode it starts from
     * teamInfo.isOpen.
     */
    private int openFlag = 0;

    private TeamInfo teamInfo;

    // 是否已上传头像
    private String photoId = "";

    /**
     * Either the existing team logo URL or the main_url from the latest upload reply; it is copied
     * into teamInfo after an edit succeeds.
     */
    private String logoUrl;

    private boolean editMode = false;

    /**
     * -1 means no category has been chosen, and submit refuses to send while it is negative.
     */
    private int categoryId = -1;

    private RadioGroup rangeGroup;
    private RadioButton allOpenRadio;
    private RadioButton vipOpenRadio;
    /**
     * 1 when the vip radio is checked, otherwise 0; in edit mode it starts from teamInfo.range.
     */
    private int rangeFlag = 0;

    private TextView categoryView;

    /**
     * Stays null until the cached list is found or the category request answers, and the category
     * picker does nothing while it is null or empty.
     */
    private List<Category> categoryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_team_layout);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle data = intent.getExtras();
            if (data != null) {
                // If both keys are present, "position" wins and "team" is ignored.
                if (data.containsKey("position")) {
                    int pos = data.getInt("position");
                    teamInfo = (TeamInfo) SharedDataStore.getInstance().getItem(pos);
                    editMode = true;
                } else if (data.containsKey("team")) {
                    teamInfo = (TeamInfo) data.getSerializable("team");
                    editMode = true;
                }
            }
        }
        // Must run after editMode and teamInfo are set, because it reads them to choose the title
        // and pre-fill the fields.
        initViews();
        if (Category.getTeamCategoryList() != null) {
            categoryList = Category.getTeamCategoryList();
        } else {
            // The reply arrives later in parseResponse and fills categoryList.
            ApiClient.getGroupCategoryList(this);
        }
    }

    @Override
    public void parseResponse(ApiResponse request) {
        // Dispatches on the request type of the reply; types not listed here are ignored.
        int code = request.getRequestType();
        switch (code) {
            case 101:
                Toast.makeText(this, "创建成功！", Toast.LENGTH_SHORT).show();
                // Raises the shared refresh flag so a screen that checks RefreshState reloads its
                // data.
                RefreshState.setNeedRefresh(true);
                AppManager.getInstance().finishActivity(this);
                break;
            case 183:
                JSONObject jsonCateList = request.getData();
                if (jsonCateList != null) {
                    categoryList = Category.praseList(jsonCateList.optJSONArray("categorys"));
                }
                break;
            case 172:
                Toast.makeText(this, "编辑成功！", Toast.LENGTH_SHORT).show();
                // Writes back only the name, intro and logo URL that were sent; the open, range
                // and category values are not copied into teamInfo.
                teamInfo.des = teamIntro;
                teamInfo.name = teamName;
                teamInfo.logoUrl = logoUrl;
                AppManager.getInstance().finishActivity(this);
                break;
            default:
                break;
        }
    }

    private void initViews() {
        actionButton = (TextView) this.findViewById(R.id.btn_action);
        actionButton.setText("完成");
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(this);

        backButton = (ImageView) this.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        titleView = (TextView) this.findViewById(R.id.tv_title);
        if (editMode) {
            titleView.setText("编辑群组");
        } else {
            titleView.setText("创建群组");
        }

        wrongIcon = this.getResources().getDrawable(R.drawable.icon_wrong);
        // setCompoundDrawables draws with the bounds already set on the drawable, so both icons
        // are fixed at 30x30 here.
        wrongIcon.setBounds(0, 0, 30, 30);
        okIcon = this.getResources().getDrawable(R.drawable.icon_ok);
        okIcon.setBounds(0, 0, 30, 30);

        logoView = (RemoteImageView) findViewById(R.id.iv_logo);
        logoView.setOnClickListener(this);
        nameEdit = (EditText) findViewById(R.id.et_name);
        contactEdit = (EditText) findViewById(R.id.et_contact);
        introEdit = (EditText) findViewById(R.id.et_introduction);
        leaderEdit = (EditText) findViewById(R.id.et_team_leader);

        authorityGroup = (RadioGroup) findViewById(R.id.authority_group);
        openRadio = (RadioButton) findViewById(R.id.rb_open);
        notOpenRadio = (RadioButton) findViewById(R.id.rb_not_open);
        // Keeps openFlag in step with the radio group; any checked id other than rb_not_open
        // counts as open.
        authorityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_not_open) {
                    openFlag = 0;
                } else {
                    openFlag = 1;
                }
            }
        });

        categoryView = (TextView) findViewById(R.id.et_category);
        categoryView.setOnClickListener(this);

        rangeGroup = (RadioGroup) findViewById(R.id.range_group);
        rangeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_vip_open) {
                    rangeFlag = 1;
                } else {
                    rangeFlag = 0;
                }
            }
        });
        allOpenRadio = (RadioButton) findViewById(R.id.rb_all_open);
        vipOpenRadio = (RadioButton) findViewById(R.id.rb_vip_open);

        findViewById(R.id.rl_logo).setOnClickListener(this);

        // Pre-fills the form in edit mode. Calling setChecked below fires the radio listeners,
        // which write the same flag values back.
        if (teamInfo != null) {
            nameEdit.setText(teamInfo.name);
            teamName = teamInfo.name;
            introEdit.setText(teamInfo.des);
            teamIntro = teamInfo.des;

            if (!StringUtils.isEmpty(teamInfo.logoUrl)) {
                logoView.setImageUrl(teamInfo.logoUrl);
                // Reusing the team's existing photo id lets submit pass the logo check without a
                // new upload; when the team has no logo URL, photoId stays empty and a logo must
                // be picked.
                photoId = String.valueOf(teamInfo.photoId);
                logoUrl = teamInfo.logoUrl;
            }

            openFlag = teamInfo.isOpen;
            if (openFlag == 0) {
                notOpenRadio.setChecked(true);
            } else {
                openRadio.setChecked(true);
            }

            if (teamInfo.categoryName != null) {
                categoryView.setText(teamInfo.categoryName);
                categoryId = teamInfo.categoryId;
            }

            rangeFlag = teamInfo.range;
            if (rangeFlag == 0) {
                allOpenRadio.setChecked(true);
            } else {
                vipOpenRadio.setChecked(true);
            }
        }

        // teamName is refreshed on every focus change, but the ok or wrong icon is updated only
        // when the field loses focus, based on whether the trimmed text is empty.
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean focus) {
                teamName = nameEdit.getText().toString().trim();
                if (focus == false) {
                    if (teamName != null && !"".equals(teamName)) {
                        nameEdit.setCompoundDrawables(null, null, okIcon, null);
                    } else {
                        nameEdit.setCompoundDrawables(null, null, wrongIcon, null);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_back:
                AppManager.getInstance().finishActivity(this);
                break;
            case R.id.btn_action:
                // Fields are re-read at submit time so the values sent match the screen, and are
                // checked in order: logo, name, category, intro. Only the first missing one is
                // reported.
                teamName = nameEdit.getText().toString().trim();
                leaderName = leaderEdit.getText().toString().trim();
                contactInfo = contactEdit.getText().toString().trim();
                teamIntro = introEdit.getText().toString().trim();

                if ("".equals(photoId)) {
                    alertDialog("请选择一个群组logo！");
                } else if ("".equals(teamName)) {
                    alertDialog("请输入群组名字！");
                } else if (categoryId < 0) {
                    alertDialog("请选择一个群类别！");
                } else if ("".equals(teamIntro)) {
                    alertDialog("请输入群组简介！");
                } else {
                    // 检测有网络
                    if (checkInternet()) {
                        // 隐藏输入法
                        hideSoftkeboard();
                        if (editMode) {
                            // Editing also sends the existing group id; apart from that, both
                            // calls send the same values.
                            ApiClient.editGroup(this, teamInfo.groupId, teamName, teamIntro, photoId,
                                    openFlag, categoryId, rangeFlag);
                        } else {
                            ApiClient.createGroup(this, teamName, teamIntro, photoId, openFlag,
                                    categoryId, rangeFlag);
                        }
                    } else {
                        alertDialog("网络未连接！");
                    }
                }
                break;
            case R.id.iv_logo:
            case R.id.rl_logo:
                hideSoftkeboard();
                // Item 0 (camera) maps to pick code 2 and item 1 (album) maps to pick code 1.
                new AlertDialog.Builder(this).setTitle("请选择")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setItems(new String[] {
                                "相机", "相册"
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    pickHeadPhoto(2);
                                }
                                if (which == 1) {
                                    pickHeadPhoto(1);
                                }
                                dismissAlertDialog();
                            }
                        }).setNegativeButton("取消", null).show();
                break;
            case R.id.et_category:
                if (categoryList != null && !categoryList.isEmpty()) {
                    showCategoryDialog();
                }
                break;
        }
    }

    private void showCategoryDialog() {
        // Names are built in the same order as categoryList, so the tapped index maps straight
        // back to its Category.
        String[] list = new String[categoryList.size()];
        for (int i = 0; i < categoryList.size(); i++) {
            list[i] = categoryList.get(i).categoryName;
        }
        new AlertDialog.Builder(this).setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info)
                .setSingleChoiceItems(list, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        categoryView.setText(categoryList.get(which).categoryName);
                        categoryId = categoryList.get(which).categoryId;
                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * 到相册或者拍相片
     */
    public void pickHeadPhoto(int pickApp) {
        // The pick code goes in "pick_app" and "is_crop" asks for cropping; the cropped file path
        // comes back in the "data" extra.
        Intent intent = new Intent(this, PickHeadPhotoActivity.class);
        intent.putExtra("pick_app", pickApp);
        intent.putExtra("is_crop", true);
        startActivityForResult(intent, PHOTO_CROP_DATA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored, so the current logo and photoId stay as they
        // were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PHOTO_CROP_DATA:
                    String path = "";
                    if (data != null) {
                        path = data.getStringExtra("data");
                    }
                    // The cropped file is deleted right after decoding, so the in-memory bitmap is
                    // the only copy passed on for upload.
                    logoBitmap = BitmapUtility.LoadBitmapFromFile(path);
                    BitmapUtility.DeleteFile(path);
                    if (logoBitmap != null) {
                        // The upload starts only if decoding succeeded; an empty or unreadable
                        // path leaves the logo unchanged.
                        new ImageUploadTask(logoBitmap).execute(new HashMap[0]);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * A raw AsyncTask: doInBackground hands off to uploadImage on a worker thread, and
     * onPostExecute hands the string result to handleUploadResult on the UI thread.
     */
    private final class ImageUploadTask extends AsyncTask {
        public ImageUploadTask(Bitmap bmp) {
            this.bitmap = bmp;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading indicator shown here is hidden at the start of handleUploadResult.
            showNetLoading();
        }

        private String imageUrl = "";

        private Bitmap bitmap = null;

        private File tempFile = null;

        protected String uploadImage(HashMap<String, Object>... params) {
            if (bitmap == null && imageUrl != null && imageUrl.length() > 10) {
                InputStream stream = null;
                try {
                    URL url = new URL(imageUrl);
                    stream = url.openStream();
                    bitmap = BitmapFactory.decodeStream(stream);
                } catch (IOException e1) {
                    e1.printStackTrace();
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
            // Removes a leftover TEMPIMG.jpeg, then saves the bitmap as a PNG with a UUID name in
            // the app file directory, so each upload writes its own file.
            if (bitmap != null) {
                String dir = Tool.getFileDir();
                try {
                    Tool.delFolder(dir + "TEMPIMG.jpeg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tempFile = ImageCropper.saveCroppedImage(bitmap, dir + Tool.getUUID() + ".png");
            }
            // If the PNG could not be written, the UPLOAD_RESULT marker is returned, which
            // handleUploadResult treats as nothing to process.
            if (tempFile == null) {
                return NetConsts.UPLOAD_RESULT;
            }
            // Starting from the marker means an IOException during the upload also ends in the
            // early return in handleUploadResult.
            String result = NetConsts.UPLOAD_RESULT;
            Map<String, String> upLoadParams = new HashMap<String, String>();
            Map<String, File> upLoadFileParams = new HashMap<String, File>();
            // The file is sent under the form field "photo", and no text parameters are added.
            upLoadFileParams.put("photo", tempFile);
            try {
                String url = "http://api.teamapp.example/v1/res/photo";
                result = HttpUploader.uploadFiles(upLoadParams, upLoadFileParams, url, ".png");
            } catch (IOException e) {

            }
            return result;

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return uploadImage((HashMap<String, Object>[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleUploadResult((String) result);
        }

        /**
         * The marker result only hides the progress indicator. Otherwise the JSON reply is read:
         * logoUrl is taken even when the result is not "1", but the bitmap is shown and the outer
         * photoId is set only when "result" equals "1". A reply without "result" throws inside the
         * try, so nothing after it is set.
         */
        protected void handleUploadResult(String result) {
            dismissProgressDialog();
            if (NetConsts.UPLOAD_RESULT.equals(result)) {
                return;
            }
            try {
                JSONObject jsonObect = new JSONObject(result);
                String code = jsonObect.getString("result");
                logoUrl = jsonObect.optString("main_url");
                String photoId = jsonObect.optString("photo_id");
                if ("1".equals(code)) {
                    logoView.setImageBitmap(logoBitmap);
                    // The qualified name is needed because the local photoId declared above hides
                    // the field.
                    CreateTeamActivity.this.photoId = photoId;
                }
            } catch (JSONException e) {
            }
            // The temporary PNG is removed once a reply has been handled.
            if (tempFile != null && tempFile.exists()) {
                tempFile.delete();
            }
        }

        private User user = new User();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycling frees the bitmap's pixel memory; the isRecycled check keeps this from running
        // twice on the same bitmap.
        if (logoBitmap != null && !logoBitmap.isRecycled()) {
            logoBitmap.recycle();
        }
    }

}
