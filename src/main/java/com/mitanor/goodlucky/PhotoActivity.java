/*
 * Has no screen of its own: on creation it opens the system image picker, and on the answer it
 * decodes the chosen image, turns it into bytes through the game activity and passes bytes and
 * file path to native code through FCUtlJni. Whatever the outcome, including cancel or a read
 * error, the activity then finishes.
 */
package com.mitanor.goodlucky;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.mitanor.luckyStar.vn.GoodluckyActivity;

import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Lets the player pick a picture from the gallery and hands it to the engine as JPEG bytes and as
 * its path.
 */
public class PhotoActivity extends Activity {

    private static final int PICK_PHOTO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent pick = new Intent(Intent.ACTION_PICK);
        pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Request code 1 ties the picker's answer to the check in onActivityResult.
        startActivityForResult(pick, PICK_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null
                && data.getData() != null) {
            Uri uri = data.getData();
            // try-with-resources closes the stream even when decoding or the native calls fail.
            try (InputStream stream = getContentResolver().openInputStream(uri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                // The cast holds only while the engine's current activity is a GoodluckyActivity,
                // which supplies the byte conversion.
                byte[] bytes = ((GoodluckyActivity) Cocos2dxHelper.getActivity()).getBitmapByte(bitmap);
                FCUtlJni.setBytes(bytes, bytes.length);
                FCUtlJni.setPath(pathOf(uri));
            } catch (IOException e) {
                Log.e("PhotoActivity", "no picture at " + uri, e);
            }
        }
        finish();
    }

    private String pathOf(Uri uri) {
        String[] column = {MediaStore.Images.Media.DATA};
        // Asks the content resolver for the DATA column; with no cursor, or a cursor without rows,
        // it falls back to the URI's own path.
        Cursor cursor = getContentResolver().query(uri, column, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : uri.getPath();
        } finally {
            cursor.close();
        }
    }
}
