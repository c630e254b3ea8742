/*
 * Exercises several utility classes under Robolectric: JsonUtils mapping between JSON and
 * public-field beans, FileUtils downloading, writing and unzipping, LocalUtils encryption,
 * NotifyUtil notifications, and the crash handler installed by Sdk.start. Each test builds its
 * input in memory or in the app's files directory. It then checks the outcome on disk, in the
 * shadowed NotificationManager or in the handler chain.
 */
package com.peldera.stgm.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;

import com.peldera.stgm.Sdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * Item, Bag and Stats are plain beans with public fields, and JsonUtils reads and writes them
     * field by field, covering a nested bean, lists and arrays.
     */
    public static class Item {
        public String name;
        public int count;
    }

    public static class Bag {
        public String title;
        public boolean open;
        public Item main;
        public ArrayList<Item> items;
        public String[] tags;
    }

    /**
     * Stats covers a List declared by its interface, a primitive array, a float, a boxed Long, and
     * a String field fed a JSON number.
     */
    public static class Stats {
        public List<Item> items;
        public int[] levels;
        public float rate;
        public Long total;
        public String code;
    }

    @Test
    public void jsonRoundTripsBeansListsAndArrays() throws Exception {
        Bag bag = new Bag();
        // A non-ASCII title checks that characters survive toJSON followed by parseObject.
        bag.title = "金币";
        bag.open = true;
        bag.main = new Item();
        bag.main.name = "m";
        bag.main.count = 2;
        bag.items = new ArrayList<>(Arrays.asList(bag.main));
        bag.tags = new String[] {"a", "b"};
        Bag back = JsonUtils.parseObject(JsonUtils.toJSON(bag), Bag.class);
        assertEquals("金币", back.title);
        assertTrue(back.open);
        assertEquals(2, back.main.count);
        assertEquals("m", back.items.get(0).name);
        assertArrayEquals(bag.tags, back.tags);
        List<Item> list = JsonUtils.parseLIst(new org.json.JSONArray("[{\"name\":\"x\",\"count\":3}]"), Item.class);
        assertEquals(3, list.get(0).count);
        // An empty string parses to null rather than throwing.
        assertNull(JsonUtils.parseObject("", Bag.class));

        // a List field, an int[] field and numbers read as float, Long and String
        Stats stats = JsonUtils.parseObject("{\"items\":[{\"count\":1}],\"levels\":[1,2],\"rate\":0.5,\"total\":7,\"code\":42}", Stats.class);
        assertEquals(1, stats.items.get(0).count);
        assertArrayEquals(new int[] {1, 2}, stats.levels);
        assertEquals(0.5f, stats.rate, 0f);
        assertEquals(Long.valueOf(7), stats.total);
        // The JSON number 42 read into a String field comes back as "42".
        assertEquals("42", stats.code);
    }

    @Test
    public void failedDownloadLeavesNoFile() {
        String dir = RuntimeEnvironment.getApplication().getFilesDir().getPath() + "/dl/";
        FileUtils files = new FileUtils();
        // nothing listens on port 1: no stream
        assertNull(files.downFile("http://127.0.0.1:1/a.png", dir, "a.png"));
        // the stream breaks off after its first bytes
        InputStream broken = new SequenceInputStream(new ByteArrayInputStream(new byte[] {1, 2}), new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("reset");
            }
        });
        assertNull(files.write2SDFromInput(dir, "b.png", broken));
        // Neither failure may leave a partial file in the folder.
        assertFalse(new File(dir, "a.png").exists() || new File(dir, "b.png").exists());
    }

    @Test
    public void unzipRenamesPagesAndKeepsEntriesInsideTheFolder() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File zip = new File(dir, "t.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // There are three entries: a page named index.p, a file in a subfolder, and one whose
            // name climbs out of the target folder.
            for (String name : new String[] {"index.p", "img/a.png", "../evil.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes(StandardCharsets.UTF_8));
            }
        }
        File target = new File(dir, "out");
        FileUtils.unzipFiles(zip, target.getPath());
        // index.p is stored as index.htm with its bytes unchanged, and the index.p name itself is
        // not kept.
        assertEquals("index.p", new String(Files.readAllBytes(new File(target, "index.htm").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(target, "img/a.png").isFile());
        assertFalse(new File(target, "index.p").exists());
        // ../evil.txt would resolve to dir itself, and it must not be written there.
        assertFalse(new File(dir, "evil.txt").exists());
    }

    @Test
    public void localEncryptionRoundTripsWithTheKey() {
        String json = "{\"cty\":\"de\"}";
        String body = LocalUtils.encrypt(Base64.encodeToString(json.getBytes(), Base64.DEFAULT), "appkey");
        assertEquals(json, LocalUtils.decode(body, "appkey"));
        assertNull(LocalUtils.decode("-1", "appkey"));
    }

    @Test
    public void notificationIsPostedUnderTheCurrentSecond() {
        Context context = Sdk.start().get();
        // The notification id is expected to be the current time in seconds; if the second ticks
        // over during the call, the id is now + 1, which is why both are tried.
        long now = System.currentTimeMillis() / 1000;
        new NotifyUtil(context).sendMessageBigPic(null, android.R.drawable.ic_dialog_info, null,
                Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), "ticker", "Reward", "100 coins", true, true, false);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getNotification((int) now);
        if (posted == null) {
            posted = shadowOf(manager).getNotification((int) now + 1);
        }
        assertEquals("Reward", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("100 coins", posted.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void crashIsLoggedToExternalStorageThenHandedOn() throws Exception {
        // External storage must read as mounted for the crash log to be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Throwable[] handedOn = new Throwable[1];
        // This handler is set before Sdk.start, and the SDK's handler is expected to pass each
        // crash on to it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
        Sdk.start();
        RuntimeException crash = new RuntimeException("boom", new IllegalStateException("cause"));
        // Calls the installed default handler directly, so no thread has to die.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        // Clears the global handler so later tests do not inherit it.
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertSame(crash, handedOn[0]);
        // The log goes into the hidden .syscra folder under a name starting with temp-, and it
        // holds the message, the cause and device fields such as MODEL=.
        File[] logs = new File(Environment.getExternalStorageDirectory(), ".syscra").listFiles();
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(logs[0].getName().startsWith("temp-"));
        assertTrue(log.contains("boom") && log.contains("cause") && log.contains("MODEL="));
    }
}
