/*
 * Handles a long-click action described by a JSON object. When its "type" is 1, it shows a bottom
 * sheet whose first item requests storage permissions, downloads the image named by "data", and
 * registers the saved file with the media library. The optional lifecycle callback gets false when
 * permission is refused and true once the file is saved and announced. Instances come from
 * newInstance and are driven by calling handler with a host activity.
 */
package com.tds.moment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.tds.common.permission.RequestPermissionCallback;
import com.tds.common.permission.TdsPermission;
import com.tds.moment.image.NetSaveImageHelper;
import com.tds.moment.image.SaveImageCallback;
import com.tds.moment.view.BottomSheet;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class LongClickHandler {

  private JSONObject mData;
  private ClickEventLifecycleCallback mCallback;
  /**
   * Value of the JSON "type" field that selects the save-image action.
   */
  private static final int SAVE_IMAGE = 1;

  public interface ClickEventLifecycleCallback {

    void onFinally(boolean success);
  }

  private LongClickHandler(JSONObject data, ClickEventLifecycleCallback callback) {
    mData = data;
    mCallback = callback;
  }

  public static LongClickHandler newInstance(JSONObject data, ClickEventLifecycleCallback callback) {
    return new LongClickHandler(data, callback);
  }

  /**
   * Returns at once without data; optInt gives 0 for a missing type, which falls to the default
   * branch.
   */
  public void handler(Activity activity) {
    if (mData == null) {
      return;
    }
    int type = mData.optInt("type");
    switch (type) {
      case SAVE_IMAGE:
        saveImageToMedia(activity);
        break;
      default:
        break;
    }
  }

  public void saveImageToMedia(final Activity activity) {
    String title = "保存图片";
    BottomSheet.newInstance(new BottomSheet.OnItemClickListener() {
      @Override
      public void onClick(int pos,  String text) {

        // Only position 0, the first sheet item, acts; other positions leave the callback
        // uncalled.
        switch (pos) {
          case 0:
            TdsPermission.with(activity).permission("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
                .forwardSetting("访问文件请求", "开启后才能保存图片")
                .request(new RequestPermissionCallback() {
              @Override
              public void onResult(boolean allRequestPass, List<String> grantedList, List<String> failList) {
                if (allRequestPass) {
                  notifyMediaRefresh(activity);
                } else {
                  if (mCallback != null) {
                    mCallback.onFinally(false);
                  }
                }
              }
            });
            break;
          default:
            break;
        }
      }
    }, title).show(activity.getFragmentManager(), BottomSheet.TAG);
  }

  //保存图片并通知媒体库刷新
  private void notifyMediaRefresh(final Activity activity) {
    NetSaveImageHelper.download(mData.optString("data"), new SaveImageCallback() {
      @Override
      public void callback(boolean success, File file) {
        // Nothing further happens unless the activity is present, the download succeeded and the
        // file exists on disk.
        if (activity != null && success && file.exists()) {
          // From API 24 a media-scanner broadcast is sent for the file URI; older versions insert
          // a row into the external images table and broadcast the returned content URI.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
          } else {
            //插入相册
            ContentResolver resolver = activity.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            activity.sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", uri));
          }
          if (mCallback != null) {
            mCallback.onFinally(true);
          }
        }
      }
    });
  }
}
