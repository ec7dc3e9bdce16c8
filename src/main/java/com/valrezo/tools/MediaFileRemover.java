/*
 * Removes a file or an empty folder through the MediaStore and reports whether it is gone
 * afterwards. It first drops matching rows from the external files table via
 * MediaStoreUpdater.safeDelete. If the file still exists, it inserts an images row for the path
 * and deletes that row through the resolver. Since release nulls the resolver, call deleteFile
 * before release.
 */
package com.valrezo.tools;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.valrezo.tools.Database.MediaStoreUpdater;

import java.io.File;

@TargetApi(11)
public class MediaFileRemover {
  private static final Uri FILES_URI = MediaStore.Files.getContentUri("external");
  private final File file;
  private final Uri imagesUri;
  private ContentResolver resolver;

  public MediaFileRemover(ContentResolver resolver, File file) {
    this.file = file;
    this.resolver = resolver;
    this.imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
  }

  public void release() {
    this.resolver = null;
  }

  public boolean deleteFile(Context c) {
    if (file.exists()) {
      if (this.file.isDirectory()) {
        String[] dirList = this.file.list();
        if (dirList != null && dirList.length > 0)
          return false; // folder is not empty
      }
      
      // sqlEscapeString quotes the path, so a path containing an apostrophe still forms a valid
      // equality test on the DATA column.
      final String where = android.provider.MediaStore.MediaColumns.DATA + " = " + DatabaseUtils.sqlEscapeString(file.getAbsolutePath());
      MediaStoreUpdater.safeDelete(c, FILES_URI, where);
      if (file.exists()) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        Uri uri = this.resolver.insert(this.imagesUri, values);
        if (uri != null) {
          this.resolver.delete(uri, null, null);
        }
      }
    }
    
    // This is also true when the file never existed; a non-empty folder returned false above
    // without being touched.
    return !file.exists();
  }
}
