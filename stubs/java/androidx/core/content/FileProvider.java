// Stand-in for androidx.core.content.FileProvider (AAR): gives content:// URIs for the app's own files and serves them read-only.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileProvider extends ContentProvider {

    /** Files under the app's external files dir map to "external/...", under its data dir to "files/...", elsewhere on shared storage to "root/...". */
    public static Uri getUriForFile(Context context, String authority, File file) {
        try {
            String path = file.getCanonicalPath();
            File external = context.getExternalFilesDir(null);
            // Fixed roots; the real FileProvider reads its roots from the paths XML named in the
            // provider's meta-data.
            String[][] roots = {{"external", external == null ? null : external.getCanonicalPath()}, {"files", context.getFilesDir().getParentFile().getCanonicalPath()},
                    {"root", Environment.getExternalStorageDirectory().getCanonicalPath()}};
            for (String[] root : roots) {
                if (root[1] != null && path.startsWith(root[1] + "/")) {
                    return new Uri.Builder().scheme("content").authority(authority).appendPath(root[0]).appendEncodedPath(Uri.encode(path.substring(root[1].length() + 1), "/")).build();
                }
            }
        } catch (IOException ignored) {
        }
        throw new IllegalArgumentException("Failed to find configured root that contains " + file);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String root = uri.getPathSegments().get(0);
        File base = "external".equals(root) ? getContext().getExternalFilesDir(null) : "root".equals(root) ? Environment.getExternalStorageDirectory() : getContext().getFilesDir().getParentFile();
        // Ignores mode and always opens read-only, where the real provider honours the requested
        // mode.
        return ParcelFileDescriptor.open(new File(base, uri.getPath().substring(root.length() + 2)), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Null here; the real provider returns a cursor with the file's display name and size.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return uri.getPath().endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external deletes");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }
}
