/*
 * Static helpers for the photo-lock tests. registerMediaStore must run first so that addPhoto's
 * insert and mediaPaths' query reach MediaStoreProvider. addPhoto writes a PNG built by png and
 * chunk, then records the file's path and date. idle drains the main looper once, and waitFor
 * repeats that, with short real sleeps, until a condition holds or ten seconds pass.
 */
package com.brivanix.antivitus.antivitusapplication.photo.lock;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brivanix.antivitus.antivitusapplication.R;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Photos on the emulated storage and in the test's media store, and waits for the app's threads. */
final class PhotoTestSupport {

    private PhotoTestSupport() {
    }

    static void registerMediaStore() {
        ProviderInfo info = new ProviderInfo();
        // MediaStore.AUTHORITY is "media", so resolver calls on the images URI reach this
        // provider.
        info.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(info);
    }

    /** Writes a small real PNG under the external storage and adds it to the media store. */
    static String addPhoto(Context context, String relativePath, long dateAddedSeconds) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        // Creates any missing parent folders, such as DCIM/Camera, before writing.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(png(8, 8));
        out.close();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        // The date is in seconds, as now() returns it.
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAddedSeconds);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getAbsolutePath();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The _data column of the media store, newest first. */
    static List<String> mediaPaths(Context context) {
        List<String> res = new ArrayList<>();
        Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
        while (c.moveToNext()) {
            res.add(c.getString(0));
        }
        c.close();
        return res;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while the app's worker threads run. */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // A ten-second limit in real time; fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // The real sleep gives worker threads time to run between drains.
            Thread.sleep(5);
        }
    }

    static int count(RecyclerView grid) {
        return grid.getAdapter().getItemCount();
    }

    /** The image of a grid tile, laid out as on screen. */
    static View tile(RecyclerView grid, int position) {
        // Exact 480 × 2000 px specs so the RecyclerView creates holders for the positions that
        // fit; a position outside that area has no holder.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 2000);
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.child_image);
    }

    static byte[] png(int w, int h) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        // Each scanline is filter byte 0 (none) followed by w RGB triples of one fixed colour: 1 +
        // 3w bytes, so 8 × 8 gives 200 bytes.
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(0x1E);
                raw.write(0x88);
                raw.write(0xE5);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        // DeflaterOutputStream writes the zlib format that IDAT data uses.
        DeflaterOutputStream d = new DeflaterOutputStream(z);
        d.write(raw.toByteArray());
        d.close();
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(ihdr);
        // The 13-byte IHDR holds big-endian width and height, then bit depth 8, colour type 2
        // (RGB), and compression, filter and interlace methods of 0.
        hd.writeInt(w);
        hd.writeInt(h);
        hd.write(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The eight-byte PNG signature.
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        // DataOutputStream keeps no buffer of its own, so wrapping out anew on each call writes
        // straight through.
        DataOutputStream o = new DataOutputStream(out);
        // A chunk is its length, type, data, then a CRC-32 over type and data only, all
        // big-endian.
        o.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        o.write(t);
        o.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        // The cast keeps the low 32 bits of the unsigned CRC value, which is all writeInt needs.
        o.writeInt((int) crc.getValue());
    }
}
