// Stand-in for Android's media provider, a part of the host: it keeps each inserted row
// and answers its uri, content://media/.../audio/media/N. Like Android's, it keeps one row
// per file path: a second insert for the same DATA is refused (null), and a query with
// "DATA=?" answers the _ID of the row with that path. Tests register it for "media".
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    public final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (find(values.getAsString(MediaStore.MediaColumns.DATA)) > 0) {
            return null;
        }
        rows.add(new ContentValues(values));
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public String getType(Uri uri) {
        return rows.get((int) ContentUris.parseId(uri) - 1).getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID});
        if ((MediaStore.MediaColumns.DATA + "=?").equals(selection) && find(selectionArgs[0]) > 0) {
            cursor.addRow(new Object[]{find(selectionArgs[0])});
        }
        return cursor;
    }

    private long find(String path) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getAsString(MediaStore.MediaColumns.DATA).equals(path)) {
                return i + 1;
            }
        }
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
