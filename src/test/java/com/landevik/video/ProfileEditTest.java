/*
 * Changes the avatar twice, once with the camera and once from the album. It then checks that a
 * photo taken while the edit screen is recreated still goes on to the crop. outsideApp, set as the
 * AppRun's outside hook, plays the outside apps: it writes a blue JPEG where the app asked for one
 * and returns the result intent. A camera activity is registered with the package manager first,
 * so the capture intent resolves. After each change, the session's avatar must differ from the one
 * before, the server profile must hold it, and its URL must read as an image.
 */
package com.landevik.video;

import static com.landevik.video.SplashFirstRunTest.string;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.landevik.video.network.user.UserSession;
import com.landevik.video.ui.MainCharmingActivity;
import com.landevik.video.ui.guide.MEContainerCharmingActivity;
import com.landevik.video.ui.my.MeEditFragment;
import com.video.charming.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A new avatar from the camera or the album is cropped, uploaded and saved on the profile. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ProfileEditTest {

    /** What the device's camera, crop and album apps hand back: a picture of the given size. */
    private static void writePicture(Uri target, int width, int height) {
        // An ARGB_8888 bitmap filled with blue and compressed to JPEG at quality 90 gives the app
        // a picture of known size that it can decode.
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(target)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Intent outsideApp(Intent request) {
        // For the album, a picture is written to a file in the cache directory and its Uri is
        // returned as data; every other request is treated as the camera or the crop.
        if (Intent.ACTION_OPEN_DOCUMENT.equals(request.getAction())) {
            Uri picked = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg"));
            writePicture(picked, 800, 600);
            return new Intent().setData(picked);
        }
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera and the crop write to the EXTRA_OUTPUT Uri; outputX and outputY set the size,
        // which is 640 by 480 when they are absent.
        writePicture(output, request.getIntExtra("outputX", 640), request.getIntExtra("outputY", 480));
        // The result intent is empty, because the picture is already at the Uri the app asked for.
        return new Intent();
    }

    /** The user's profile as the server holds it. */
    static String serverProfile() throws IOException {
        // Asks as the user, with the session's auth key, and returns the raw reply text.
        return AppRun.asUser(UserSession.getAuthKey(), "user/info", "userId", UserSession.getUserId());
    }

    /** Picks the avatar source in the edit screen's dialog; returns the avatar the server then holds. */
    private static String changeAvatar(AppRun app, Activity edit, int source) throws Exception {
        String before = UserSession.getUser().getAvatar();
        edit.findViewById(R.id.avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
        // The edit screen finishing marks the end of the pick, crop and upload chain.
        assertTrue(app.runUntil(() -> edit.isFinishing()));
        assertEquals(string(R.string.meet_upload_header_image_success), ShadowToast.getTextOfLatestToast());
        String avatar = UserSession.getUser().getAvatar();
        assertNotEquals(before, avatar);
        String info = serverProfile();
        assertTrue(info, info.contains("\"avatar\":\"" + avatar + "\""));
        // ImageIO.read returns null for bytes it cannot decode, so a non-null result shows that an
        // image is stored at the URL.
        assertNotNull("the server holds the uploaded picture", ImageIO.read(new URL(avatar)));
        return avatar;
    }

    @Test
    public void anAvatarFromTheCameraOrTheAlbumIsCroppedUploadedAndSaved() throws Exception {
        AppRun.pointAtServer();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Registers an activity for ACTION_IMAGE_CAPTURE, so the app finds a camera to start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        AppRun app = new AppRun();
        app.outside = ProfileEditTest::outsideApp;
        app.launch();
        MeTabTest.openMeTab(app);

        MEContainerCharmingActivity edit = (MEContainerCharmingActivity) MeTabTest.open(app, R.id.user_name);
        assertTrue(edit.getCurrentFragment() instanceof MeEditFragment);
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Opening the editor asks for the camera and both storage permissions, in this order.
        assertArrayEquals(asked, shadowOf(edit).getLastRequestedPermission().requestedPermissions);
        assertEquals(PackageManager.PERMISSION_GRANTED, edit.checkSelfPermission(Manifest.permission.CAMERA));
        String fromCamera = changeAvatar(app, edit, R.id.take_photo);

        // A fresh edit screen is opened, because the first one has finished.
        String fromAlbum = changeAvatar(app, MeTabTest.open(app, R.id.user_name), R.id.choose_album);
        assertNotEquals(fromCamera, fromAlbum);
        assertTrue(app.top() instanceof MainCharmingActivity);

        // the screen is made again (a rotation) while the camera is open: its photo still goes to the crop
        MeTabTest.open(app, R.id.user_name).findViewById(R.id.avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.take_photo).performClick();
        // The capture intent is taken from the started-activity queue, so its result can be
        // delivered to the recreated screen by hand.
        Intent shot = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // recreate returns the new activity, which receives the camera result after outsideApp has
        // written the picture.
        shadowOf(app.recreate()).receiveResult(shot, Activity.RESULT_OK, outsideApp(shot));
        Intent crop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The crop must read the same Uri the camera wrote to, which means the recreated screen
        // kept it.
        assertEquals(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
    }
}
