/*
 * ListView adapter for a one-to-one chat. Each ChatMessage is drawn with either the sent or the
 * received layout, chosen from getIsMeSend, and shows text (type "1"), an image sized from its
 * aspect ratio (types "2" and "3") or a voice clip (type "4"). A time header appears when a
 * message is more than 300 apart from the one before it. Taps open the profile, the photo viewer
 * or playback. Voice clips are downloaded into the external cache before they play.
 * curAudioBarVoice and curAudioMessage record the last tapped clip, so late download callbacks and
 * recycled rows don't start or keep an animation for the wrong message.
 */
package com.elvelia.bottle.biz.adapter;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.elvelia.bottle.R;
import com.elvelia.bottle.audio.library.AudioPlayManager;
import com.elvelia.bottle.audio.library.IAudioPlayListener;
import com.elvelia.bottle.biz.bean.ChatMessage;
import com.elvelia.bottle.biz.user.UserPageActivity;
import com.elvelia.bottle.utils.DensityUtils;
import com.elvelia.bottle.utils.FileUtil;
import com.elvelia.bottle.utils.StringUtils;
import com.elvelia.bottle.widget.VoiceImageView;
import com.elvelia.bottle.widget.photoviewer.PhotoViewerActivity;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Adapter_ChatMessage extends BaseAdapter {
    LayoutInflater inflater;

    class ViewHolder {
        private TextView tv_sendtime;
        private TextView tv_content;
        private TextView tv_isRead;
        private TextView tv_display_name;
        private ImageView tv_image;
        private View audioBar;
        private TextView audioBarDuration;
        private VoiceImageView audioBarVoice;
        private ImageView avatar;
        private ImageView sending_iv;
    }

    /**
     * The constructor replaces this with the caller's list object, so the clear and add calls in
     * the setters below change that same list.
     */
    List<ChatMessage> mChatMessageList = new ArrayList<ChatMessage>();
    Context context;
    OnMultiListener listener;
    View.OnClickListener ac;
    String userAvatar = "";
    String anotherAvatar = "";
    String anotherSex = "";
    /**
     * fromUid is opened as the profile for the user's own messages, toUid for the other side's.
     */
    String fromUid,toUid;
    /**
     * The voice icons from the previous tap and the latest tap. The previous one is stopped when a
     * new clip starts, and the latest one is compared in callbacks to ignore taps that are no
     * longer current.
     */
    private VoiceImageView preAudioBarVoice, curAudioBarVoice;
    /**
     * The message of the latest voice tap. Download callbacks compare it by identity and getView
     * compares it by content.
     */
    private ChatMessage curAudioMessage;
    /**
     * Sub-folder of the external cache directory where downloaded clips are stored and reused on
     * later taps.
     */
    private static final String AUDIO_DIR_NAME = "chat_audio";

    public void setUserAvatar(String avatar) {
        this.userAvatar = avatar;
    }

    public void setAnotherAvatar(String avatar) {
        this.anotherAvatar = avatar;
    }

    public void setAnotherSex(String sex) {
        this.anotherSex = sex;
    }

    public List<ChatMessage> getmChatMessageList() {
        return mChatMessageList;
    }

    /**
     * Copies the items into the list the adapter holds instead of keeping the argument.
     */
    public void setmChatMessageList(List<ChatMessage> mChatMessageList) {
        this.mChatMessageList.clear();
        this.mChatMessageList.addAll(mChatMessageList);
        notifyDataSetChanged();
    }

    /**
     * Prepends the items, for example older history shown above. Every existing position moves
     * down by the number of inserted items.
     */
    public void insertmChatMessageList(List<ChatMessage> mChatMessageList) {
        this.mChatMessageList.addAll(0, mChatMessageList);
        notifyDataSetChanged();
    }

    public void insertmChatMessage(ChatMessage mChatMessage) {
        this.mChatMessageList.add(mChatMessage);
        notifyDataSetChanged();
    }

    /**
     * pos must be a valid index. In getView, an id of "-1" shows the loading spinner and "-2"
     * shows the error icon on own image messages. Any other id leaves the indicator hidden.
     */
    public void updateImageStatus(int pos, String message_id) {
        this.mChatMessageList.get(pos).setMessage_id(message_id);
        notifyDataSetChanged();
    }

    public Adapter_ChatMessage(String fromUid, String toUid, Context context, List<ChatMessage> mChatMessageList, OnMultiListener listener) {
        this.fromUid = fromUid;
        this.toUid = toUid;
        this.mChatMessageList = mChatMessageList;
        this.context = context;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getViewTypeCount() {
        // Must match the two values, 0 and 1, that getItemViewType returns, or ListView could hand
        // a recycled row of the wrong layout to getView.
        return 2;
    }

    // ListView需要按type来重用convertView。
    // ListView会缓存不同type的convertView，如果convertView的type和要showView的type不一致，ListView不会从缓存中拿convertView传给getView(int postion, View convertView, ViewGroup parent)
    @Override
    public int getItemViewType(int position) {
        // Own messages are type 0 and all others are type 1, so a recycled convertView always
        // comes from the same layout and its ViewHolder fields match.
        if (mChatMessageList.get(position).getIsMeSend() == 1)
            return 0;
        else
            return 1;
    }

    @Override
    public int getCount() {
        return mChatMessageList.size();
    }

    @Override
    public Object getItem(int position) {
        return mChatMessageList.get(position);
    }

    @Override
    public long getItemId(int pos) {
        // The id is just the position, so ids shift whenever items are inserted at the front.
        return pos;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final ChatMessage mChatMessage = mChatMessageList.get(position);
        String content = mChatMessage.getContent();
        String last_time = StringUtils.formatChatTime(mChatMessage.getLast_time());
        final int isMeSend = mChatMessage.getIsMeSend();
        mChatMessage.getIsRead();

        // A new row is inflated by sender. Only the received layout binds tv_display_name, and
        // only the sent layout binds tv_isRead and sending_iv, so those fields stay null for the
        // other kind of row.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            if (isMeSend == 0) {// 对方发来的消息
                convertView = inflater.inflate(R.layout.item_chat_receive_text, parent, false);
                viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                viewHolder.tv_sendtime = (TextView) convertView.findViewById(R.id.tv_sendtime);
                viewHolder.tv_display_name = (TextView) convertView.findViewById(R.id.tv_display_name);
                viewHolder.avatar = (ImageView) convertView.findViewById(R.id.jmui_avatar_iv);
            } else {
                convertView = inflater.inflate(R.layout.item_chat_send_text, parent, false);
                viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                viewHolder.tv_sendtime = (TextView) convertView.findViewById(R.id.tv_sendtime);
                viewHolder.tv_isRead = (TextView) convertView.findViewById(R.id.tv_isRead);
                viewHolder.avatar = (ImageView) convertView.findViewById(R.id.jmui_avatar_iv);
                viewHolder.sending_iv = (ImageView) convertView.findViewById(R.id.jmui_sending_iv);
            }
            // These four ids are looked up in both layouts.
            viewHolder.tv_image = (ImageView) convertView.findViewById(R.id.tv_image);
            viewHolder.audioBar = convertView.findViewById(R.id.audioBar);
            viewHolder.audioBarVoice = (VoiceImageView) convertView.findViewById(R.id.audioBarVoice);
            viewHolder.audioBarDuration = (TextView) convertView.findViewById(R.id.audioBarDuration);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 显示消息时间
        if (position > 0) {
            ChatMessage preChatMessage = mChatMessageList.get(position - 1);
            long diffTime = StringUtils.calDateDifferent(preChatMessage.getLast_time(), mChatMessage.getLast_time());
            // 相隔大于300秒，显示日期
            if (diffTime > 300) {
                viewHolder.tv_sendtime.setVisibility(View.VISIBLE);
                viewHolder.tv_sendtime.setText(last_time);
            } else {
                viewHolder.tv_sendtime.setVisibility(View.GONE);
            }
        } else {
            viewHolder.tv_sendtime.setVisibility(View.VISIBLE);
            viewHolder.tv_sendtime.setText(last_time);
        }

        // Resets the indicator that a recycled sent row may still show. The image branch below
        // turns it on again only for pending or failed ids.
        if (isMeSend == 1 && viewHolder.sending_iv != null) {// 我发过去的消息
            viewHolder.sending_iv.setVisibility(View.GONE);
        }

        // 消息类型判断
        if (mChatMessage.getType().equals("1")) {
            viewHolder.tv_image.setVisibility(View.GONE);
            viewHolder.audioBar.setVisibility(View.GONE);
            viewHolder.tv_content.setVisibility(View.VISIBLE);
            viewHolder.tv_content.setText(content);
        } else if (mChatMessage.getType().equals("2") || mChatMessage.getType().equals("3")) {
            viewHolder.audioBar.setVisibility(View.GONE);
            viewHolder.tv_content.setVisibility(View.GONE);
            viewHolder.tv_image.setVisibility(View.VISIBLE);
            try {
                ViewGroup.LayoutParams layoutParams = viewHolder.tv_image.getLayoutParams();
                // size holds the width-to-height ratio, and an empty value means 0.75. For type
                // "2" with size "2" the box is 180×90 dp, and with "0.5" it is 90×180 dp. For type
                // "3" the longer edge is capped at 120 dp. A non-numeric size throws here, is
                // caught, and leaves the previous layout params in place.
                float whPx = Float.parseFloat(mChatMessage.getSize().isEmpty() ? "0.75" : mChatMessage.getSize());
                float maxPx = 180f;
                if (mChatMessage.getType().equals("3")) maxPx = 120f;
                if (whPx >= 1) {
                    layoutParams.width = DensityUtils.dp2px(context, maxPx);
                    layoutParams.height = DensityUtils.dp2px(context, maxPx / whPx);
                } else {
                    layoutParams.width = DensityUtils.dp2px(context, maxPx * whPx);
                    layoutParams.height = DensityUtils.dp2px(context, maxPx);
                }
                viewHolder.tv_image.setLayoutParams(layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // content is the image source, drawn with 4 dp rounded corners over a gray
            // placeholder.
            Glide.with(context).load(content).placeholder(R.color.colorImageGray).transform(new RoundedCorners(DensityUtils.dp2px(context, 4))).into(viewHolder.tv_image);
            if (isMeSend == 1) {
                if (mChatMessage.getMessage_id().equals("-1")) {
                    Glide.with(context).load(R.drawable.loading).into(viewHolder.sending_iv);
                    viewHolder.sending_iv.setVisibility(View.VISIBLE);
                } else if (mChatMessage.getMessage_id().equals("-2")) {
                    Glide.with(context).load(R.drawable.jmui_send_error_normal).into(viewHolder.sending_iv);
                    viewHolder.sending_iv.setVisibility(View.VISIBLE);
                }
            }
        } else if (mChatMessage.getType().equals("4")) {
            viewHolder.tv_content.setVisibility(View.GONE);
            viewHolder.tv_image.setVisibility(View.GONE);
            viewHolder.audioBar.setVisibility(View.VISIBLE);
            // For voice messages, size holds the duration, so "12" is shown as 12''.
            viewHolder.audioBarDuration.setText(String.format("%s''", mChatMessage.getSize()));
            // A recycled row whose icon is the one animating but that now shows a different clip
            // gets its animation stopped, so the animation doesn't appear on the wrong message.
            // The player itself keeps running.
            if (viewHolder.audioBarVoice == curAudioBarVoice && !mChatMessage.getContent().equals(curAudioMessage.getContent())) {
                viewHolder.audioBarVoice.stopPlay();
            }
        }

        if(isMeSend == 1) {
            // Own rows use userAvatar. Other rows use anotherAvatar with a placeholder by sex: "1"
            // picks the man drawable and any other value picks the woman drawable.
            Glide.with(context).load(userAvatar)
                    .placeholder(R.color.colorImageGray)
                    .transform(new CenterCrop(), new RoundedCorners(12))
                    .into(viewHolder.avatar);
        } else {
            Glide.with(context).load(anotherAvatar)
                    .placeholder(anotherSex.equals("1") ? R.drawable.man_avatar : R.drawable.woman_avatar)
                    .transform(new CenterCrop(), new RoundedCorners(12))
                    .into(viewHolder.avatar);
        }

        // 查看消息图片
        viewHolder.tv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickChatImage(mChatMessage.getContent());
            }
        });

        // 查看个人信息
        final ViewHolder finalViewHolder = viewHolder;
        viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickUserAvatar(finalViewHolder, mChatMessage);
            }
        });

        viewHolder.audioBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAudio(finalViewHolder, mChatMessage);
            }
        });
        viewHolder.tv_content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickContent(finalViewHolder, mChatMessage);
                return true;
            }
        });

        return convertView;
    }

    /**
     * A one-item dialog. Choosing it copies the message's full content to the clipboard as plain
     * text.
     */
    private void onLongClickContent(ViewHolder viewHolder, ChatMessage mChatMessage) {
        String[] items = {"复制"};
        new AlertDialog.Builder(context).setTitle("").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("Label", mChatMessage.getContent()));
            }
        }).show();
    }

    private void onClickUserAvatar(ViewHolder viewHolder, ChatMessage mChatMessage) {
        Intent intent = new Intent(context, UserPageActivity.class);
        if (mChatMessage.getIsMeSend() == 1) {
            intent.putExtra("uid", fromUid);
        } else {
            intent.putExtra("uid", toUid);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the viewer with a list of one path, starting at position 0.
     */
    private void onClickChatImage(String src) {
        final ArrayList<String> paths = new ArrayList<String>(){{add(src);}};
        Intent intent = new Intent(context, PhotoViewerActivity.class);
        intent.putStringArrayListExtra("paths", paths);
        intent.putExtra("position", 0);
        context.startActivity(intent);
    }

    /**
     * If the tapped icon is already animating, the tap acts as stop: both the animation and the
     * player stop. Otherwise the previous icon and the player stop, this icon starts animating,
     * and the clip plays from the cached file, or after it has been downloaded.
     */
    private void onClickAudio(final ViewHolder viewHolder, final ChatMessage mChatMessage) {
        preAudioBarVoice = curAudioBarVoice;
        curAudioBarVoice = viewHolder.audioBarVoice;
        curAudioMessage = mChatMessage;
        // The bar captured here lets the download callbacks check whether this tap is still the
        // current one.
        final VoiceImageView bar = curAudioBarVoice;

        if (curAudioBarVoice.animation.isRunning()) {
            curAudioBarVoice.stopPlay();
            AudioPlayManager.getInstance().stopPlay();
        } else {
            if (preAudioBarVoice != null) {
                preAudioBarVoice.stopPlay();
                AudioPlayManager.getInstance().stopPlay();
            }

            curAudioBarVoice.startPlay();
            String fileName = FileUtil.getFileName(mChatMessage.getContent());
            final File audioFile = new File(context.getExternalCacheDir(), AUDIO_DIR_NAME + "/" + fileName);
            // The clip is downloaded only when no cached file exists. Later taps play the file
            // directly.
            if (!audioFile.exists()) {
                FileDownloader.getImpl().create(mChatMessage.getContent())
                    .setPath(audioFile.getAbsolutePath())
                    .setListener(new FileDownloadListener() {
                        @Override
                        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void completed(BaseDownloadTask task) {
                            // Plays the clip only if this icon and message are still the current
                            // ones and the animation is still running. If the user tapped another
                            // clip or stopped this one, the file stays cached but doesn't play.
                            if (bar == curAudioBarVoice && mChatMessage == curAudioMessage && bar.animation.isRunning()) {
                                playAudio(audioFile);
                            }
                        }

                        @Override
                        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {
                            // On a failed download, stops the animation only if this tap is still
                            // current, so a newer clip's animation isn't touched.
                            if (bar == curAudioBarVoice && mChatMessage == curAudioMessage) {
                                bar.stopPlay();
                            }
                        }

                        @Override
                        protected void warn(BaseDownloadTask task) {

                        }

                        @Override
                        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {

                        }

                        @Override
                        protected void blockComplete(BaseDownloadTask task) {

                        }
                    })
                    .start();
            } else {
                playAudio(audioFile);
            }
        }
    }

    /**
     * Plays through the shared AudioPlayManager. On completion, whichever icon curAudioBarVoice
     * holds at that moment is stopped, not necessarily the icon that started this clip.
     */
    private void playAudio(File audioFile) {
        Uri uri = Uri.fromFile(audioFile);
        AudioPlayManager.getInstance().startPlay(context, uri, new IAudioPlayListener() {
            @Override
            public void onStart(Uri audioUri) {
            }

            @Override
            public void onStop(Uri audioUri) {

            }

            @Override
            public void onComplete(Uri audioUri) {
                curAudioBarVoice.stopPlay();
            }
        });
    }

    /**
     * Callback handed in through the constructor and stored in listener.
     */
    public interface OnMultiListener {
        public void onClickItemView();
    }

}
