/*
 * Drives the checkAndRequestPermission method call through FlutterSide against a freshly launched
 * MainActivity and checks what the user sees. While the system request is pending, a
 * PermissionHintPop shows a title and reason. After a denial that counts as permanent, a
 * CommonDialog offers the app's settings page instead. Unknown types, and calls made after
 * MainActivity is gone, answer true with no prompt. Every call goes through ask() and is read from
 * the Answer it returns; the last two tests build the dialogs directly to check their layouts.
 */
package cn.com.pc.auto.x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pc.auto.x.view.CommonDialog;
import cn.com.pc.auto.x.view.PermissionHintPop;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own FlutterSide and its own
     * recorded answers.
     */
    private final FlutterSide flutter = new FlutterSide();
    private Application app;
    private MainActivity activity;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        // Each test starts from a launcher launch, so the activity is created and resumed before
        // any permission call is made.
        activity = flutter.launch(FlutterSide.launcherIntent());
    }

    @Test
    public void grantedCameraAnswersTrueAfterTheHintAndSystemRequest() {
        // The Answer stays open while the system request is pending: answered is false until
        // answerPermissions replies below.
        FlutterSide.Answer answer = ask("PermissionType.Camera");
        assertFalse(answer.answered);
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint instanceof PermissionHintPop && hint.isShowing());
        assertEquals("相机权限说明", ((TextView) hint.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("为了能够让你更改头像、发布内容等功能", ((TextView) hint.findViewById(R.id.sub_title_tv)).getText().toString());
        // Robolectric records the request instead of showing a system dialog, so the requested
        // permission is read from the shadow activity.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Granting completes the pending call with true and must also dismiss the hint.
        flutter.answerPermissions(true);
        assertEquals(true, answer.value);
        assertFalse(hint.isShowing());
        // The value is read right away with no answerPermissions, so an already granted permission
        // must be answered at once.
        assertEquals(true, ask("PermissionType.Camera").value);
    }

    @Test
    public void permanentlyDeniedRecordOffersTheSettingsPage() {
        FlutterSide.Answer first = ask("PermissionType.Record");
        // Robolectric's rationale flag stays false after this denial, so the next ask counts as a
        // permanent denial.
        flutter.answerPermissions(false);
        assertEquals(false, first.value);

        assertEquals(false, ask("PermissionType.Record").value);
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The tip comes from the type's entry in PermissionManager.permissionMap and is shown as
        // the title.
        assertEquals(PermissionManager.permissionMap.get("PermissionType.Record").permanentlyDeniedTips, dialog.getTitleTv().getText().toString());
        // Only the title carries the tip; the content view is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.content).getVisibility());

        // Clears earlier started activities so that the one read below is the one launched by the
        // right button.
        shadowOf(app).clearNextStartedActivities();
        dialog.findViewById(R.id.right).performClick();
        assertFalse(dialog.isShowing());
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this app through a package: URI.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void aDenialThatIsNotPermanentAsksTheSystemAgain() {
        ask("PermissionType.SDCard");
        flutter.answerPermissions(false);
        // With the rationale flag set after the first denial, the next ask counts as an ordinary
        // denial, so the hint and the system request return instead of the settings dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);

        FlutterSide.Answer again = ask("PermissionType.SDCard");
        assertFalse(again.answered);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PermissionHintPop);
        flutter.answerPermissions(true);
        assertEquals(true, again.value);
    }

    @Test
    public void unknownTypesAndOtherScreensAnswerTrueWithoutAPrompt() {
        assertEquals(true, ask("PermissionType.Nothing").value);
        // Once MainActivity is destroyed, even Camera must answer true, with no dialog shown and
        // no request recorded.
        flutter.controller.pause().stop().destroy();
        assertEquals(true, ask("PermissionType.Camera").value);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void hintPopClearsTheStatusBar() {
        int statusBar = app.getResources().getDimensionPixelSize(
                app.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        // Guards that Robolectric supplies a non-zero height; otherwise the equality below would
        // prove nothing.
        assertTrue(statusBar > 0);
        // The hint's top view takes exactly the status bar height.
        assertEquals(statusBar, new PermissionHintPop(activity).findViewById(R.id.top).getLayoutParams().height);
    }

    @Test
    public void onlyRightHidesTheLeftAndStretchesTheRight() {
        CommonDialog dialog = new CommonDialog(activity).setOnlyRight("知道了");
        TextView right = dialog.findViewById(R.id.right);
        assertEquals(View.GONE, dialog.findViewById(R.id.left).getVisibility());
        assertEquals("知道了", right.getText().toString());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) right.getLayoutParams();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.width);
        // The expected margins go through the same convertDIP2PX, so the check holds at whatever
        // density Robolectric uses.
        assertEquals(CommonDialog.convertDIP2PX(activity, 40), params.leftMargin);
        assertEquals(CommonDialog.convertDIP2PX(activity, 40), params.rightMargin);
    }

    private FlutterSide.Answer ask(String type) {
        // Every request uses the same method name, with the type string under permissionType.
        return flutter.call("checkAndRequestPermission", Map.of("permissionType", type));
    }
}
