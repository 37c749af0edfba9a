/*
 * Robolectric tests of CameraActivity's two ways in. When a pledge statement is stored, the
 * activity starts the image capture at once and shows the returned picture with that statement.
 * When none is stored, it first opens PledgeActivity and starts the capture only after the user
 * comes back. The test delivers the capture and pledge results itself through the shadow activity,
 * so no camera app is involved.
 */
package com.ralmedex.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmedex.R;
import com.ralmedex.ServerTestBase;
import com.ralmedex.app.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CameraActivityTest extends ServerTestBase {

    private static final String STATEMENT = "I will share my ride to work.";

    @Test
    public void cameraIconTakesPictureAndShowsItWithLastStatement() {
        syncThroughSplash();
        SessionManager session = new SessionManager(app);
        session.setIsSecondTime(true);
        // The stored statement is what lets CameraActivity go straight to the capture; the second
        // test shows the route taken without it.
        session.setLastPledgeStatement(STATEMENT);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> main.findViewById(R.id.image_camera) != null);
        main.findViewById(R.id.image_camera).performClick();
        CameraActivity camera = follow(main, CameraActivity.class);

        // The capture is started for a result. The test answers it with a 40 by 30 bitmap in the
        // "data" extra, the form the image capture action uses for its thumbnail result.
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        ImageView image = camera.findViewById(R.id.image_photo);
        // assertSame checks that the very bitmap from the result is displayed.
        assertSame(photo, ((BitmapDrawable) image.getDrawable()).getBitmap());
        assertEquals(STATEMENT, ((TextView) camera.findViewById(R.id.text_pledge_statement)).getText().toString());
    }

    @Test
    public void withoutStatementPledgeScreenOpensFirstThenCamera() {
        // No sync and no stored statement here. The controller is kept so the activity can be
        // stopped while the pledge screen is in front and restarted afterwards, as happens on a
        // device.
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity camera = controller.get();
        ShadowActivity.IntentForResult toPledge = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(PledgeActivity.class.getName(), toPledge.intent.getComponent().getClassName());
        assertTrue(toPledge.intent.getBooleanExtra("IS_FROM_CAMERA", false));
        controller.pause().stop();

        PledgeActivity pledge = Robolectric.buildActivity(PledgeActivity.class, toPledge.intent).setup().get();
        // After email and location are filled in, tapping the pledge icon of row 2 makes the
        // pledge screen finish. The assertion at the end shows that row's statement is STATEMENT.
        RecyclerView list = PledgeActivityTest.collectEmailAndLocation(pledge);
        PledgeActivityTest.row(list, 2).findViewById(R.id.img_pledge_icon).performClick();
        waitUntil(pledge::isFinishing);

        // The result arrives as RESULT_CANCELED, yet the capture still starts on resume.
        // CameraActivity therefore goes by the statement now stored, not by the result code.
        shadowOf(camera).receiveResult(toPledge.intent, Activity.RESULT_CANCELED, null);
        controller.restart().resume();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(camera).getNextStartedActivityForResult().intent.getAction());
        assertEquals(STATEMENT, ((TextView) camera.findViewById(R.id.text_pledge_statement)).getText().toString());
    }
}
