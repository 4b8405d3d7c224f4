/*
 * Checks MainActivity's start-up and the paths by which it hands data to Flutter. A launcher
 * launch registers the application context, the FlutterBoost current activity, the channel name
 * and the splash platform view. Urls and IM push links, arriving with the first intent or later
 * ones, become events on event_common_channel, read back from FlutterSide.commonEvents. The
 * killApp call makes the next MainActivity destruction exit the process, which a SecurityManager
 * intercepts so that the test can observe it.
 */
package cn.com.pc.auto.x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;

import cn.com.pc.auto.x.channel.PushData;
import cn.com.pc.auto.x.view.NativeImageView;

import com.idlefish.flutterboost.FlutterBoost;

import io.flutter.plugin.platform.PlatformView;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final FlutterSide flutter = new FlutterSide();

    @Test
    public void launcherStartsMainActivityWithItsChannels() {
        MainActivity activity = flutter.launch(FlutterSide.launcherIntent());

        // Launching must leave AutoXApp.gContext set to the Robolectric application.
        assertSame(RuntimeEnvironment.getApplication(), AutoXApp.gContext);
        assertSame(activity, FlutterBoost.instance().currentActivity());
        assertEquals("/", activity.getUrl());
        // getUniqueId must give the same id on every call.
        assertSame(activity.getUniqueId(), activity.getUniqueId());
        assertEquals(Color.TRANSPARENT, activity.getWindow().getStatusBarColor());
        // The channelName call answers at once, with develop in this test environment.
        assertEquals("develop", flutter.call("channelName", null).value);
    }

    @Test
    public void splashImageViewShowsTheWelcomeImage() {
        MainActivity activity = flutter.launch(FlutterSide.launcherIntent());
        // Looks up the factory registered as splashImageView and creates a view with id 1 and no
        // creation arguments.
        PlatformView splash = activity.getFlutterEngine().getPlatformViewsController().getRegistry()
                .getFactory("splashImageView").create(activity, 1, null);
        assertTrue(splash instanceof NativeImageView);
        // The image is checked by the resource it was created from rather than by its pixels.
        assertEquals(R.mipmap.welcome, shadowOf(((ImageView) splash.getView()).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void onlyALauncherIntentFinishesAnInstanceThatIsNotTaskRoot() {
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class,
                FlutterSide.launcherIntent().putExtra("url", "https://example.com/1"));
        // Not being task root mimics a launch into a task that already has the app; a launcher
        // intent then finishes in onCreate and its url is not kept.
        shadowOf(launcher.get()).setIsTaskRoot(false);
        assertTrue(launcher.create().get().isFinishing());
        assertNull(PushData.clickData);

        // A plain intent in the same situation keeps the activity and stores its url in
        // PushData.clickData.
        ActivityController<MainActivity> push = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("url", "https://example.com/2"));
        shadowOf(push.get()).setIsTaskRoot(false);
        assertFalse(push.create().get().isFinishing());
        assertEquals("https://example.com/2", PushData.clickData);
    }

    @Test
    public void pushClickWaitsForFlutterAndIsSentOnce() {
        // The launch url reaches Flutter once, and clickData is then cleared so that it is not
        // sent again.
        flutter.launch(FlutterSide.launcherIntent().putExtra("url", "https://example.com/1"));
        assertEquals(List.of("https://example.com/1"), flutter.commonEvents);
        assertNull(PushData.clickData);

        List<Object> relistened = new ArrayList<>();
        // After a fresh listen only the new intent's url arrives, so the launch url is not
        // replayed to a new listener.
        flutter.dart().cancel("event_common_channel", null);
        flutter.dart().listen("event_common_channel", null, relistened::add);
        flutter.controller.newIntent(new Intent().putExtra("url", "https://example.com/2"));
        assertEquals(List.of("https://example.com/2"), relistened);
    }

    @Test
    public void imPushSendsTheChatPageLinkOfItsSender() {
        flutter.launch(FlutterSide.launcherIntent());
        // A push link with targetId yields a chat link for that id.
        flutter.controller.newIntent(new Intent().setData(Uri.parse("rong://host/conversation?isFromPush=true&targetId=7")));
        // Without targetId, the sender is fromUserId inside a JSON string that is itself the rc
        // value of the options JSON, hence the double escaping.
        flutter.controller.newIntent(new Intent().setData(Uri.parse("rong://host/conversation?isFromPush=true"))
                .putExtra("options", "{\"rc\":\"{\\\"fromUserId\\\":\\\"8\\\"}\"}"));
        assertEquals(List.of(chatLink("7"), chatLink("8")), flutter.commonEvents);
    }

    @Test
    public void imLinksNotFromPushOrWithoutSenderAreIgnored() {
        flutter.launch(FlutterSide.launcherIntent());
        // Ignored because isFromPush is false.
        flutter.controller.newIntent(new Intent().setData(Uri.parse("rong://host/conversation?isFromPush=false&targetId=7")));
        // Ignored because the scheme is not rong.
        flutter.controller.newIntent(new Intent().setData(Uri.parse("https://host/conversation?isFromPush=true&targetId=7")));
        // Ignored because the rc value is not JSON, so no sender can be found.
        flutter.controller.newIntent(new Intent().setData(Uri.parse("rong://host/conversation?isFromPush=true"))
                .putExtra("options", "{\"rc\":\"not json\"}"));
        assertTrue(flutter.commonEvents.isEmpty());
    }

    @Test
    public void killAppExitsWhenMainActivityIsNextDestroyed() {
        // Holds the status passed to System.exit; -1 means exit was never called.
        int[] exitStatus = {-1};
        // Turns System.exit into a recorded status and an exception so that the test JVM keeps
        // running; the empty checkPermission lets the test install and later remove the manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            flutter.launch(FlutterSide.launcherIntent());
            flutter.controller.pause().stop().destroy();
            // A destroy without killApp must not exit.
            assertEquals(-1, exitStatus[0]);

            flutter.launch(FlutterSide.launcherIntent());
            // killApp answers true and only arms the exit, which happens at the next destroy.
            assertEquals(true, flutter.call("killApp", null).value);
            // An unknown method gets Flutter's not-implemented reply.
            assertEquals(FlutterSide.Answer.NOT_IMPLEMENTED, flutter.call("noSuchMethod", null).value);
            flutter.controller.pause().stop().destroy();
            assertEquals(0, exitStatus[0]);
            // The flag must be cleared once the exit has been triggered.
            assertFalse(AutoXApp.isKillApp);
        } finally {
            // Removing the manager in finally keeps later tests from having System.exit blocked.
            System.setSecurityManager(null);
        }
    }

    private static String chatLink(String id) {
        // Builds the exact text the app must send, space included, since events are compared as
        // strings.
        return "{\"sf_link_url\": \"geeknev://detail?contentType=chatPage&id=" + id + "\"}";
    }
}
