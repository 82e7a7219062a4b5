/*
 * Serves test images through the media content URI: install writes n blank PNGs and registers the
 * provider under the "media" authority, after which query lists ids 1..n and openFile opens the
 * matching file. FILES is static, so the provider instance Robolectric creates and the helpers
 * share it, and install must run before any screen queries images. Insert, delete and update
 * change nothing and return null or 0.
 */
package com.ixtedex.slide.show.gallery;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The host's media provider: serves image rows and files that a test made. */
public class MediaProvider extends ContentProvider {

    static final ArrayList<File> FILES = new ArrayList<>();

    /** Registers the provider with n images of w x h (ids 1..n) and returns their files. */
    static ArrayList<File> install(File dir, int n, int w, int h) throws Exception {
        // Clearing first drops files from an earlier test so ids restart at 1.
        FILES.clear();
        for (int i = 1; i <= n; i++) {
            FILES.add(save(new File(dir, i + ".png"), w, h, Bitmap.CompressFormat.PNG));
        }
        // "media" is the authority of MediaStore.Images.Media.EXTERNAL_CONTENT_URI, so the strings
        // from uri(id) resolve to this provider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        return FILES;
    }

    static File save(File f, int w, int h, Bitmap.CompressFormat format) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        // A new ARGB bitmap is fully transparent; the tests rely only on its size and format, and
        // quality 90 matters only for JPEG.
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        out.close();
        return f;
    }

    static String uri(long id) {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id).toString();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Ignores projection, selection and order, returning one _ID column with ids 1..n in
        // order.
        MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
        for (int i = 1; i <= FILES.size(); i++) {
            c.addRow(new Object[]{(long) i});
        }
        return c;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Ids map to FILES by id - 1; any other id, such as 9 with four files, throws
        // FileNotFoundException like an unreadable image.
        int id = (int) ContentUris.parseId(uri);
        if (id < 1 || id > FILES.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(FILES.get(id - 1), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Every row is reported as PNG, the format install writes.
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
