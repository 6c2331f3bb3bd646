/*
 * Handles the six rows of the attachment chooser dialog for the message screen by launching a pick
 * or capture activity whose result returns to FragmentMessage. Rows 0, 2 and 4 pick a photo, video
 * or audio from external media and retry with internal media if that launch throws. Rows 1, 3 and
 * 5 capture a photo, video or audio. The request codes are 0 for a picked photo, 3 for a taken
 * photo, 1 for any video and 2 for any audio, so the video and audio results do not say whether
 * they were picked or recorded.
 */
package com.midedor.fake.call.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.midedor.baselib.utils.AppUtils;
import com.midedor.fake.call.util.Analytics;
import com.midedor.fake.call.util.CallUtils;

import java.io.File;

class AttachmentPickerListener implements DialogInterface.OnClickListener {

    final FragmentMessage message;

    AttachmentPickerListener(FragmentMessage message) {
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                // The outer try also catches failures in the analytics call or the inner fallback,
                // so a click never crashes the dialog.
                try {
                    Analytics.logEvent(message.getActivity(), "短信", "获取照片", "");
                    try {
                        Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        message.startActivityForResult(pickPhoto, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Analytics.logError(message.getActivity(), "sms/get head photo 1", e, false);
                        // The second attempt asks for internal storage media when no activity
                        // handled the external media URI.
                        try {
                            Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                            message.startActivityForResult(pickPhoto, 0);
                        } catch (Exception eee) {
                            Analytics.logError(message.getActivity(), "sms/get head photo 2", eee, false);
                            eee.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    Analytics.logEvent(message.getActivity(), "短信", "拍照", "");
                    Intent takePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The output file is kept on the fragment before the camera starts. The camera
                    // writes to that file rather than returning the image, so the file's path is
                    // the only way to find the result.
                    message.photoFile = new File(CallUtils.getPhotoDir(message.getActivity()),
                            AppUtils.getInstance().newFileName() + ".jpeg");
                    takePhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(message.photoFile));
                    message.startActivityForResult(takePhoto, 3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    Analytics.logEvent(message.getActivity(), "短信", "获取视频", "");
                    try {
                        Intent pickVideo = new Intent(Intent.ACTION_PICK,
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                        message.startActivityForResult(pickVideo, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Analytics.logError(message.getActivity(), "sms/get video 1", e, false);
                        try {
                            Intent pickVideo = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Video.Media.INTERNAL_CONTENT_URI);
                            message.startActivityForResult(pickVideo, 1);
                        } catch (Exception eee) {
                            Analytics.logError(message.getActivity(), "sms/get video 2", eee, false);
                            eee.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    Analytics.logEvent(message.getActivity(), "短信", "录制视频", "");
                    Intent captureVideo = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    // Video quality 0 asks the recorder for low quality, which keeps clips small.
                    captureVideo.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                    // 1024 * 1024 * 5 = 5,242,880 bytes, a 5 MB cap on the recording.
                    captureVideo.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1024 * 1024 * 5);
                    message.startActivityForResult(captureVideo, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    Analytics.logEvent(message.getActivity(), "短信", "获取音频", "");
                    try {
                        Intent pickAudio = new Intent(Intent.ACTION_PICK,
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                        message.startActivityForResult(pickAudio, 2);
                    } catch (Exception e) {
                        Analytics.logError(message.getActivity(), "sms/get audio 1", e, false);
                        e.printStackTrace();
                        // Same internal-storage fallback as for photos and videos, here for audio.
                        try {
                            Intent pickAudio = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Audio.Media.INTERNAL_CONTENT_URI);
                            message.startActivityForResult(pickAudio, 2);
                        } catch (Exception eee) {
                            Analytics.logError(message.getActivity(), "sms/get video 2", eee, false);
                            eee.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                try {
                    Analytics.logEvent(message.getActivity(), "短信", "录制音频", "");
                    Intent captureAudio = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
                    // The same 5,242,880-byte cap is applied to the sound recorder.
                    captureAudio.putExtra(MediaStore.Audio.Media.EXTRA_MAX_BYTES, 5 * 1024 * 1024);
                    message.startActivityForResult(captureAudio, 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

}
