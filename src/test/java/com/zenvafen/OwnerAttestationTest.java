/*
 * Walks an owner's attestation across OwnerAttestationActivity, OwnerSureActivity and
 * SubmitOKActivity, feeding camera, gallery and content-resolver results in through Robolectric
 * shadows. The first screen collects three pictures plus a name and a licence number, and passes
 * the two texts to the second screen as extras. The second screen adds car details and a photo and
 * submits them, after which the stored record is read back through api/user/detail. Reopening the
 * first screen checks that it refills from UserInfoEntity. Further tests cover how userAuth locks
 * the form, how the picture pop-up is dismissed and which input is refused.
 */
package com.zenvafen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zenvafen.activity.*;
import com.zenvafen.entity.UserInfoEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class OwnerAttestationTest extends AppTestBase {
    /**
     * The three picture slots in screen order; each opens the same pop-up and keeps its own chosen
     * picture as its background.
     */
    private static final int[] SLOTS = { R.id.image_id_card_zheng, R.id.image_id_card_fan, R.id.image_driving_license };

    private static Bitmap picture() {
        // The picture is 48 by 32 pixels, so a width of 48 later identifies it wherever it is
        // shown or loaded back.
        Bitmap bitmap = Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff2080c0);
        return bitmap;
    }

    private static Bitmap background(Activity activity, int id) {
        // Assumes the slot's background is a BitmapDrawable; any other background fails the cast.
        return ((BitmapDrawable) activity.findViewById(id).getBackground()).getBitmap();
    }

    private static PopupWindow popUp() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps a picture slot, then a button of the pop-up; returns what that button started. */
    private static Intent choose(Activity screen, int slot, int button) {
        screen.findViewById(slot).performClick();
        // Checks that the pop-up is open before the tap and closed after it, so every button
        // tested through here must also dismiss it.
        assertTrue(popUp().isShowing());
        popUp().getContentView().findViewById(button).performClick();
        assertFalse(popUp().isShowing());
        // Returns null when the button started nothing, as with cancel.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void attestsAnOwner() throws Exception {
        loggedIn("13800000030", "secret1");
        OwnerAttestationActivity first = Robolectric.buildActivity(OwnerAttestationActivity.class).setup().get();
        assertEquals("下一步", text(first, R.id.but_suit));
        assertEquals(View.GONE, first.findViewById(R.id.but_status).getVisibility());
        for (int slot : SLOTS) { // the camera (request 1) answers a bitmap under "data"
            Intent camera = choose(first, slot, R.id.item_popupwindows_camera);
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            Bitmap picture = picture();
            shadowOf(first).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
            // assertSame rather than a size check: the slot must show the very Bitmap returned in
            // the camera result.
            assertSame(picture, background(first, slot));
        }
        type(first, R.id.edit_name, "李四");
        type(first, R.id.edit_driving_license, "110101199001011234");
        click(first.findViewById(R.id.but_suit));
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(OwnerSureActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("李四", next.getStringExtra("name"));
        // Only the two typed texts are asserted as extras; the pictures are not checked on this
        // Intent.
        assertEquals("110101199001011234", next.getStringExtra("drivingLicenseNo"));

        OwnerSureActivity second = Robolectric.buildActivity(OwnerSureActivity.class, next).setup().get();
        // The car model includes an emoji as a surrogate pair; the stored carModel below is
        // expected without it.
        type(second, R.id.edit_car_type, "宝马\uD83D\uDE00X5");
        type(second, R.id.et_frame_number, "LFV1234567");
        type(second, R.id.et_engine_number, "EN4567");
        type(second, R.id.et_car_plate, "京A12345");
        click(second.findViewById(R.id.ll_photo));
        Intent pick = shadowOf(second).getNextStartedActivity();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture().compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The picked URI resolves only because its bytes are registered with the shadow
        // ContentResolver; the JPEG holds the 48-pixel picture.
        shadowOf(second.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(second).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // A width of 48 shows the photo was decoded from the registered stream and put into the
        // ImageView.
        assertEquals(48, ((BitmapDrawable) ((ImageView) second.findViewById(R.id.iv_smart_pohot)).getDrawable()).getBitmap().getWidth());
        click(second.findViewById(R.id.bt_submit));
        assertEquals(SubmitOKActivity.class.getName(), awaitStarted(second).getComponent().getClassName());
        // Submitting sets userAuth to 1 locally, which the reopened screen below shows as its
        // pending status.
        assertEquals(1, UserInfoEntity.getInstance().getUserAuth());
        JSONObject detail = new JSONObject(post("api/user/detail"));
        // Pairs of field name and expected value, read two at a time by the loop below.
        String[] stored = { "userAuth", "1", "authName", "李四", "drivingLicenseNo", "110101199001011234", "carModel", "宝马X5",
                "frameNumber", "LFV1234567", "engineNumber", "EN4567", "licensePlate", "京A12345" };
        for (int i = 0; i < stored.length; i += 2) {
            assertEquals(stored[i + 1], detail.getString(stored[i]));
        }
        // Only the file name of the stored image URI is fixed; its host and path depend on the
        // server.
        assertTrue(detail.getString("carDrivingLicenseImgUri").endsWith("/carDrivingLicenseImg.jpg"));

        // Both exits must finish the screen and start MainActivity.
        for (boolean key : new boolean[] { false, true }) { // the success screen's back button, then the back key
            SubmitOKActivity done = Robolectric.buildActivity(SubmitOKActivity.class).setup().get();
            if (key) {
                done.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                done.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else {
                click(done.findViewById(R.id.but_back));
            }
            assertTrue(done.isFinishing());
            assertEquals(MainActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        }

        // Opened again, the screen fills in from UserInfoEntity; the stored pictures load from their URIs.
        OwnerAttestationActivity again = Robolectric.buildActivity(OwnerAttestationActivity.class).setup().get();
        // The pictures come back asynchronously, so the test waits until all three slots have the
        // 48-pixel width.
        await(() -> background(again, SLOTS[0]).getWidth() == 48 && background(again, SLOTS[1]).getWidth() == 48
                && background(again, SLOTS[2]).getWidth() == 48);
        assertEquals("李四", text(again, R.id.edit_name));
        assertEquals("110101199001011234", text(again, R.id.edit_driving_license));
        assertEquals("待审核", text(again, R.id.but_status));
    }

    @Test
    public void statusFollowsUserAuth() {
        // Indexed by userAuth; entry 0 is never read because the loop starts at 1.
        String[] status = { null, "待审核", "审核通过", "审核失败" };
        for (int auth = 1; auth <= 3; auth++) {
            UserInfoEntity.getInstance().setUserAuth(auth);
            OwnerAttestationActivity screen = Robolectric.buildActivity(OwnerAttestationActivity.class).setup().get();
            assertEquals(View.VISIBLE, screen.findViewById(R.id.but_status).getVisibility());
            assertEquals(status[auth], text(screen, R.id.but_status));
            for (int id : new int[] { R.id.edit_name, R.id.edit_driving_license, SLOTS[0], SLOTS[1], SLOTS[2] }) {
                // The form stays editable only at userAuth 3; at 1 and 2 the name, the licence and
                // all three slots are disabled.
                assertEquals(auth == 3, screen.findViewById(id).isEnabled());
            }
        }
    }

    @Test
    public void popUpClosesOrOpensTheGalleryAndIncompleteFormStops() throws Exception {
        OwnerAttestationActivity first = Robolectric.buildActivity(OwnerAttestationActivity.class).setup().get();
        Intent gallery = choose(first, SLOTS[1], R.id.item_popupwindows_Photo);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
        // The gallery's answer (request 2) is a file on external storage, and none is mounted.
        shadowOf(first).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(gallery.getData()));
        assertEquals("SD卡不可用", toast());
        // Mounting storage, registering the media provider and writing picture 7 as a PNG give the
        // second gallery answer a file it can read.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MyInformationTest.Media.class, "media");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(MyInformationTest.picture("7"))) {
            picture().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Appending /7 to the gallery's content URI points at the file written just above.
        shadowOf(first).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse(gallery.getData() + "/7")));
        assertEquals(48, background(first, SLOTS[1]).getWidth()); // the picked picture, in the slot tapped
        assertNull(choose(first, SLOTS[0], R.id.item_popupwindows_cancel));
        // Tapping the pop-up's parent view dismisses it without starting anything, like cancel.
        assertNull(choose(first, SLOTS[1], R.id.parent));
        first.findViewById(SLOTS[2]).performClick();
        assertTrue(popUp().isShowing());
        // An ACTION_OUTSIDE touch on the pop-up's root view dismisses it as well.
        popUp().getContentView().getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertFalse(popUp().isShowing());

        // An empty name, then a licence number of one space: both count as incomplete, so
        // whitespace alone does not pass.
        for (String[] fields : new String[][] { { "", "110101199001011234" }, { "李四", " " } }) {
            type(first, R.id.edit_name, fields[0]);
            type(first, R.id.edit_driving_license, fields[1]);
            click(first.findViewById(R.id.but_suit));
            assertEquals("请填写完整信息", toast());
            assertNull(shadowOf(first).getNextStartedActivity());
        }
    }

    @Test
    public void unreadablePhotoAndRefusedSubmitShowTheirMessageAndStay() {
        loggedIn("13800000031", "secret1");
        // Logging out right after logging in leaves a session the server rejects.
        post("api/user/logout"); // the session has ended: the server refuses the submit
        OwnerSureActivity second = Robolectric.buildActivity(OwnerSureActivity.class).setup().get();
        click(second.findViewById(R.id.ll_photo));
        Intent pick = shadowOf(second).getNextStartedActivity();
        Uri picked = Uri.parse("content://media/external/images/media/8");
        // Text bytes registered as the picked picture cannot be decoded, which produces the
        // unreadable-image toast.
        shadowOf(second.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("not a picture".getBytes()));
        shadowOf(second).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("无法获取此图片", toast());
        click(second.findViewById(R.id.bt_submit));
        awaitToast("请先登录");
        // A refused submit keeps the screen open and starts nothing.
        assertFalse(second.isFinishing());
        assertNull(shadowOf(second).getNextStartedActivity());
    }
}
