package cn.com.pc.auto.x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private final FlutterSide flutter = new FlutterSide();

    @Before
    public void start() {
        flutter.launch(FlutterSide.launcherIntent());
    }

    @Test
    public void uploadReportsGrowingProgressThenAVideoIdFromTheContent() throws Exception {
        // The client reads 64 KiB chunks, so 300000 bytes report 65536, 131072, 196608, 262144 and
        // 300000; an expiry far in the future keeps the token valid.
        List<Map<?, ?>> events = upload(video("a.mp4", 1, 300_000).getPath(), "2999-01-01T00:00:00Z");
        long uploaded = 0;
        for (Map<?, ?> progress : events.subList(0, events.size() - 1)) {
            assertEquals("upload_progress", progress.get("method"));
            assertTrue((Long) progress.get("uploadedSize") > uploaded);
            uploaded = (Long) progress.get("uploadedSize");
            assertEquals(300_000L, progress.get("totalSize"));
        }
        assertEquals(300_000L, uploaded);
        Map<?, ?> success = events.get(events.size() - 1);
        assertEquals("upload_success", success.get("method"));

        // File b has the same seed and size as a, so it has the same bytes and the same
        // digest-based id; seed 2 gives other bytes and another id.
        Object sameContent = last(upload(video("b.mp4", 1, 300_000).getPath(), null)).get("videoId");
        Object otherContent = last(upload(video("c.mp4", 2, 300_000).getPath(), null)).get("videoId");
        assertEquals(success.get("videoId"), sameContent);
        assertNotEquals(success.get("videoId"), otherContent);
    }

    @Test
    public void progressWhileFlutterIsNotListeningIsDropped() throws Exception {
        flutter.dart().cancel("vod_upload_channel", null);
        flutter.call("vodUpload", arguments(video("a.mp4", 1, 1000).getPath(), null));
        // Waits until the vod-upload thread has ended, then idles, so that any event it posted
        // would be delivered before the list is checked.
        assertTrue(FlutterSide.await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("vod-upload"))));
        FlutterSide.idle();
        assertTrue(flutter.uploadEvents.isEmpty());
    }

    @Test
    public void aMissingFileFailsWithCodeAndMessage() {
        // A missing path gives a single failure event carrying a code and a message, with no
        // progress before it.
        List<Map<?, ?>> events = upload("/no/such/video.mp4", null);
        assertEquals(1, events.size());
        assertEquals("upload_failure", events.get(0).get("method"));
        assertTrue(events.get(0).get("code") != null && events.get(0).get("message") != null);
    }

    @Test
    public void anExpiredTokenAnswersTheCallWithAnEmptyMap() throws Exception {
        // An expiry in the past ends the upload before any file is read.
        FlutterSide.Answer answer = flutter.call("vodUpload", arguments(video("a.mp4", 1, 1000).getPath(), "2020-01-01T00:00:00Z"));
        assertTrue(FlutterSide.await(() -> answer.answered));
        // The expired token is reported as the call's reply, an empty map, and not as an event.
        assertEquals(Map.of(), answer.value);
        assertTrue(flutter.uploadEvents.isEmpty());
    }

    private List<Map<?, ?>> upload(String path, String expireTime) {
        // Earlier uploads in the same test stay in the list, so only events from this index on
        // belong to this upload.
        int from = flutter.uploadEvents.size();
        FlutterSide.Answer answer = flutter.call("vodUpload", arguments(path, expireTime));
        // Done once this upload's newest event is no longer progress, that is, once success or
        // failure has arrived.
        assertTrue(FlutterSide.await(() -> flutter.uploadEvents.size() > from
                && !"upload_progress".equals(last(flutter.uploadEvents.subList(from, flutter.uploadEvents.size())).get("method"))));
        // A normal upload never replies to the call; its results come only as events.
        assertTrue(!answer.answered);
        List<Map<?, ?>> events = new ArrayList<>();
        flutter.uploadEvents.subList(from, flutter.uploadEvents.size()).forEach(event -> events.add((Map<?, ?>) event));
        return events;
    }

    private static Map<?, ?> last(List<?> events) {
        return (Map<?, ?>) events.get(events.size() - 1);
    }

    private static Map<String, Object> arguments(String path, String expireTime) {
        Map<String, Object> arguments = new HashMap<>();
        // The client uses only expireTime from these credentials, so the key, secret and token
        // values do not change the results; a null expireTime skips the expiry check.
        arguments.put("accessKeyId", "id");
        arguments.put("accessKeySecret", "secret");
        arguments.put("secretToken", "token");
        arguments.put("expireTime", expireTime);
        arguments.put("regionId", "cn-shanghai");
        arguments.put("filePath", path);
        return arguments;
    }

    private static File video(String name, long seed, int size) throws Exception {
        byte[] content = new byte[size];
        // A seeded Random makes the content reproducible, so equal seeds and sizes give identical
        // files.
        new Random(seed).nextBytes(content);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), content);
        return file;
    }
}
