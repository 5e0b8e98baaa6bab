/*
 * Form screen that creates a new teacher-student group or chamber group, or edits an existing one
 * (group_type 2 switches the labels to chamber wording). onCreate reads the extras to decide edit
 * mode and prefill, then requests the union list; its reply arrives in parseResponse and fills
 * unions for the category picker. Choosing a logo starts PickHeadPhotoActivity, whose cropped file
 * comes back in onActivityResult and is uploaded by UploadPhotoTask, which stores the returned
 * photoId and headPhotoUrl in the activity. The "done" button validates the fields, including that
 * photoId is set, and calls the create or edit API, whose reply parseResponse handles by function
 * id.
 */
package com.ixsatra.sports.activity.hutong;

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
import com.ixsatra.sports.activity.BaseActivity;
import com.ixsatra.sports.activity.PickHeadPhotoActivity;
import com.ixsatra.sports.api.ApiClient;
import com.ixsatra.sports.app.AppManager;
import com.ixsatra.sports.bean.TeamInfo;
import com.ixsatra.sports.bean.Union;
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

/**
 *创建师生通和商会
 */
public class CreateTeachTeamActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Request code used when starting the photo picker; onActivityResult only handles results that
     * carry this same code.
     */
    public static final int PHOTO_CROP_DATA = 3;
    private String teamId = "";
    private String name = "";
    private String introduction = "";
    private String teamLeader = "";
    private String phoneNum = "";
    private Drawable wrongDrawable;
    private Drawable okDrawable;
    private RadioGroup openGroup;
    private TextView rightTitle;
    private EditText nameEditText;
    private EditText teamLeaderEditText;
    private EditText introductionEditText;
    private RadioButton openRadio;
    private RadioButton notOpenRadio;
    private RemoteImageView imageView;
    private ImageView backButton;
    private TextView centerTitle;
    /**
     * Empty until a logo is uploaded, or prefilled when editing a group that already has one;
     * submission is refused while it is still "".
     */
    private String photoId = "";
    private TextView contactEditText;

    /**
     * Written by the open/not-open radio listener: 0 when rb_not_open is checked, 1 otherwise.
     */
    private int openState = 0;
    private int teamType = 0;
    private TextView chooseCategory;
    private String headPhotoUrl;
    private List<Union> unions;
    private RadioGroup rangeGroup;
    /**
     * Written by the range radio listener: 1 when rb_vip_open is checked, 0 otherwise.
     */
    private int range = 0;
    private RadioButton rb_all_open;
    private RadioButton rb_vip_open;

    private int unionId = 0;
    /**
     * Defaults to 1; 2 swaps titles and labels to chamber wording and is also passed when loading
     * and parsing the union list.
     */
    private int grouptype = 1;
    private TeamInfo teach;
    /**
     * Index into SharedDataStore when the group being edited came from there; -1 otherwise.
     */
    private int position = -1;
    private boolean isEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_teach_team_layout);
        /* 如果是编辑，则传过来组的信息，直接填充到编辑页面去*/
        Intent intent = getIntent();
        if(intent !=null){
            Bundle data = intent.getExtras();
            if(data !=null ){
                // A "position" extra takes precedence over a serialized "team" extra; either one
                // switches the screen to edit mode. When extras exist, getInt returns 0 for a
                // missing group_type, replacing the default of 1.
                if(data.containsKey("position")){
                    position = data.getInt("position");
                    teach = (TeamInfo) SharedDataStore.getInstance().getItem(position);
                    isEdit = true;
                }else if(data.containsKey("team")){
                    teach = (TeamInfo) data.getSerializable("team");
                    isEdit = true;
                }
                grouptype = data.getInt("group_type");
                unionId = data.getInt("team_type");
            }
        }
        // The form is built only after the extras are read, because the title and the prefilled
        // values depend on isEdit and teach.
        initComponent();
        // The union list arrives asynchronously in parseResponse (function 113); until then the
        // category picker ignores taps.
        ApiClient.getGolfUnionList(this, grouptype);
    }

    @SuppressWarnings("deprecation")
    private void initComponent()
    {
        rightTitle = (TextView) findViewById(R.id.btn_action);
        rightTitle.setText("完成");
        rightTitle.setVisibility(View.VISIBLE);
        rightTitle.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        centerTitle = (TextView) findViewById(R.id.tv_title);
        if(isEdit){
            centerTitle.setText("编辑师生通");
            if(grouptype == 2){
                centerTitle.setText("编辑商会");
            }

        }else{
            centerTitle.setText("创建师生通");
            if(grouptype == 2){
                centerTitle.setText("创建商会");
            }
        }
        wrongDrawable = getResources().getDrawable(R.drawable.icon_wrong);
        // setCompoundDrawables draws a drawable using its own bounds, so they are fixed here at 30
        // by 30 pixels for the name field's valid and invalid markers.
        wrongDrawable.setBounds(0, 0,
                30, 30);// 设置边界
        okDrawable = getResources().getDrawable(R.drawable.icon_ok);
        okDrawable.setBounds(0, 0,
                30, 30);// 设置边界
        imageView = (RemoteImageView) findViewById(R.id.iv_logo);
        imageView.setOnClickListener(this);
        nameEditText = (EditText) findViewById(R.id.et_name);
        contactEditText = (EditText) findViewById(R.id.et_contact);
        introductionEditText = (EditText) findViewById(R.id.et_introduction);
        teamLeaderEditText = (EditText) findViewById(R.id.et_team_leader);
        openGroup = (RadioGroup) findViewById(R.id.authority_group);
        openRadio = (RadioButton) findViewById(R.id.rb_open);
        notOpenRadio = (RadioButton) findViewById(R.id.rb_not_open);
        openGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1)
            {
                // Any checked id other than rb_not_open, including -1 when the group is cleared,
                // counts as open.
                int id = arg1;
                switch (id)
                {
                    case R.id.rb_not_open:
                        openState = 0;
                        break;
                    default:
                        openState = 1;
                        break;
                }
            }

        });

        chooseCategory = (TextView) findViewById(R.id.et_category);
        chooseCategory.setOnClickListener(this);

        rangeGroup = (RadioGroup) findViewById(R.id.range_group);
        rangeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1)
            {
                int id = arg1;
                switch (id)
                {
                    case R.id.rb_vip_open:
                        range = 1;
                        break;
                    default:
                        range = 0;
                        break;
                }
            }

        });

        rb_all_open = (RadioButton) findViewById(R.id.rb_all_open);
        rb_vip_open = (RadioButton) findViewById(R.id.rb_vip_open);

        /* 点击图片，可切换头像*/
        findViewById(R.id.rl_logo).setOnClickListener(this);
        /* 给各控件填充值 */
        if(teach !=null ){
            nameEditText.setText(teach.name);
            name = teach.name;
            introductionEditText.setText(teach.des);
            introduction = teach.des;
            if(!StringUtils.isEmpty(teach.logoUrl)){
                imageView.setImageUrl(teach.logoUrl);
                // The stored photo id is reused only when the group already has a logo URL;
                // otherwise photoId stays "" and the user must upload a new logo before saving.
                photoId = String.valueOf(teach.photoId);
                headPhotoUrl = teach.logoUrl;
            }

            // The radio listeners are already registered, so setChecked fires them and they store
            // the same 0 or 1 value that was just copied from teach.
            openState = teach.isOpen;
            if(openState == 0){
                notOpenRadio.setChecked(true);
            }else{
                openRadio.setChecked(true);
            }
            // The category text is reset to the generic prompt rather than the saved name;
            // teamType is copied only when a category name exists.
            if(teach.categoryName != null){
                chooseCategory.setText("选择联盟");
                teamType = teach.teamType;
            }
            range = teach.range;
            if(range == 0){
                rb_all_open.setChecked(true);
            }else{
                rb_vip_open.setChecked(true);
            }
        }

        /*  名字正确性提示*/
        nameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View arg0, boolean arg1)
            {
                // The name is read again on every focus change, but the marker is shown only when
                // focus leaves: the invalid icon when the trimmed text is empty, the valid icon
                // otherwise.
                name = nameEditText.getText().toString().trim();
                if (!arg1)
                {
                    if (name == null || "".equals(name))
                    {
                        nameEditText.setCompoundDrawables(null, null,
                                wrongDrawable, null);
                    } else
                    {
                        nameEditText.setCompoundDrawables(null, null,
                                okDrawable, null);
                    }
                }
            }
        });

        if(grouptype == 2){
            TextView tv_logo = (TextView) findViewById(R.id.tv_logo);
            tv_logo.setText("商会LOGO");
            TextView tv_name = (TextView) findViewById(R.id.tv_name);
            tv_name.setText("商会名称");
            TextView tv_intro = (TextView) findViewById(R.id.tv_introduction);
            tv_intro.setText("商会简介");
        }
    }


    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.btn_back:
                AppManager.getInstance().finishActivity(this);
                break;

            case R.id.btn_action:
                // All fields are read fresh on submit. The checks run in order (logo, name,
                // introduction, network) and the first one that fails shows its dialog and stops.
                name = nameEditText.getText().toString().trim();
                teamLeader = teamLeaderEditText.getText().toString().trim();
                phoneNum = contactEditText.getText().toString().trim();
                introduction = introductionEditText.getText().toString().trim();
                if ("".equals(photoId))
                {
                    alertDialog("请选择一个logo！");
                } else if ("".equals(name))
                {
                    alertDialog("请输入名字！");
                } else if ("".equals(introduction))
                {
                    alertDialog("请输入简介！");
                }
                else if (!this.checkInternet())
                {
                    alertDialog("网络未连接！");
                    return;
                }else{
                    hideSoftkeboard();
                    if(isEdit){

                        // Editing sends the existing group's groupId together with the same values
                        // that creation sends; the reply is handled as function 172 in
                        // parseResponse.
                        ApiClient.editGolfGroup(this, teach.groupId , name, introduction, photoId, openState, teamType, range, unionId,6);
                    }else{
                        ApiClient.createGolfGroup(this, name, introduction,

                                photoId, openState, teamType, range, unionId,6);
                    }
                }

                break;

            // Tapping the logo image falls through to the row's case, so both open the same
            // camera/album chooser.
            case R.id.iv_logo:

            case R.id.rl_logo:
                hideSoftkeboard();
                new AlertDialog.Builder(this).setTitle("请选择").setIcon(
                        android.R.drawable.ic_dialog_info)
                        .setItems(new String[]
                                        {"相机", "相册"},
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog,
                                                        int which)
                                    {
                                        // The first item ("camera") passes 2 to pickHeadPhoto and
                                        // the second ("album") passes 1.
                                        if (which == 0)
                                        {
                                            pickHeadPhoto(2);
                                        }
                                        if (which == 1)
                                            pickHeadPhoto(1);
                                        dismissAlertDialog();

                                    }
                                }).setNegativeButton("取消", null).show();
                break;
            case R.id.et_category:
                // The tap does nothing until function 113 has filled unions with at least one
                // entry.
                if(unions == null || unions.isEmpty()){
                    return;
                }
                showCategoryDialog();
                break;
            default:
                break;
        }
    }

    /* 显示联盟选项*/
    private void showCategoryDialog(){
        // The names array is built in the same order as unions, so the index of the tapped item
        // selects the matching Union.
        String[] unionItems = new String[unions.size()];
        for(int i = 0 ; i< unions.size(); i++){
            unionItems[i] = unions.get(i).unionName;
        }
        // Item 0 is shown as pre-selected, but unionId and the label change only after the user
        // actually taps an item.
        new AlertDialog.Builder(this).setTitle("请选择").setIcon(
                android.R.drawable.ic_dialog_info).setSingleChoiceItems(unionItems, 0, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                chooseCategory.setText(unions.get(which).unionName);
                unionId = unions.get(which).id;
            }
        }).setNegativeButton("取消", null).show();
    }


    /**
     * Asks the picker to crop the image; the cropped result returns to onActivityResult under
     * PHOTO_CROP_DATA.
     */
    public void pickHeadPhoto(int pickApp)
    {
        Intent intent = new Intent(CreateTeachTeamActivity.this,
                PickHeadPhotoActivity.class);
        intent.putExtra("pick_app", pickApp);
        intent.putExtra("is_crop", true);
        startActivityForResult(intent, PHOTO_CROP_DATA);
    }

    /**
     * Kept after the upload so it can be shown once the server accepts the photo, and recycled in
     * onDestroy.
     */
    private Bitmap headPhotoBitmap;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == RESULT_OK)
        {
            if (requestCode == PHOTO_CROP_DATA)
            {
                // The picker returns the path of the cropped file in the "data" extra. The file is
                // loaded and then deleted at once, and an upload starts only if a bitmap could be
                // decoded.
                String filename = "";
                if (data != null)
                    filename = data.getStringExtra("data");
                headPhotoBitmap = BitmapUtility.LoadBitmapFromFile(filename);
                BitmapUtility.DeleteFile(filename);
                if (headPhotoBitmap != null)
                {
                    new UploadPhotoTask(headPhotoBitmap)
                            .execute(new HashMap[0]);
                }
            }
        }
    }

    /**
     * Uploads one bitmap in the background: onPreExecute shows the loading indicator and
     * onPostExecute hands the response to handleUploadResult, both on the UI thread.
     */
    private final class UploadPhotoTask extends
            AsyncTask<HashMap<String, Object>, Integer, String>
    {
        private Bitmap mBitmap = null;
        private String urlString = "";
        private File f = null;
        private User user = new User();

        @Override
        protected String doInBackground(HashMap<String, Object>... arg0)
        {
            return uploadPhoto(arg0);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            showNetLoading();
        }

        @Override
        protected void onPostExecute(String result)
        {
            handleUploadResult(result);
        }

        public UploadPhotoTask(Bitmap bp)
        {
            mBitmap = bp;
        }

        /**
         * 上传选中的图片
         */

        protected String uploadPhoto(HashMap<String, Object>... params)
        {
            InputStream is = null;
            // A bitmap is downloaded from urlString only when none was passed in and the URL is
            // longer than 10 characters; read errors are printed and leave mBitmap null.
            if (mBitmap == null && urlString != null && urlString.length() > 10)
            {
                try
                {
                    URL myFileUrl = new URL(urlString);
                    is = myFileUrl.openStream();
                    mBitmap = BitmapFactory.decodeStream(is);
                } catch (IOException e)
                {
                    e.printStackTrace();
                } finally
                {
                    if (is != null)
                        try
                        {
                            is.close();
                        } catch (IOException e)
                        {
                        }
                }
            }

            if (mBitmap != null)
            {
                String tempPath = Tool.getFileDir();
                try
                {
                    Tool.delFolder(tempPath + "TEMPIMG.jpeg");
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

                // Each upload is written to a file named with a new UUID, so successive uploads do
                // not overwrite one another's temporary file.
                f = ImageCropper.saveBitmap(mBitmap, tempPath + Tool.getUUID() + ".png");
            }
            // NetConsts.UPLOAD_RESULT acts as the failure marker: it is returned when the file
            // could not be saved or the HTTP upload threw, and handleUploadResult ignores that
            // value.
            if (f == null)
                return NetConsts.UPLOAD_RESULT;
            Map<String, String> textParams = new HashMap<String, String>();
            Map<String, File> fileparams = new HashMap<String, File>();
            // The image goes in the multipart field "photo" with no extra text parameters.
            fileparams.put("photo", f);
            String resultString = NetConsts.UPLOAD_RESULT;
            try
            {
                String url = "http://api.example/v1/res/photo";
                resultString = HttpUploader.upload(textParams, fileparams, url, ".png");

            } catch (IOException e)
            {
            }
            return resultString;
        }

        protected void handleUploadResult(String result)
        {
            dismissProgressDialog();
            if (!NetConsts.UPLOAD_RESULT.equals(result))
            {
                JSONObject data;
                try
                {
                    data = new JSONObject(result);
                    // A missing "result" key throws JSONException, which is swallowed, leaving
                    // photoId and the preview unchanged. headPhotoUrl is taken from main_url
                    // before the check, whereas the preview and photoId change only when result is
                    // "1".
                    String res = data.getString("result");
                    headPhotoUrl = data.optString("main_url");
                    String photoId = data.optString("photo_id");
                    if ("1".equals(res))
                    {
                        imageView.setImageBitmap(headPhotoBitmap);
                        CreateTeachTeamActivity.this.photoId = photoId;
                    }
                } catch (JSONException e)
                {
                }
                // The temporary PNG is removed only after a non-failure response has been
                // processed.
                if (f != null && f.exists()) f.delete();
            }
        }
    }


    @Override
    public void parseResponse(ApiResponse request) {
        int fun_id = request.getFunctionId();
        switch (fun_id) {
            case 101: //创建
                Toast.makeText(this,"创建成功！",Toast.LENGTH_SHORT).show();
                // Sets the refresh flag so a screen that checks RefreshState can reload its group
                // list after the new group is added.
                RefreshState.setNeedRefresh(true);
                AppManager.getInstance().finishActivity(this);
                break;
            case 113: //获取联盟
                JSONObject data = request.getData();
                if(data !=null){
                    // The unions array is parsed using grouptype, which selects the entries the
                    // category dialog will offer.
                    unions = Union.praseList(data.optJSONArray("unions"), grouptype);
                }
                break;
            case 172:
                Toast.makeText(this, "编辑成功！", Toast.LENGTH_SHORT).show();
                // The edited name, introduction and logo URL are written back into teach so the
                // object the caller passed in reflects the saved values.
                teach.des = introduction;
                teach.name =name;
                teach.logoUrl = headPhotoUrl;
                AppManager.getInstance().finishActivity(this);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isRecycled check keeps recycle from running on a bitmap that was already recycled.
        if (headPhotoBitmap != null && !headPhotoBitmap.isRecycled())
        {
            headPhotoBitmap.recycle();
        }
    }
}
