/*
 * Lets the signed-in user change their avatar and open the nickname editor, and refreshes the
 * shown name and picture from UserSession on every resume. A tap on the avatar row opens a
 * two-choice dialog. The gallery path returns under request 1111 and the camera path under 1112,
 * and both feed cropPhoto. The crop result, under 1113, is downsampled, displayed and uploaded.
 * The upload's first URL is then saved through UserApi.updateUser and written back into
 * UserSession. The launch and result halves of this flow share state only through the static URI
 * and path fields, which are set before each external activity is started.
 */
package com.landevik.video.ui.my;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.landevik.video.network.ApiClient;
import com.landevik.video.network.response.GenericResponse;
import com.landevik.video.network.s3.BitmapUploader;
import com.landevik.video.network.user.UserApi;
import com.landevik.video.network.user.UserBean;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.ui.BaseMeFragment;
import com.landevik.video.ui.dialog.BindViewHolder;
import com.landevik.video.ui.dialog.BindingDialog;
import com.landevik.video.ui.guide.MEContainerCharmingActivity;
import com.landevik.video.utils.ImageLoader;
import com.landevik.video.utils.ScreenUtil;
import com.landevik.video.utils.webcontext.ThreadUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.video.charming.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MeEditFragment extends BaseMeFragment
    implements View.OnClickListener {
    private View rootView;
    private ImageView backIcon;
    private SimpleDraweeView userIcon;
    private TextView userNameView;
    private View avatarView;
    private View nicknameView;
    private UserBean userInfo;
    private ImageLoader imageLoader;

    private String mmsDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "mms";
    /**
     * Static, like the paths below, so a screen recreated while the camera or crop app is open
     * still reads it in onActivityResult.
     */
    private static Uri cameraImageUri;//相机拍照uri
    private static String originalImagePath;//原相机拍照存储的路径
    private static Uri cropImageUri;//裁剪图片的uri
    private static String cropImagePath;//裁剪图片的路径

    /**
     * The image loader's target size is a 40dp square, converted to pixels once at construction.
     */
    public MeEditFragment() {
        File mmsDirFile = new File(mmsDir);
        imageLoader = new ImageLoader(ScreenUtil.dpToPxInt(40), ScreenUtil.dpToPxInt(40));
    }

    /**
     * Shows the loading indicator and leaves it open on success; it is closed by saveAvatarUrl's
     * callbacks, or here on failure. Of the two strings the uploader reports, only the first is
     * saved and the second is not used.
     */
    private void uploadAvatar(Bitmap icon){
        showLoading();
        BitmapUploader uploader = new BitmapUploader(icon, "/avatar/");
        uploader.setListener(new BitmapUploader.UploadListener() {
            @Override
            public void onSuccess(String originSize, String compress) {
                saveAvatarUrl(originSize);
            }

            @Override
            public void onFailure() {
                dismissLoading();
                showToastRes(R.string.meet_upload_header_image_error);
            }
        });
        uploader.start();
    }
    /**
     * 展示缩放的图片
     */
    private void showSampledImage(SimpleDraweeView imageView, String path) {
        int width = imageView.getWidth();
        int height = imageView.getHeight();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight without
        // building a bitmap, so the size is known before any pixel memory is spent.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        // This is the integer ratio of image size to view size, and the smaller side wins: a
        // 600x400 file in a 100x100 view gives min(6, 4) = 4. A value below 1, or a view not yet
        // laid out, decodes at full size.
        int scale = width > 0 && height > 0 ? Math.min(outWidth / width, outHeight / height) : 1;
        options.inJustDecodeBounds = false;
        // The decoder rounds a sample size down to a power of two, so a ratio of 3 decodes at half
        // width and half height.
        options.inSampleSize = scale;
        options.inPurgeable = true;
        Bitmap bmp = BitmapFactory.decodeFile(path, options);

        // The view shows the cropped file itself through the loader. The downsampled bitmap is
        // used only for the upload.
        imageLoader.display(imageView, "file://"+path);
        uploadAvatar(bmp);
    }

    /**
     * 保存个人头像链接
     */
    private void saveAvatarUrl(String avatarUrl) {
        // Only the avatar is sent; the nickname argument is an empty string.
        // NicknameEditFragment's call is the reverse.
        ApiClient.createService(UserApi.class).updateUser(avatarUrl, "").enqueue(new retrofit2.Callback<GenericResponse<UserBean>>() {
            @Override
            public void onFailure(retrofit2.Call<GenericResponse<UserBean>> call, Throwable t) {
                if (isUnavailable()) {
                    return;
                }
                // The error UI is posted through ThreadUtils.postMain. This callback is also the
                // fallback that onResponse's else branch calls.
                ThreadUtils.postMain(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        showToastRes(R.string.meet_upload_header_image_error);
                    }
                });
            }

            @Override
            public void onResponse(retrofit2.Call<GenericResponse<UserBean>> call,
                                   retrofit2.Response<GenericResponse<UserBean>> response) {
                if (isUnavailable()) {
                    return;
                }
                dismissLoading();
                GenericResponse<UserBean> body = response.body();
                // Success needs a body, an isSuccess() flag and a returned user. Anything else,
                // such as a null body from an error status, goes to onFailure, so the user sees
                // the upload-error toast.
                if (body != null && body.isSuccess() && body.result != null) {
                    // Storing the returned user in UserSession is what lets refreshUserInfo show
                    // the new avatar on the next resume.
                    UserSession.updateUser(body.result, false);
                    ThreadUtils.postMain(new Runnable() {
                        @Override
                        public void run() {
                            showToastRes(R.string.meet_upload_header_image_success);
                            playDefaultAnim();
                        }
                    });
                } else {
                    onFailure(call, new Throwable());
                }
            }
        });
    }

    /**
     * 通知系统相册刷新
     */
    private void notifyMediaScanner(String imagePath) {
        // No scan is requested when the path was never set, for example when no capture or crop
        // file has been created since the process started.
        if (imagePath == null)
            return;
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(imagePath);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        containerActivity.sendBroadcast(intent);
    }

    /**
     * When the permission is missing, the request uses code 18. onRequestPermissionsResult answers
     * that code by calling openCamera on a grant, so the camera opens either way once it is
     * allowed.
     */
    private void openCameraWithPermission() {
        int cameraPermission = androidx.core.content.ContextCompat.checkSelfPermission(getActivity().getApplication(),
                Manifest.permission.CAMERA);
        if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 18);
        }
    }

    private void openGallery() {
        Intent intent = new Intent();
        String action;
        // KitKat and later use the document picker, and older versions use GET_CONTENT. Either one
        // returns the chosen image's URI to onActivityResult under code 1111.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            action = Intent.ACTION_OPEN_DOCUMENT;
        } else {
            action = Intent.ACTION_GET_CONTENT;
        }
        intent.setAction(action);
        intent.setType("image/*");
        // 打开图库选择
        startActivityForResult(intent, 1111);
    }

    /**
     * 判断是否有能处理拍照的APP
     *
     * @return true, 如果有能处理
     */
    private boolean hasCameraApp() {
        // True when at least one activity resolves the capture intent. openCamera returns with a
        // toast when this is false, before any file is created.
        PackageManager packageManager = containerActivity.getPackageManager();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        boolean hasCameraApp =
                (packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                        .size() > 0);
        return hasCameraApp;
    }

    private void refreshUserInfo() {
        userInfo = UserSession.getUser();
        if (userInfo != null) {
            userNameView.setText(userInfo.getNickName());
            // Only sex 1 picks the female placeholder; every other value, 0 included, gets the
            // male one.
            int resid = userInfo.sex == 1 ? R.drawable.meet_default_header_icon_female
                    : R.drawable.meet_default_header_icon_male;
            userIcon.getHierarchy().setPlaceholderImage(resid);
            String headerUrl = userInfo.getAvatar();
            // A null avatar, or one ending in the default tou.png path, is not loaded, which
            // leaves the placeholder set just above.
            if (headerUrl != null && !headerUrl.endsWith("meet/avatar/tou.png")) {
                imageLoader.display(userIcon, headerUrl);
            }
        }
    }


    /**
     * 打开照相机拍照
     */
    private void openCamera() {
        if (!hasCameraApp()) {
            showToastRes(R.string.meet_no_useable_camera);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File imageFile = null;
        try {
            // createOriginalImageFile also stores the file's path in originalImagePath, which the
            // 1112 result later hands to the media scanner. On an IOException the file stays null
            // and the camera is not started, with no message to the user.
            imageFile = createOriginalImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (imageFile != null) {
            // Before Android 7.0 a plain file URI is passed to the camera. From 7.0 on, a file URI
            // exposed to another app throws FileUriExposedException, so a FileProvider content URI
            // is built instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                cameraImageUri = Uri.fromFile(imageFile);
            } else {
                // 创建一个content类型的Uri
                String authority = getActivity().getPackageName() + ".provider";
                cameraImageUri = androidx.core.content.FileProvider.getUriForFile(containerActivity, authority, imageFile);
            }
            // Both grant flags let the camera app write the photo to the URI given as
            // EXTRA_OUTPUT.
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            startActivityForResult(intent, 1112);
            Log.i(TAG, "openCamera_imgPathOri:" + originalImagePath);
            Log.i(TAG, "openCamera_imgUriOri:" + cameraImageUri.toString());
        }
    }

    private File createCropFile() throws IOException {
        // The timestamp forms the name prefix and createTempFile adds a unique suffix, so two
        // crops in the same second still get separate files. The path is kept in cropImagePath for
        // the 1113 result.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "HomePic_" + timeStamp;
        File folder = new File(containerActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                .getAbsolutePath() + "/CropPicture");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File imageFile = File.createTempFile(imageFileName, ".jpg", folder);
        cropImagePath = imageFile.getAbsolutePath();
        return imageFile;
    }

    /**
     * Same naming as createCropFile, but the folder is OriPicture and the path is kept in
     * originalImagePath for the 1112 result.
     */
    private File createOriginalImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "HomePic_" + timeStamp;
        File folder = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                .getAbsolutePath()+ "/OriPicture");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File imageFile = File.createTempFile(imageFileName, ".jpg", folder);

        originalImagePath = imageFile.getAbsolutePath();
        return imageFile;
    }

    /**检查相机相册权限*/
    private void checkCameraPermission(){
        // Only CAMERA is checked, but a request asks for all three permissions under code 68. When
        // the system reports that a rationale should be shown, a toast is shown instead of asking
        // again.
        String[] perms = new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        int hasCameraPermission = androidx.core.content.ContextCompat.checkSelfPermission(containerActivity,
                Manifest.permission.CAMERA);
        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(containerActivity,
                    Manifest.permission.CAMERA)) {
                showToastRes(R.string.meet_camera_permission_refuse);
            } else {
                ActivityCompat.requestPermissions(containerActivity, perms, 68);
            }
        }
    }

    /**
     * 裁切照片
     */
    public void cropPhoto(Uri uri) {
        // The result returns under code 1113. Because return-data is false, the crop app writes
        // its output to cropImageUri instead of sending the image back in the result intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        File imageFile = null;
        try {
            imageFile = createCropFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If createCropFile failed, nothing is launched and the flow ends with no message.
        if (imageFile != null) {
            cropImageUri = Uri.fromFile(imageFile);
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", true);
            if (Build.MANUFACTURER.equals("HUAWEI")) {
                intent.putExtra("aspectX", 9998);
                intent.putExtra("aspectY", 9999);
            } else {
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
            }
            // outputX,outputY 裁切压缩后的图片大小
            intent.putExtra("outputX", 150);
            intent.putExtra("outputY", 150);
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivityForResult(intent, 1113);
            Log.i(TAG, "cropPhoto_imgPathCrop:" + cropImagePath.toString());
            Log.i(TAG, "cropPhoto_imgUriCrop:" + cropImageUri.toString());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageIntent) {
        super.onActivityResult(requestCode, resultCode, imageIntent);
        // A non-OK result ends the flow at whichever step it reached, so no crop or upload
        // follows.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case 1111://打开相册选择照片返回的处理
                // The gallery reply carries the chosen URI as its data; a null intent skips
                // cropping.
                if (imageIntent != null) {
                    Uri imageSelUri = imageIntent.getData();
                    cropPhoto(imageSelUri);
                    Log.i(TAG, "openGalleryResult_imgUriSel:" + imageSelUri);
                }
                break;
            case 1112://打开相机拍照返回的处理
                // The camera reply carries no image of its own; the photo sits at the static
                // cameraImageUri set before launch.
                notifyMediaScanner(originalImagePath);
                cropPhoto(cameraImageUri);
                break;
            case 1113://裁剪图片完成，返回的处理
                notifyMediaScanner(cropImagePath);
                // showSampledImage also starts the upload, so each finished crop sends one avatar.
                showSampledImage(userIcon, cropImagePath);
                containerActivity.revokeUriPermission(cropImageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        if (v == backIcon) {
            playDefaultAnim();
        } else if (v == avatarView) {
            // The dialog closes after a click on either listed view. The gallery path opens with
            // no runtime permission check, while the camera path goes through
            // openCameraWithPermission first.
            BindingDialog.Builder builder = new BindingDialog.Builder(getActivity());
            builder.setLayoutRes(R.layout.meet_dialog_select_change_photo_type);
            builder.setWidthRatio(0.8f);
            builder.setGravity(Gravity.CENTER);
            builder.setDimAmount(0.6f);
            builder.setCancelOnTouchOutside(true);
            builder.setIds(R.id.take_photo, R.id.choose_album);
            builder.setOnViewClickListener(new BindingDialog.OnViewClickListener() {
                @Override
                public void onViewClick(BindViewHolder holder, View view,
                                   BindingDialog dialog) {
                    int vid = view.getId();
                    if (vid == R.id.choose_album) {
                        openGallery();
                    } else if (vid == R.id.take_photo) {
                        openCameraWithPermission();
                    }
                    dialog.dismiss();
                }
            });
            builder.build().show();
        } else if (v == nicknameView) {
            // The nickname is saved on the next screen. onResume's refresh shows the new value
            // when the user returns here.
            MEContainerCharmingActivity.launch(getActivity(), NicknameEditFragment.class, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.meet_my_edit_fragment, container,
                false);
        backIcon = rootView.findViewById(R.id.back_icon);
        avatarView = rootView.findViewById(R.id.avatar);
        nicknameView = rootView.findViewById(R.id.nickname);
        userIcon = rootView.findViewById(R.id.user_icon);
        userNameView = rootView.findViewById(R.id.user_name);

        backIcon.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        nicknameView.setOnClickListener(this);

        // Runs each time the view is created; the reply returns under code 68.
        checkCameraPermission();
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 18) {
            // An empty grant array, as when the request is interrupted, counts as a refusal.
            boolean permitted = (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED);
            if (permitted) {
                openCamera();
            } else {
                showToastRes(R.string.meet_refuse_camera_permission);
            }
        } else if (requestCode == 68 && grantResults.length > 0) {
            int cameraResult = grantResults[0];
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume picks up changes saved on the nickname screen or by an avatar
        // upload.
        refreshUserInfo();
    }
}
