/*
 * Checks two paths through "channel_common". The first is the sensor calls, whose effect can only
 * be seen in the analytics SDK's log lines captured by ShadowLog. The second is channelName, which
 * reads the app's source APK. For that, apk() builds a real zip, splices an APK Signing Block with
 * one ID-value entry in front of its central directory, and points sourceDir at the result.
 */
package cn.com.pc.auto.x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh FlutterSide with the
     * app's static state reset.
     */
    private final FlutterSide flutter = new FlutterSide();

    @Test
    public void sensorCallsRecordThroughTheSdk() {
        flutter.launch(FlutterSide.launcherIntent());
        // enableLog makes the SDK write each record to the log, the only place where logged() can
        // observe it.
        Map<String, Object> init = Map.of("serverUrl", "http://127.0.0.1:9/sa?project=default", "isRelease", false, "enableLog", true);
        assertEquals(true, flutter.call("initSensor", init).value);
        // An empty argument list still answers true; the count at the end of the test shows that
        // it recorded nothing.
        assertEquals(true, flutter.call("track", List.of()).value);
        assertEquals(true, flutter.call("track", List.of("view_article", Map.of("article_id", 12))).value);
        assertTrue(logged("\"event\":\"view_article\"", "\"article_id\":12", "\"environment_name\":\"测试\""));

        // With an empty userType, the login record still carries the non-empty user_type asserted
        // on the next line.
        Map<String, Object> login = new HashMap<>(Map.of("userId", "u1", "userType", ""));
        assertEquals(true, flutter.call("loginSensor", login).value);
        assertTrue(logged("\"login_id\":\"u1\"", "\"user_type\":\"普通用户\""));
        assertEquals(true, flutter.call("sensorProfileSetOnce", Map.of("sensorKey", "car", "sensorValue", "EV")).value);
        assertTrue(logged("\"type\":\"profile_set_once\"", "\"car\":\"EV\""));
        assertEquals(true, flutter.call("logoutSensor", null).value);
        assertTrue(logged("logout"));

        // The empty track recorded nothing: view_article is the only event tracked.
        assertEquals(1, ShadowLog.getLogs().stream().filter(log -> log.msg.contains("\"type\":\"track\"")).count());
    }

    @Test
    public void channelNameComesFromTheApkSigningBlock() throws Exception {
        flutter.launch(FlutterSide.launcherIntent());
        // sourceDir is replaced after launch, so channelName reads this file when it is called.
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk(0x71777777, "{\"channel\":\"huawei\"}").getPath();
        assertEquals("huawei", flutter.call("channelName", null).value);
    }

    @Test
    public void anApkWithoutAChannelEntryIsDevelop() throws Exception {
        flutter.launch(FlutterSide.launcherIntent());
        // An entry under another ID leaves no channel entry to find, which gives the "develop"
        // default.
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk(0x7109871a, "signature").getPath();
        assertEquals("develop", flutter.call("channelName", null).value);
    }

    /**
     * Runs the main looper for up to ten seconds, until a single log message contains every part;
     * parts spread over different messages do not match.
     */
    private static boolean logged(String... parts) {
        return FlutterSide.await(() -> ShadowLog.getLogs().stream()
                .anyMatch(log -> Arrays.stream(parts).allMatch(log.msg::contains)));
    }

    /** A zip with an APK Signing Block holding one entry, before its central directory. */
    private static File apk(int id, String value) throws Exception {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(new byte[] {1, 2, 3});
            zip.closeEntry();
        }
        byte[] zip = zipped.toByteArray();
        // With no zip comment, the end-of-central-directory record is the last 22 bytes, and
        // offset 16 in it holds the central directory's start, little-endian. The slice shares the
        // zip array, so writes through eocd edit zip itself.
        ByteBuffer eocd = ByteBuffer.wrap(zip, zip.length - 22, 22).slice().order(ByteOrder.LITTLE_ENDIAN);
        int centralDirectory = eocd.getInt(16);
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        // The sizes are 8 for the leading size, 12 for the entry's length and ID, then the value,
        // then 24 for the trailing size and the 16-byte magic. For "signature" (9 bytes) that
        // makes 53, and both size fields hold 45.
        ByteBuffer block = ByteBuffer.allocate(8 + 12 + bytes.length + 24).order(ByteOrder.LITTLE_ENDIAN);
        // The entry length counts its 4-byte ID plus the value, so for 9 bytes it is 13.
        block.putLong(block.capacity() - 8).putLong(4 + bytes.length).putInt(id).put(bytes)
                .putLong(block.capacity() - 8).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        // The block goes in before the central directory, so the directory's start moves by the
        // block's size. The reader finds the block just before that recorded start.
        eocd.putInt(16, centralDirectory + block.capacity());
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        // Writes the entries, then the block, then the central directory with the patched end
        // record.
        apk.write(zip, 0, centralDirectory);
        apk.write(block.array());
        apk.write(zip, centralDirectory, zip.length - centralDirectory);
        // Uses the same cache path each time, so a later call overwrites the file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "app.apk");
        Files.write(file.toPath(), apk.toByteArray());
        return file;
    }
}
