// Stands in for the stable-key image store of the Picasso fork the app was built with (shipped
// under a ProGuard name): a Picasso memory cache whose bitmaps are also kept as files named by
// their stable key in one folder, so an image stays available across runs and can be written,
// renamed or removed by key.
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class StableKeyCache implements Cache {
    private final File dir;
    private final long maxSize;
    private final Map<String, Bitmap> memory = new HashMap<>();

    public StableKeyCache(File dir, long maxSize) {
        this.dir = dir;
        this.maxSize = maxSize;
    }

    // Picasso's cache key is the stable key, then a line break and the request's options.
    private static String stableKey(String key) {
        int end = key.indexOf('\n');
        return end < 0 ? key : key.substring(0, end);
    }

    private File file(String key) {
        return new File(dir, stableKey(key));
    }

    @Override
    public synchronized Bitmap get(String key) {
        String k = stableKey(key);
        Bitmap bitmap = memory.get(k);
        if (bitmap == null && file(k).isFile()) {
            bitmap = BitmapFactory.decodeFile(file(k).getPath());
            if (bitmap != null) memory.put(k, bitmap);
        }
        return bitmap;
    }

    @Override
    public synchronized void set(String key, Bitmap bitmap) {
        String k = stableKey(key);
        memory.put(k, bitmap);
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(file(k))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized int size() {
        long total = 0;
        File[] files = dir.listFiles();
        if (files != null) for (File f : files) total += f.length();
        return (int) Math.min(total, Integer.MAX_VALUE);
    }

    @Override
    public int maxSize() {
        return (int) Math.min(maxSize, Integer.MAX_VALUE);
    }

    @Override
    public synchronized void clear() {
        memory.clear();
        File[] files = dir.listFiles();
        if (files != null) for (File f : files) f.delete();
    }

    @Override
    public synchronized void clearKeyUri(String keyPrefix) {
        remove(keyPrefix);
    }

    public synchronized boolean contains(String key) {
        return memory.containsKey(stableKey(key)) || file(key).isFile();
    }

    public synchronized void remove(String key) {
        memory.remove(stableKey(key));
        file(key).delete();
    }

    /** Drops the in-memory copy only, so the next read comes from the file again. */
    public synchronized void forget(String key) {
        memory.remove(stableKey(key));
    }

    public synchronized void rename(String oldKey, String newKey) {
        Bitmap bitmap = memory.remove(stableKey(oldKey));
        if (bitmap != null) memory.put(stableKey(newKey), bitmap);
        file(oldKey).renameTo(file(newKey));
    }

    /** Copies an image file in under the key; throws FileNotFoundException when it is missing. */
    public synchronized void write(File imageFile, String key) throws FileNotFoundException {
        if (imageFile == null || !imageFile.isFile()) throw new FileNotFoundException(String.valueOf(imageFile));
        dir.mkdirs();
        memory.remove(stableKey(key));
        try (InputStream in = new FileInputStream(imageFile); OutputStream out = new FileOutputStream(file(key))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
