/*
 * Drives the real MainActivity from outside, one scripted step at a time, and prints what each
 * step caused. start() applies optional system properties and launches through FlutterSide. It
 * then runs step() for each line of the calls file: step() acts on the first key it finds and
 * waits with settle() until events stop arriving. report() then prints only what is new since the
 * last report. The print counters, printedDialog and pending carry that position between reports,
 * and answers to method calls wait in pending until they arrive. Destroying the activity ends the
 * run with one last report.
 */
package cn.com.pc.auto.x;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: AutoXApp and MainActivity as Android starts them under Robolectric, the Flutter side
 * listening on both event channels, then each step of the file that -Dcalls names (one JSON object a
 * line). Run it with: mvn -q test-compile exec:exec@start -Dcalls=FILE (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private final FlutterSide flutter = new FlutterSide();
    private Application app;
    /**
     * How many entries of each list report() has already printed; printing resumes from there.
     */
    private int printedEvents;
    private int printedUploads;
    private int printedBroadcasts;
    /**
     * The last dialog printed, so a dialog is printed once however many reports see it.
     */
    private Dialog printedDialog;
    /**
     * Each view step creates its platform view with the next ID, starting at 0.
     */
    private int nextViewId;
    /**
     * Keyed by Answer identity, since Answer keeps Object's equals, so two calls to the same
     * method are separate entries. The linked order prints their answers in call order.
     */
    private final Map<FlutterSide.Answer, String> pending = new LinkedHashMap<>();

    /**
     * Runs the start test under JUnitCore, prints each failure's trace, and exits with 0 on
     * success and 1 otherwise.
     */
    public static void main(String[] args) {
        org.junit.runner.Result result = new JUnitCore().run(AppStart.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Sends the app's Log output to standard output, interleaved with the step lines.
        ShadowLog.stream = System.out;
        app = RuntimeEnvironment.getApplication();
        // Set before launch, so everything in the run sees this maker; an empty or absent property
        // keeps Robolectric's value.
        if (!setting("manufacturer").isEmpty()) {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", setting("manufacturer"));
        }
        if (!setting("apk").isEmpty()) {
            app.getApplicationInfo().sourceDir = setting("apk");
        }
        System.out.println("> start");
        // The url, data and options properties go onto the launcher intent; intent() skips absent
        // ones.
        flutter.launch(intent(FlutterSide.launcherIntent(), System.getProperty("url"), System.getProperty("data"), System.getProperty("options")));
        report();
        if (!setting("calls").isEmpty()) {
            for (String line : Files.readAllLines(Paths.get(setting("calls")))) {
                // Blank lines are skipped; any other line must be one JSON object, or the run
                // stops with an exception.
                if (!line.isBlank()) {
                    System.out.println("> " + line);
                    step(new JSONObject(line));
                    report();
                }
            }
        }
        System.out.println("> MainActivity destroyed");
        // Walks the lifecycle in Android's order, so the activity's pause, stop and destroy
        // callbacks all run.
        flutter.controller.pause().stop().destroy();
        report();
    }

    private void step(JSONObject step) throws Exception {
        if (step.has("method")) {
            // The answer may only arrive later; pending keeps it so that a later report() prints
            // it when it does.
            FlutterSide.Answer answer = flutter.call(step.getString("method"), toJava(step.opt("arguments")));
            pending.put(answer, step.getString("method"));
            settle();
            if (!answer.answered) {
                System.out.println("no answer yet");
            }
            // Returns early because this branch has already settled.
            return;
        } else if (step.has("intent")) {
            JSONObject extras = step.getJSONObject("intent");
            Intent intent = new Intent(app, MainActivity.class);
            // Delivered to the running activity as a new intent; keys missing from the step are
            // left off, and so are empty ones.
            flutter.controller.newIntent(intent(intent, extras.optString("url", null), extras.optString("data", null), extras.optString("options", null)));
        } else if (step.has("permission")) {
            // Only the word grant grants; any other value denies the last requested permissions.
            flutter.answerPermissions("grant".equals(step.getString("permission")));
        } else if (step.has("video")) {
            JSONObject video = step.getJSONObject("video");
            String path = video.getString("path");
            // Metadata is registered under the path; a key missing from the step registers null
            // for that field.
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, video.optString("width", null));
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, video.optString("height", null));
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, video.optString("rotation", null));
        } else if (step.has("view")) {
            // The factory is looked up by the step's view type. The view must be an ImageView, and
            // the resource its drawable came from is printed by name.
            View view = flutter.controller.get().getFlutterEngine().getPlatformViewsController().getRegistry()
                    .getFactory(step.getString("view")).create(flutter.controller.get(), nextViewId++, null).getView();
            int image = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            System.out.println("view: " + view.getClass().getSimpleName() + " showing " + app.getResources().getResourceName(image));
        } else if (step.has("click")) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The click target is a view ID named like a resource, looked up in the newest dialog.
            dialog.findViewById(app.getResources().getIdentifier(step.getString("click"), "id", app.getPackageName())).performClick();
        }
        settle();
    }

    /**
     * Null and empty mean the same here: nothing is added, and the intent is returned as given.
     */
    private static Intent intent(Intent intent, String url, String data, String options) {
        if (url != null && !url.isEmpty()) {
            intent.putExtra("url", url);
        }
        if (data != null && !data.isEmpty()) {
            intent.setData(Uri.parse(data));
        }
        if (options != null && !options.isEmpty()) {
            intent.putExtra("options", options);
        }
        return intent;
    }

    /** Lets worker threads and the main thread finish what a step began. */
    private void settle() throws InterruptedException {
        // Starting at -1 keeps the first poll from counting as quiet.
        int seen = -1;
        // Ends after 20 polls in a row, roughly 200 ms, with no new event on either channel; any
        // new event resets the run. Only events are watched, not answers.
        for (int quiet = 0; quiet < 20; ) {
            FlutterSide.idle();
            int now = flutter.commonEvents.size() + flutter.uploadEvents.size();
            quiet = now == seen ? quiet + 1 : 0;
            seen = now;
            Thread.sleep(10);
        }
    }

    private void report() {
        // Answered calls are printed and removed; unanswered ones wait for a later report.
        for (Iterator<Map.Entry<FlutterSide.Answer, String>> it = pending.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<FlutterSide.Answer, String> call = it.next();
            Object value = call.getKey().value;
            if (call.getKey().answered) {
                // A byte array is printed element by element, since its own toString shows no
                // content.
                System.out.println("answer to " + call.getValue() + ": " + (value instanceof byte[] ? Arrays.toString((byte[]) value) : value));
                it.remove();
            }
        }
        for (; printedEvents < flutter.commonEvents.size(); printedEvents++) {
            System.out.println("event_common_channel: " + flutter.commonEvents.get(printedEvents));
        }
        for (; printedUploads < flutter.uploadEvents.size(); printedUploads++) {
            System.out.println("vod_upload_channel: " + flutter.uploadEvents.get(printedUploads));
        }
        // Each call takes the next started activity off the queue, so every start is printed once.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("activity started: " + started + " " + started.getExtras());
        }
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        for (; printedBroadcasts < broadcasts.size(); printedBroadcasts++) {
            System.out.println("broadcast: " + broadcasts.get(printedBroadcasts) + " " + broadcasts.get(printedBroadcasts).getExtras());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reports only a dialog that is showing and has not been printed already.
        if (dialog != null && dialog != printedDialog && dialog.isShowing()) {
            printedDialog = dialog;
            List<String> texts = new ArrayList<>();
            collectTexts(dialog.getWindow().getDecorView(), texts);
            System.out.println("dialog: " + dialog.getClass().getSimpleName() + " " + texts);
        }
    }

    /**
     * Walks the views depth-first. A hidden or gone view hides its whole subtree. A TextView with
     * text is treated as a leaf, and an empty one adds nothing.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * An absent property reads as the empty string, so the isEmpty checks treat absent and empty
     * alike.
     */
    private static String setting(String name) {
        return System.getProperty(name, "");
    }

    /** JSON objects as Map, arrays as List, whole numbers as Integer, as the Flutter side sends them. */
    static Object toJava(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(toJava(((JSONArray) json).get(i)));
            }
            return list;
        }
        if (json instanceof Long) {
            return ((Long) json).intValue();
        }
        // JSONObject.NULL becomes Java null; strings, booleans and other numbers pass through
        // unchanged.
        return json == JSONObject.NULL ? null : json;
    }
}
