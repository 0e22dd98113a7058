/*
 * Hosts the chat input's voice-recording panel. It inflates a layout holding a RecordAudioView and
 * registers itself as that view's callback. When a recording finishes, the file is uploaded
 * through AliOssUtil. On success, the returned URL and the duration are handed to the
 * OnOperationListener on the main thread. The local recording is then moved into an external cache
 * folder, named after the URL. If no listener has been set when the upload completes, nothing is
 * sent and the file is not moved.
 */
package com.elvelia.bottle.biz.chat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvelia.bottle.R;
import com.elvelia.bottle.alioss.AliOssUtil;
import com.elvelia.bottle.audio.RecordAudioView;
import com.elvelia.bottle.utils.FileUtil;

import java.io.File;

public class VoiceFragment extends SupportFragment implements RecordAudioView.OnVoiceButtonCallBack {

    /**
     * Subfolder of the external cache directory where recordings are kept once they have been
     * sent.
     */
    private static final String AUDIO_DIR_NAME = "chat_audio";

    /**
     * Holds the latest reported recording; it is assigned before the upload starts, so it is set
     * even if the upload fails.
     */
    private File curVoiceFile;

    RecordAudioView recordAudioView;
    private OnOperationListener listener;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.chat_fragment_voice, null);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initWidget(View view) {
        recordAudioView = (RecordAudioView) view.findViewById(R.id.RecordAudioView);
        // Routes the view's recording callbacks to onRecordSuccess in this fragment.
        recordAudioView.setOnVoiceButtonCallBack(this);
    }

    @Override
    public void onRecordSuccess(final File file, final int duration) {

        curVoiceFile = file;
        AliOssUtil.uploadFile(mContext, "chat-audio", file.getAbsolutePath(), new AliOssUtil.IAliOSSUploadListener() {
            @Override
            public void onUploadResult(boolean result, final String url) {
                // A failed upload is dropped silently: the listener is not called and the recorded
                // file stays where it is.
                if(!result) {
                    return;
                }

                // The listener call and the file move are posted to the main looper, so they run
                // on the UI thread whatever thread the upload result arrives on.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null) {
                            // 语音类型
                            listener.send(url, "4", Integer.toString(duration));

                            File newFile = new File(mContext.getExternalCacheDir(), AUDIO_DIR_NAME);
                            if (!newFile.exists()) {
                                newFile.mkdirs();
                            }
                            // The cached copy is named after the uploaded object's URL rather than
                            // after the original recording.
                            String audioName = FileUtil.getFileName(url);
                            File audioFile = new File(mContext.getExternalCacheDir(), AUDIO_DIR_NAME  + "/" + audioName);
                            FileUtil.reNamePathFile(file, audioFile);
                        }
                    }
                });
            }

            @Override
            public void onUploadProgress(long progress, long total) {

            }
        });
    }

    public void setOnOperationListener(OnOperationListener onOperationListener) {
        this.listener = onOperationListener;
    }
}
