// Replacement for Walle's channel reader (not served): reads the channel from the APK named by the
// context's ApplicationInfo.sourceDir, where its APK Signing Block entry 0x71777777 holds JSON
// {"channel": "..."}.
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

public final class WalleChannelReader {
    private static final int CHANNEL_ID = 0x71777777;
    private static final int END_OF_CENTRAL_DIRECTORY = 0x06054b50;
    private static final String SIGNING_BLOCK_MAGIC = "APK Sig Block 42";

    /** The channel, or null where the APK, its signing block or the entry is missing. */
    public static String getChannel(Context context) {
        try (RandomAccessFile file = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            String json = readEntry(file.getChannel(), CHANNEL_ID);
            return json == null ? null : new JSONObject(json).optString("channel", null);
        } catch (Exception e) {
            return null;
        }
    }

    private static String readEntry(FileChannel apk, int id) throws java.io.IOException {
        // The end of central directory record is 22 bytes plus a comment of at most 65535.
        long size = apk.size();
        int tailSize = (int) Math.min(size, 22 + 65535);
        ByteBuffer tail = read(apk, size - tailSize, tailSize);
        int eocd = tailSize - 22;
        while (eocd >= 0 && tail.getInt(eocd) != END_OF_CENTRAL_DIRECTORY) {
            eocd--;
        }
        if (eocd < 0) {
            return null;
        }
        long centralDirectory = tail.getInt(eocd + 16) & 0xffffffffL;
        if (centralDirectory < 24) {
            return null;
        }
        // The block ends with its size (8 bytes) and the magic, right before the central directory.
        ByteBuffer footer = read(apk, centralDirectory - 24, 24);
        byte[] magic = new byte[16];
        footer.position(8);
        footer.get(magic);
        if (!SIGNING_BLOCK_MAGIC.equals(new String(magic, StandardCharsets.US_ASCII))) {
            return null;
        }
        long blockSize = footer.getLong(0);
        ByteBuffer pairs = read(apk, centralDirectory - blockSize, (int) blockSize - 24);
        while (pairs.remaining() >= 12) {
            long length = pairs.getLong();
            int entryId = pairs.getInt();
            byte[] value = new byte[(int) length - 4];
            pairs.get(value);
            if (entryId == id) {
                return new String(value, StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static ByteBuffer read(FileChannel apk, long position, int length) throws java.io.IOException {
        ByteBuffer buffer = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
        apk.read(buffer, position);
        buffer.flip();
        return buffer;
    }
}
