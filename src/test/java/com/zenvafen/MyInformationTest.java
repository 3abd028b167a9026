/*
 * Robolectric tests of MyInformationActivity, which a logged-in user reaches from MainActivity's
 * "my" tab after their profile has been saved on the local server. One test follows a head-image
 * change: the Media provider resolves the pick's answer to a file path, a crop is requested on
 * that file, and the cropped bitmap appears only after the upload is confirmed; a fresh screen
 * then gets it back from the server. The other test edits name, nickname and email through
 * UpdateUserInfoActivity, checks each value on screen and on the server, and shows that a
 * malformed email is refused before anything is sent.
 */
package com.zenvafen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.zenvafen.activity.*;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MyInformationTest extends AppTestBase {
    private static final String PHONE = "13800000020";

    /** The phone's media store: picture content://media/.../N is the file DCIM-N.jpg in the temporary folder. */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores columns, selection and order and returns one row whose DATA column is the file
         * path for the URI's last segment: .../media/7 gives DCIM-7.jpg in java.io.tmpdir.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
            cursor.addRow(new Object[] { picture(uri.getLastPathSegment()).getPath() });
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Writes change nothing and report null or zero.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /**
     * Builds the path only. No file is created, and the test compares just the URI made from it.
     */
    static java.io.File picture(String id) {
        return new java.io.File(System.getProperty("java.io.tmpdir"), "DCIM-" + id + ".jpg");
    }

    /** A user with a profile on the server opens my information from the "my" tab. */
    private ActivityController<MyInformationActivity> open() {
        // The profile is saved on the server with an empty headImage.
        loggedIn(PHONE, "secret1");
        post("api/user/saveInfo", "name", "张三", "nickname", "小张", "email", "zs@mail.cn", "headImage", "");
        // Saved as the login screen saves it (the app's start puts it back into UserInfoEntity).
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit().putString("nickname", "小张").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.radiogroup_home_menu)).check(R.id.radio_but_my);
        // Runs the tab switch's pending work, so the my tab's views exist before ll_my_info is
        // clicked.
        idle();
        main.findViewById(R.id.ll_my_info).performClick();
        // The intent that MainActivity started is used to build the screen, as the system would
        // deliver it.
        ActivityController<MyInformationActivity> screen = Robolectric.buildActivity(MyInformationActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // The profile detail arrives from a background request, and the name field filling in
        // marks it as loaded.
        await(() -> "张三".equals(text(screen.get(), R.id.edit_setting_user_name)));
        return screen;
    }

    private static String profile() throws Exception {
        JSONObject detail = new JSONObject(post("api/user/detail"));
        return detail.getString("name") + " " + detail.getString("nickname") + " " + detail.getString("email");
    }

    /**
     * Throws ClassCastException if the image view holds anything other than a BitmapDrawable.
     */
    private static Bitmap icon(Activity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.img_setting_user_icon)).getDrawable()).getBitmap();
    }

    @Test
    public void showsTheProfileAndUploadsAPickedAndCroppedHeadImage() throws Exception {
        MyInformationActivity info = open().get();
        assertEquals(PHONE, text(info, R.id.edit_setting_user_phnoe));
        assertEquals("小张", text(info, R.id.edit_setting_user_nick));
        assertEquals("zs@mail.cn", text(info, R.id.edit_setting_user_email));

        // Registered under the authority media before the pick, so the content URI returned below
        // can be resolved.
        Robolectric.setupContentProvider(Media.class, "media");
        click(info.findViewById(R.id.linear_setting_user_icon));
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // receiveResult delivers the pick to onActivityResult, which then starts a crop on the
        // file URI of DCIM-7.jpg.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(info).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(picture("7")), crop.getData());
        // A 150 by 150 bitmap of one colour, handed back in the data extra as a crop result.
        Bitmap photo = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xffc04020);
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertNotSame(photo, icon(info)); // shown only once the server has it
        // The success toast marks the upload's answer; only then is the photo set on the view.
        awaitToast("保存成功");
        assertSame(photo, icon(info));

        assertEquals("张三 小张 zs@mail.cn", profile()); // sent again with the picture
        // A fresh screen shares no views with the first one, so a 150-pixel-wide icon proves the
        // image came back from the server.
        MyInformationActivity again = Robolectric.buildActivity(MyInformationActivity.class).setup().get();
        await(() -> icon(again).getWidth() == 150); // the head image loads from its URI
    }

    @Test
    public void editsOneFieldAtATime() throws Exception {
        ActivityController<MyInformationActivity> screen = open();
        MyInformationActivity info = screen.get();
        // Each row holds the entry to click, the expected title string, the field on this screen
        // and the new value.
        Object[][] rows = { { R.id.linear_user_name, R.string.update_user_name, R.id.edit_setting_user_name, "李雷" },
                { R.id.linear_nike_name, R.string.update_nikename, R.id.edit_setting_user_nick, "雷雷" },
                { R.id.linear_email, R.string.update_email, R.id.edit_setting_user_email, "ll@mail.cn" } };
        for (Object[] row : rows) {
            click(info.findViewById((Integer) row[0]));
            Intent edit = shadowOf(info).getNextStartedActivity();
            assertEquals(info.getString((Integer) row[1]), edit.getStringExtra("title"));
            UpdateUserInfoActivity update = Robolectric.buildActivity(UpdateUserInfoActivity.class, edit).setup().get();
            type(update, R.id.edit_update, (String) row[3]);
            click(update.findViewById(R.id.save));
            // Saving finishes the edit screen once the server answers.
            await(update::isFinishing);
            screen.pause().resume(); // back on my information
            assertEquals(row[3], text(info, (Integer) row[2]));
        }
        // All three edits reached the server.
        assertEquals("李雷 雷雷 ll@mail.cn", profile());

        // A malformed email (that the server would take) is refused on the spot and sent nowhere.
        click(info.findViewById(R.id.linear_email));
        UpdateUserInfoActivity update = Robolectric.buildActivity(UpdateUserInfoActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        // This fails SystemUtil.wheTherIsEmail, because the two dots leave an empty label.
        type(update, R.id.edit_update, "ll@mail..cn");
        click(update.findViewById(R.id.save));
        // Read at once, because the refusal needs no request.
        assertEquals(info.getString(R.string.email_error), toast());
        // The server's copy is unchanged and the edit screen stays open.
        assertEquals("李雷 雷雷 ll@mail.cn", profile());
        assertFalse(update.isFinishing());

        click(info.findViewById(R.id.but_user_pwd_upd));
        assertEquals(MyUserPwdUpdateActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }
}
