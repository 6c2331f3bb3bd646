/*
 * Static helpers for a fake-call screen. They restart its activity while keeping the shown page,
 * and build the photo and voice storage folders. They read attachment names, file sizes and
 * contact photos through content queries, build an intent for the SMS app, load SMS notification
 * icons, crop bitmaps to an oval and copy content between URIs. Most methods catch their own
 * failures, print or log them, and return a fallback such as an empty string, 0, null, false or a
 * bundled icon. The only shared state is the cached version code and the public callActive flag.
 */
package com.midedor.fake.call.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.OpenableColumns;

import com.midedor.baselib.utils.StorageHelper;
import com.midedor.fake.call.FakeCallActivity;
import com.midedor.fake.call.R;
import com.midedor.fake.call.model.AppSettings;
import com.midedor.fake.call.model.MessageConfig;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public class CallUtils {

    /**
     * Zero means not yet read. Because getVersionCode keeps only what the lookup returns, a failed
     * lookup or a real versionCode of 0 makes every later call query the package manager again.
     */
    private static int cachedVersionCode = 0;

    /**
     * Public flag for other classes; no method in this class reads or writes it.
     */
    public static boolean callActive = false;

    /**
     * Does nothing unless a FakeCallActivity instance exists. The reboot flag and the current page
     * are saved before the activity finishes so the relaunched one can read them. A null context
     * skips them but still restarts.
     */
    public static void restartApp(Context context){
        if(FakeCallActivity.instance != null){
            if(context != null){
                Analytics.logEvent(context, "异常后重启应用");
                AppSettings.getInstance(context).setReboot(true);
                AppSettings.getInstance(context).setCurrentItem(FakeCallActivity.instance.viewPager.getCurrentItem());
                AppSettings.getInstance(context).saveSettings(context);
            }

            // The finishing instance still serves as the Context that launches a fresh
            // FakeCallActivity, so finish is called first and the launch right after it.
            FakeCallActivity.instance.finish();
            FakeCallActivity.instance.startActivity(new Intent(FakeCallActivity.instance, FakeCallActivity.class));
        }
    }

    /**
     * Returns the app's private preference file named fake_call; every branch opens that same
     * file.
     */
    public static SharedPreferences getPreferences(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("fake_call", Context.MODE_PRIVATE);
        if (prefs == null) {
            prefs = context.getSharedPreferences("fake_call", Context.MODE_PRIVATE);
        }
        if (prefs == null) {
            prefs = context.getSharedPreferences("fake_call", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * Reads versionCode from the app's own PackageInfo on the first call and serves the cached
     * value afterwards. A lookup failure is printed and 0 is returned.
     */
    public static int getVersionCode(Context context){
        if (cachedVersionCode == 0) {
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                cachedVersionCode = pi.versionCode;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachedVersionCode;
    }

    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static String getPhotoDir(Context context) {
        // Passes the relative path separator + FakeCall + separator + photo + separator to
        // StorageHelper.getDirPath and returns its result; getVoiceDir does the same with voice.
        return StorageHelper.getInstance().getDirPath(context, File.separator + "FakeCall" + File.separator + "photo" + File.separator);
    }

    public static String getVoiceDir(Context context) {
        return StorageHelper.getInstance().getDirPath(context, File.separator + "FakeCall" + File.separator + "voice" + File.separator);
    }

    // Uses the local file's name if it exists, otherwise asks the content provider for the display name.
    public static String getFileName(Context context, MessageConfig mmsMessage) {
        String filePath = mmsMessage.getAttachmentPath();
        String fileName = "";
        // Both an empty path and the literal text null count as having no local file.
        // getAttachmentPath must not return null, or equals throws before any fallback runs.
        if (!filePath.equals("") && !filePath.equals("null")) {
            File file = new File(filePath);
            if (file.exists()) {
                fileName = file.getName();
            }
        }
        // Reached when there is no path or the file no longer exists. The attachment URI is
        // queried for DISPLAY_NAME and only the first row is read; any error is logged and the
        // empty string is returned.
        if (fileName.equals("")) {
            Cursor cursor = null;
            try {
                String[] proj = {OpenableColumns.DISPLAY_NAME};
                cursor = context.getContentResolver().query(Uri.parse(mmsMessage.getAttachmentUri()), proj, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        int column_index = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
                        fileName = cursor.getString(column_index);
                    }
                }
            } catch (Exception e2) {
                Analytics.logError(context, "FileUtils/getFileNameByUri", e2, false);
                e2.printStackTrace();
            } finally {
                if (cursor != null) {
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
        }
        return fileName;
    }

    /**
     * Returns the SIZE column of the first row for the URI. A null cursor, no row or any exception
     * returns 0, so an empty file and a failed lookup give the same answer.
     */
    public static long getFileSize(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            String[] proj = {OpenableColumns.SIZE};
            cursor = context.getContentResolver().query(uri, proj, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE));
            }
        } catch (Exception e) {
            Analytics.logError(context, "FileUtils/getFileSizeByUri", e, false);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return 0;
    }

    public static String getHandlerAction() {
        // Fixed action string; any sender and receiver of this intent must use the same value.
        return "com.midedor.fake.call.handler_action";
    }

    /**
     * photoUri is a full URI, not a numeric id. Returns null if either argument is null, there
     * is no row or no photo blob, or decoding fails. Exceptions are logged, not thrown.
     */
    public static Drawable loadContactPhotoDrawable(ContentResolver cr, String photoUri) {
        Drawable drawable = null;
        if (cr != null && photoUri != null) {
            ByteArrayInputStream bin = null;
            byte[] data = null;
            Cursor c = null;
            try {
                c = cr.query(Uri.parse(photoUri), new String[]{ ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
                if (c != null) {
                    if (c.moveToNext()) {
                        // Only the PHOTO column was requested, so index 0 is the image blob of the
                        // first row. A null blob leaves the result null.
                        data = c.getBlob(0);
                        if (data != null) {
                            bin = new ByteArrayInputStream(data);
                            if (bin != null) {
                                drawable = Drawable.createFromStream(bin, "");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (c != null && !c.isClosed()) {
                        c.close();
                    }
                    if (bin != null) {
                        bin.close();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        return drawable;
    }

    /**
     * Runs the same query and cleanup as loadContactPhotoDrawable but decodes the blob with
     * BitmapFactory. It returns null on a null argument, a missing row or blob, undecodable bytes,
     * or any exception.
     */
    public static Bitmap loadContactPhotoBitmap(ContentResolver cr, String photoUri) {
        Bitmap bitmap = null;
        if (cr != null && photoUri != null) {
            ByteArrayInputStream bin = null;
            byte[] data = null;
            Cursor c = null;
            try {
                c = cr.query(Uri.parse(photoUri), new String[]{ ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
                if (c != null) {
                    if (c.moveToNext()) {
                        data = c.getBlob(0);
                        if (data != null) {
                            bin = new ByteArrayInputStream(data);
                            if (bin != null) {
                                bitmap = BitmapFactory.decodeStream(bin);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (c != null && !c.isClosed()) {
                        c.close();
                    }
                    if (bin != null) {
                        bin.close();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * On KitKat or later, a non-empty stored default package is opened through its launch intent,
     * which is null if that package has no launcher entry. Otherwise, and on older versions, a
     * MAIN intent of type vnd.android-dir/mms-sms over the conversations URI is built. On an
     * exception the last assigned intent, at first an empty one, is returned.
     */
    public static Intent getDefaultSmsIntent(Context context) {
        Intent intent = new Intent();
        try {
            if (CallUtils.isKitKatOrLater()) {
                String packageName = AppSettings.getInstance(context).getDefaultPackageName();
                if (packageName.equals("")) {
                    Uri smsUri = Uri.withAppendedPath(Uri.parse("content://mms-sms/"), "conversations");
                    intent = new Intent(Intent.ACTION_MAIN, smsUri);
                    // NEW_TASK lets callers start this intent from a non-activity Context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.setType("vnd.android-dir/mms-sms");
                } else {
                    intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                }
            } else {
                Uri smsUri = Uri.withAppendedPath(Uri.parse("content://mms-sms/"), "conversations");
                intent = new Intent(Intent.ACTION_MAIN, smsUri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction(Intent.ACTION_MAIN);
                intent.setType("vnd.android-dir/mms-sms");
            }
        } catch (Exception e) {
            Analytics.logError(context, "Utils/openDefaultSMS", e, false);
            e.printStackTrace();
        }
        return intent;
    }

    /**
     * aType 0 selects the SMS icon and any other value the MMS icon. The drawable is looked up by
     * name inside the com.android.mms package.
     */
    public static Bitmap getSmsNotifyIcon(Context context, int aType) {
        Bitmap bitmap = null;
        try {
            Context smsContext = context.createPackageContext("com.android.mms", Context.CONTEXT_IGNORE_SECURITY);
            int notifyIconId = 0;
            if (aType == 0) {
                notifyIconId = smsContext.getResources().getIdentifier("stat_notify_sms", "drawable", "com.android.mms");
            } else {
                notifyIconId = smsContext.getResources().getIdentifier("stat_notify_mms", "drawable", "com.android.mms");
            }
            // An unknown name gives an id of 0, which decodes to null and then takes the
            // bundled-icon path.
            bitmap = BitmapFactory.decodeResource(smsContext.getResources(), notifyIconId);
            // A missing drawable decodes to null without throwing; the bundled copies stand in.
            if (bitmap == null) throw new Resources.NotFoundException();
        } catch (Exception e) {
            e.printStackTrace();
            if (aType == 0) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.stat_notify_sms);
            } else {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.stat_notify_mms);
            }
        } catch (Error e2) {
            e2.printStackTrace();
            if (aType == 0) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.stat_notify_sms);
            } else {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.stat_notify_mms);
            }
        }
        return bitmap;
    }

    /**
     * Returns a new bitmap of the same size in which only the pixels inside the inscribed oval are
     * kept, and leaves the source unchanged. A 200x100 input gives an ellipse 200 wide and 100
     * tall, while a square input gives a circle. The source must be non-null.
     */
    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        Bitmap output = null;
        try {
            // ARGB_8888 is tried first. Any failure, including an Error, retries at ARGB_4444,
            // which uses half the bytes per pixel, and a failure of that retry is not caught here.
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            e.printStackTrace();
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
        } catch (Error e2) {
            e2.printStackTrace();
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
        }
        Canvas canvas = new Canvas(output);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        // The oval must be drawn first because it acts as the mask. SRC_IN then keeps bitmap
        // pixels only where the oval already has alpha, and the corners outside it stay
        // transparent.
        canvas.drawOval(rectF, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rectF, paint);
        return output;
    }

    /**
     * Copies source into destination. Returns true only if the whole stream was written without
     * an exception.
     */
    public static boolean copyUri(Context context, Uri destination, Uri source) {
        boolean result = false;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(source);
            // A failure while opening, reading or writing lands in the catch and leaves result
            // false. Bytes already written to the destination stay there.
            out = context.getContentResolver().openOutputStream(destination);

            // Copies in 1024-byte chunks and writes only the count that read returned; -1 marks
            // the end of the stream.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return result;
    }

}
