/*
 * Inserts 250 auto-upload rows through the content resolver. It then updates all their statuses in
 * one bulkUpdateStatusForPaths call and counts the rows now at 80. A chunked update must therefore
 * reach every path, including the last, shorter chunk.
 */
package com.selbetec.android.utils.database;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.selbetec.android.provider.account.AutoUpload;
import com.selbetec.android.provider.account.UploadContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AutoUploadDBUtilTest {

    @Test
    public void statusUpdatesForManyPathsGoOutInChunks() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        List<String> paths = new ArrayList<>();
        ContentValues[] values = new ContentValues[250];
        for (int i = 0; i < values.length; i++) {
            paths.add("/dcim/" + i + ".jpg");
            // Only the path is set, since the status update selects rows by path.
            values[i] = new AutoUpload.Builder(0).setPathToFileOnDisk(paths.get(i)).build().getContentValues();
        }
        assertEquals(250, resolver.bulkInsert(UploadContract.AutoUploads.CONTENT_URI, values));

        // 250 paths are 100 + 100 + 50 bound arguments.
        assertEquals(250, AutoUploadDBUtil.bulkUpdateStatusForPaths(paths, 80, resolver));
        // Counted independently of the returned 250, so a return value that overstated the changed
        // rows would still fail.
        assertEquals(250, DBUtil.getCount(UploadContract.AutoUploads.CONTENT_URI, "upload_status = ?",
                new String[]{"80"}, resolver));
    }
}
