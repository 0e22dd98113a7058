/*
 * Shows one post (a "dynamic") and its comments, loaded from the server by the id in the launching
 * intent. The user can like the post, comment on it or reply to a comment, and the post's author
 * can change its visibility, pin it or delete it. onCreate binds the views and initWidget wires
 * the listeners; initData then sends the detail and comment requests, and each response handler
 * parses a ResultBean with fastjson. A non-zero code shows the server message; otherwise the
 * handler fills the views. The loaded post in obj and the pending comment fields are shared state:
 * keyboard and row taps fill them, writeDynamicComment posts them and clearCommentValue resets
 * them. Likes change the local model and views first and send the request afterwards, and
 * successful comments, likes and deletions are announced by broadcast.
 */
package com.elvelia.bottle.biz.dynamic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.elvelia.bottle.App;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.audio.library.AudioPlayManager;
import com.elvelia.bottle.audio.library.IAudioPlayListener;
import com.elvelia.bottle.base.adapter.MsAdapter;
import com.elvelia.bottle.biz.bean.BasicEntity;
import com.elvelia.bottle.biz.bean.DynamicCommentItem;
import com.elvelia.bottle.biz.bean.DynamicItem;
import com.elvelia.bottle.biz.bean.DynamicItemAssets;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.bean.UserInfo;
import com.elvelia.bottle.biz.chat.ChatKeyboardSimple;
import com.elvelia.bottle.biz.chat.OnOperationListener;
import com.elvelia.bottle.biz.chat.bean.Emojicon;
import com.elvelia.bottle.biz.chat.bean.Faceicon;
import com.elvelia.bottle.biz.user.FeedbackActivity;
import com.elvelia.bottle.biz.user.UserPageActivity;
import com.elvelia.bottle.utils.DensityUtils;
import com.elvelia.bottle.utils.FileUtil;
import com.elvelia.bottle.utils.StatusBarUtils;
import com.elvelia.bottle.utils.StringUtils;
import com.elvelia.bottle.widget.BadgeLinearLayoutList;
import com.elvelia.bottle.widget.ObservableScrollView;
import com.elvelia.bottle.widget.VoiceImageView;
import com.elvelia.bottle.widget.flow.tag.TagFlowAdapter;
import com.elvelia.bottle.widget.flow.tag.TagFlowLayout;
import com.elvelia.bottle.widget.ninegrid.ImageInfo;
import com.elvelia.bottle.widget.ninegrid.NineGridView;
import com.elvelia.bottle.widget.ninegrid.preview.NineGridViewClickAdapter;
import com.elvelia.bottle.widget.photoviewer.VideoViewerActivity;
import com.elvelia.bottle.widget.toggle.SwitchButton;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.opensource.svgaplayer.SVGAImageView;
import com.sum.slike.SuperLikeLayout;

import cz.msebera.android.httpclient.Header;

import io.github.rockerhieu.emojicon.EmojiconEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DynamicDetailActivity extends AppCompatActivity {
    /**
     * The annotated views below are injected by ButterKnife.bind in onCreate, so they are null
     * before that call. getDynamicDetail also looks several of the same ids up again with
     * findViewById into locals of the same names.
     */
    @BindView(R.id.actionLy)
    View actionLy;

    @BindView(R.id.tv_username)
    TextView tv_username;

    @BindView(R.id.tv_content)
    TextView tv_content;

    @BindView(R.id.tv_createTime)
    TextView tv_createTime;

    @BindView(R.id.super_like_layout)
    SuperLikeLayout superLikeLayout;

    @BindView(R.id.scrollView)
    ObservableScrollView scrollView;

    @BindView(R.id.listView)
    ListView listView;

    @BindView(R.id.avatar)
    ImageView avatar;

    @BindView(R.id.nineGrid)
    NineGridView nineGrid;

    @BindView(R.id.chatKeyboard)
    ChatKeyboardSimple chatKeyboard;

    @BindView(R.id.edit_input)
    EmojiconEditText editInput;

    @BindView(R.id.firstComment)
    TextView firstComment;

    @BindView(R.id.backLy)
    View backLy;

    /**
     * The same object as this activity. Anonymous listeners and HTTP handlers use it as their
     * Context without qualifying the outer instance.
     */
    private Context mContext;
    private App app;

    /**
     * These three fields hold the pending comment: the text or an image URL, a type code and a
     * size string. send and selectedFace fill them, writeDynamicComment posts them, and
     * clearCommentValue resets all three to empty strings.
     */
    private String mcontent = "";
    private String mtype = "";
    private String msize = "";

    /**
     * The reply target comes from a tapped comment row. For a top-level comment all three fields
     * stay empty and are still sent as empty strings. hideKeyBoard clears them only when the input
     * is empty, so a half-typed reply keeps its target while the page scrolls.
     */
    private String reply_user_id = "";
    private String reply_name = "";
    private String parent_id = "";

    /**
     * The voice animation of the single audio bar. onClickAudio starts it, and either a download
     * error or the end of playback stops it.
     */
    private VoiceImageView curAudioBarVoice;
    private VoiceImageView preAudioBarVoice;


    /**
     * The post returned by the detail request. It is null until that request succeeds, which is
     * why the popup switches, the delete action and the comment broadcast test it first.
     */
    private DynamicItem obj;
    /**
     * Taken from the launching intent's "dynamic_id" extra. It is sent with the detail,
     * comment-list and new-comment requests.
     */
    private String dynamic_id;

    /**
     * The comment list adapter. getDynamicComment replaces its data wholesale, and the row click
     * handlers read that data by list position.
     */
    private MsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusColor(this, false, true, R.color.white );
        setContentView(R.layout.activity_dynamic_detail);
        setTitle("动态详情");

        mContext = this;

        // Binding must follow setContentView so the annotated ids exist in the inflated layout;
        // initWidget relies on the bound views.
        ButterKnife.bind(this);

        // The application object supplies the logged-in user's info for the owner checks on the
        // post and on comments.
        app = (App) getApplication();



        // This is null when the extra is missing; nothing here checks it before initData sends it
        // as a request parameter.
        dynamic_id = getIntent().getStringExtra("dynamic_id");

        // Listeners and the adapter are set up before any request goes out, so the comment
        // response always finds mAdapter ready to take its data.
        initWidget();
        initData();
    }

    /**
     * Wires the back and owner-action buttons, the comment adapter with its per-row like handling,
     * the reply and delete gestures, closing the keyboard on scroll, and the chat keyboard
     * callbacks. It sends no requests itself.
     */
    public void initWidget() {
        backLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        actionLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showActionPopupWindow();
            }
        });

        curAudioBarVoice = (VoiceImageView) findViewById(R.id.audioBarVoice);

        // The heart animation layout needs a bitmap provider before the like handlers call launch
        // on it.
        superLikeLayout.setProvider(BitmapProviderFactory.getHDProvider(this));

        // Row binder for comments. duration and lastClickTime belong to this one adapter instance,
        // so the 500 ms tap guard is shared by every row: a like tap on one row within 500 ms of a
        // tap on any other row is ignored.
        mAdapter = new MsAdapter<DynamicCommentItem>(new ArrayList<DynamicCommentItem>(), R.layout.dynamic_comment_item) {
            long duration = 500;
            long lastClickTime = 0;

            @Override
            public void bindView(ViewHolder holder, DynamicCommentItem obj) {
                ImageView avatar = holder.getView(R.id.avatar);
                View likeAction = holder.getView(R.id.like_action);
                TextView replyPrefix = holder.getView(R.id.tv_reply_prefix);
                TextView content = holder.getView(R.id.tv_content);
                ImageView content_image = holder.getView(R.id.tv_image_content);

                Glide.with(mContext).load(obj.getUser().getAvatar()).placeholder(R.color.colorImageGray).circleCrop().into(avatar);
                holder.setText(R.id.tv_username, obj.getUser().getName());
                holder.setText(R.id.tv_createTime, StringUtils.formatSomeAgo(obj.getCreate_time(), 3));

                // The like count is kept as a string, and an empty string means no likes.
                holder.setText(R.id.like_text, obj.getLike_count());

                // A reply_user_id of "0" or empty marks a top-level comment, so the reply prefix
                // is hidden. Otherwise the prefix shows the replied-to name before the content.
                if (obj.getReply_user_id().equals("0") || obj.getReply_user_id().isEmpty()) {
                    replyPrefix.setVisibility(View.GONE);
                } else {
                    replyPrefix.setVisibility(View.VISIBLE);
                    replyPrefix.setText(String.format("回复 %s: ", obj.getReply_name()));
                }

                // Type "2" marks an image comment whose content is a URL, as sent by selectedFace;
                // it is drawn with 4 dp rounded corners. Every other type is shown as plain text.
                if (obj.getType().equals("2")) {
                    content.setVisibility(View.GONE);
                    content_image.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(obj.getContent()).transform(new RoundedCorners(DensityUtils.dp2px(mContext, 4))).placeholder(R.color.colorImageGray).into(content_image);
                } else {
                    content.setVisibility(View.VISIBLE);
                    content_image.setVisibility(View.GONE);

                    holder.setText(R.id.tv_content, obj.getContent());
                }

                // The avatar opens the profile page of the comment's author, not the post's
                // author.
                avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, UserPageActivity.class);
                        intent.putExtra("uid", obj.getUser_id());
                        mContext.startActivity(intent);
                    }
                });

                // The selected state mirrors the model's like flag, so rebinding after
                // notifyDataSetChanged shows the toggled state.
                likeAction.setSelected(obj.getLike_flag());
                likeAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The toggle is applied to the model before the request is sent. Trace: a
                        // count of "" parses as 0, liking raises it to 1 and stores "1"; unliking
                        // "1" gives 0, which is stored as "" rather than "0". The count must be
                        // empty or a decimal integer, because parseInt receives it.
                        if (System.currentTimeMillis() - lastClickTime > duration) {
                            //发送点赞请求
                            obj.setLike_flag(!obj.getLike_flag());
                            int like_count = Integer.parseInt(obj.getLike_count().isEmpty() ? "0" : obj.getLike_count());
                            if (obj.getLike_flag()) {
                                like_count += 1;
                            } else {
                                like_count -= 1;
                            }
                            if (like_count > 0) {
                                obj.setLike_count(String.valueOf(like_count));
                            } else {
                                obj.setLike_count("");
                            }

                            // All rows redraw from the model. The toggle is not reverted if the
                            // request later fails.
                            mAdapter.notifyDataSetChanged();

                            RequestParams params = new RequestParams();
                            params.put("comment_id", obj.getId());
                            // The type is chosen after the toggle: "2" when the comment has just
                            // been liked, "1" when it has just been unliked.
                            params.put("type", obj.getLike_flag() ? "2" : "1");
                            writeDynamicCommentAction(params, obj);
                        }
                        // Updated on every tap, accepted or not, so taps less than 500 ms apart
                        // keep being ignored until the user pauses.
                        lastClickTime = System.currentTimeMillis();

                        // Hearts play whenever the flag is now set, including on an ignored tap of
                        // a row that is already liked.
                        if (obj.getLike_flag()) {
                            // Three hearts are queued at 0, 50 and 100 ms on a Handler bound to
                            // the main thread, because click callbacks run there.
                            for (int i = 0; i < 3; i++) {
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        //在VIew上生成一个点赞View
                                        int[] location = new int[2];
                                        int[] superLocation = new int[2];
                                        likeAction.getLocationOnScreen(location);

                                        superLikeLayout.getLocationOnScreen(superLocation);

                                        //实现在view坐标点击位置生成一个爱心并开始动画的效果
                                        int x = location[0] + likeAction.getWidth() / 2;
                                        // x is the like view's horizontal center in screen
                                        // coordinates, while y is its vertical center measured
                                        // from the top of superLikeLayout. Example: a 40 by 40
                                        // like view at screen (300, 800) with the layout's top at
                                        // screen y 200 gives x = 300 + 20 = 320 and y = 800 - 200
                                        // + 20 = 620.
                                        int y = location[1] - superLocation[1] + likeAction.getHeight() / 2;

                                        superLikeLayout.launch(x, y);
                                    }
                                }, i * 50);
                            }
                        }
                    }
                });
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping a row makes it the reply target. Its id becomes parent_id and its author
                // becomes the replied-to user, and the next send carries these values.
                DynamicCommentItem obj = (DynamicCommentItem) mAdapter.getmData().get(i);
                parent_id = obj.getId();
                reply_user_id = obj.getUser().getId();
                reply_name = obj.getUser().getName();

                // Any text already typed is discarded when the reply target changes, and the hint
                // names the new target.
                editInput.setText("");
                editInput.setHint("回复 " + reply_name + ":");
                editInput.requestFocus();
                chatKeyboard.showKeyboard(mContext);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                DynamicCommentItem obj = (DynamicCommentItem) mAdapter.getmData().get(i);

                // Only the logged-in user's own comments offer a delete option. When there is no
                // user info, the long press is consumed and nothing is shown.
                UserInfo userInfo = app.getUserInfo();
                if (userInfo == null) {
                    return true;
                }
                if (obj.getUser_id().equals(userInfo.getId())) {
                    String[] items = {"删除评论"};
                    new AlertDialog.Builder(mContext)
                            .setTitle("")
                            .setItems(items, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Reads the item at the long-pressed position once more when
                                    // the option is chosen. The comment's id is captured and its
                                    // row found again by id after a successful delete.
                                    DynamicCommentItem obj = (DynamicCommentItem) mAdapter.getmData().get(i);

                                    RequestParams params = new RequestParams();
                                    params.put("comment_id", obj.getId());
                                    deleteDynamicComment(params, i);
                                }
                            }).show();
                }
                // Returning true consumes the long press, so the row's normal click, which would
                // set a reply target, does not also fire.
                return true;
            }
        });


        // Any scroll of the page closes the keyboard and the emoji panel; hideKeyBoard decides
        // whether the reply target is dropped.
        scrollView.setOnScrollChangedListener(new ObservableScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int currentX, int currentY) {
                hideKeyBoard();
            }
        });

        // These callbacks come from the chat keyboard. Only send and selectedFace post a comment;
        // voice and photo input do nothing on this screen.
        chatKeyboard.setOnOperationListener(new OnOperationListener() {
            @Override
            public void send(String content, String type, String size) {
                // Empty text is ignored. Otherwise the values go into the pending fields and are
                // posted together with the current reply target.
                if (content.isEmpty()) {
                    return;
                }

                mcontent = content;
                mtype = type;
                msize = size;

                writeDynamicComment();
            }

            @Override
            public void sendTalkMessage(String size) {

            }

            @Override
            public void selectedFace(Faceicon faceicon) {
                //点击表情，即发送
                mcontent = faceicon.getUrl();
                mtype = "2";
                msize = "";

                writeDynamicComment();
            }

            @Override
            public void selectedEmoji(Emojicon emojicon) {
                // An emoji is only inserted into the input; it is sent later as part of the text.
                chatKeyboard.getEditText().append(emojicon.getValue());
            }

            @Override
            public void selectedBackSpace() {
                // A single key-down DEL event, flagged as coming from the soft keyboard, lets the
                // edit text run its own delete handling at the cursor.
                KeyEvent keyEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                        KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                chatKeyboard.getEditText().dispatchKeyEvent(keyEvent);
            }

            @Override
            public void onSelectPhoto() {

            }

            @Override
            public void onTakePhoto() {

            }
        });
    }

    /**
     * The detail and comment requests go out together and complete independently; neither waits
     * for the other.
     */
    public void initData() {
        getDynamicDetail();
        getDynamicComment();
    }

    /**
     * Runs 150 ms later on the current thread's looper and jumps to the top only when the page is
     * scrolled. It is called after a new comment reloads the list.
     */
    public void scrollToTop() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scrollView.getScrollY() > 0) {
                    scrollView.fullScroll(View.FOCUS_UP); //滚动至顶部
                }
            }
        }, 150);
    }

    /**
     * Resets the input, the pending comment and the reply target, so the next send is a top-level
     * comment under the default hint.
     */
    public void clearCommentValue() {
        editInput.setText("");
        mcontent = "";
        mtype = "";
        msize = "";

        reply_user_id = "";
        reply_name = "";
        parent_id = "";

        editInput.setHint("发表评论...");
    }

    /**
     * Closes the panel and the soft keyboard and drops focus. The pending reply target is kept
     * only while the input still holds text.
     */
    public void hideKeyBoard() {
        chatKeyboard.hideLayout();
        chatKeyboard.hideKeyboard(mContext);
        editInput.clearFocus();

        if (editInput.getText().toString().isEmpty()) {
            clearCommentValue();
        }
    }

    /**
     * Fetches the post and fills the header, media, topics, location and like row. On a non-zero
     * code only the server message is shown, and obj keeps its previous value.
     */
    public void getDynamicDetail() {
        RequestParams params = new RequestParams();
        params.put("dynamic_id", dynamic_id);

        AppApi.getDynamicDetail(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // The TypeReference keeps the generic DynamicItem type during parsing. Any
                    // parse error or later view error lands in the catch at the end.
                    ResultBean<DynamicItem> ret = JSON.parseObject(responseString, new TypeReference<ResultBean<DynamicItem>>() {
                    });
                    if (ret.getCode() != 0) {
                        Toast.makeText(mContext, ret.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Stored before the views are filled, so the click listeners attached below
                    // and the owner popup all read this same object.
                    obj = ret.getData();

                    ImageView avatar = (ImageView) findViewById(R.id.avatar);
                    SVGAImageView userSVGAImageView = (SVGAImageView) findViewById(R.id.userSVGAImageView);
                    TextView tv_username = (TextView) findViewById(R.id.tv_username);
                    TextView tv_createTime = (TextView) findViewById(R.id.tv_createTime);
                    TextView tv_content = (TextView) findViewById(R.id.tv_content);
                    View rightMenu = findViewById(R.id.rightMenu);
                    BadgeLinearLayoutList badgeLayout = (BadgeLinearLayoutList) findViewById(R.id.badgeLayout);

                    // For the post's author the action button is shown and the report menu hidden.
                    // For other users both keep their layout visibility.
                    if (obj.getUser().getId().equals(app.getUserInfo().getId())) {
                        actionLy.setVisibility(View.VISIBLE);
                        rightMenu.setVisibility(View.GONE);
                    }
                    // The report item opens FeedbackActivity with the author's user id. The
                    // listener is attached even when the menu is hidden.
                    rightMenu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String[] items = {"举报"};
                            new AlertDialog.Builder(mContext)
                                    .setTitle("")
                                    .setItems(items, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(mContext, FeedbackActivity.class);
                                            intent.putExtra("uid", obj.getUser_id());
                                            mContext.startActivity(intent);
                                        }
                                    }).show();
                        }
                    });

                    badgeLayout.setLayoutParams(0, 20, 20, false);

                    List<String> list = new ArrayList<>();
                    // Inside this loop obj names each badge and shadows the field; the badge
                    // sources are collected in the order the server sent them.
                    for (BasicEntity obj : obj.getUser().getAll_badge()) {
                        list.add(obj.getSrc());
                    }
                    badgeLayout.setData(list);

                    Glide.with(mContext).load(obj.getUser().getAvatar()).placeholder(R.color.colorImageGray).circleCrop().into(avatar);
                    tv_username.setText(obj.getUser().getName());
                    // With a distance, the line reads the relative time, the age name and the
                    // distance followed by "公里", separated by spaces; a distance of "2.5" ends the
                    // line with "2.5公里". Without a distance, only the relative time is shown.
                    if (!obj.getDistance().isEmpty()) {
                        tv_createTime.setText(String.format("%s %s %s", StringUtils.formatSomeAgo(obj.getCreate_time(), 3), obj.getUser().getAgeName(), obj.getDistance() + "公里"));
                    } else {
                        tv_createTime.setText(StringUtils.formatSomeAgo(obj.getCreate_time(), 3));
                    }
                    avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext, UserPageActivity.class);
                            intent.putExtra("uid", obj.getUser_id());
                            mContext.startActivity(intent);
                        }
                    });

                    NineGridView nineGrid = (NineGridView) findViewById(R.id.nineGrid);
                    View layoutVideo = findViewById(R.id.layoutVideo);
                    VideoView videoView = (VideoView) findViewById(R.id.videoView);
                    View playBtn = findViewById(R.id.playBtn);
                    View audioBar = findViewById(R.id.audioBar);

                    // Every optional part is hidden first and then shown again according to
                    // content and type, so a type other than 2, 3 or 4 shows text only.
                    tv_content.setVisibility(View.GONE);
                    nineGrid.setVisibility(View.GONE);
                    layoutVideo.setVisibility(View.GONE);
                    audioBar.setVisibility(View.GONE);

                    if (!obj.getContent().isEmpty()) {
                        tv_content.setVisibility(View.VISIBLE);
                        tv_content.setText(obj.getContent());
                    }

                    if (obj.getType().equals("2")) {
                        nineGrid.setVisibility(View.VISIBLE);
                        layoutVideo.setVisibility(View.GONE);
                        audioBar.setVisibility(View.GONE);

                        List<ImageInfo> imageInfo = new ArrayList<>();
                        List<DynamicItemAssets> list2 = obj.getList();
                        if (list2 != null) {
                            // The thumbnail and the full image use the same src, and the asset's
                            // size string is passed on as the image's ratio.
                            for (DynamicItemAssets obj : list2) {
                                ImageInfo imgInfo = new ImageInfo();
                                imgInfo.setThumbnailUrl(obj.getSrc());
                                imgInfo.setBigImageUrl(obj.getSrc());
                                imgInfo.setRatio(obj.getSize());

                                imageInfo.add(imgInfo);
                            }
                        }

                        // With exactly one image, its ratio string is parsed as a float for the
                        // single-image layout, for example "1.5". A null ratio keeps the grid's
                        // default, and a non-numeric one throws into the catch. Both branches set
                        // the same click adapter.
                        if (imageInfo.size() == 1) {
                            String ratio = imageInfo.get(0).getRatio();
                            if (ratio != null) {
                                nineGrid.setSingleImageRatio(Float.parseFloat(ratio));
                            }
                            nineGrid.setAdapter(new NineGridViewClickAdapter(mContext, imageInfo));
                        } else {
                            nineGrid.setAdapter(new NineGridViewClickAdapter(mContext, imageInfo));
                        }
                    }

                    // Type "3" is a video. Only the first asset is used; onPlayVideo downloads it
                    // into the cache when needed and then shows the preview.
                    if (obj.getType().equals("3")) {//视频
                        nineGrid.setVisibility(View.GONE);
                        layoutVideo.setVisibility(View.VISIBLE);//显示播放按钮
                        audioBar.setVisibility(View.GONE);

                        List<DynamicItemAssets> list2 = obj.getList();
                        if (list2 != null && list2.size() > 0) {
                            DynamicItemAssets assets = list2.get(0);
                            onPlayVideo(assets);
                        }
                    }

                    // Type "4" is an audio clip, and only the first asset is used.
                    if (obj.getType().equals("4")) {//声音
                        nineGrid.setVisibility(View.GONE);
                        layoutVideo.setVisibility(View.GONE);
                        audioBar.setVisibility(View.VISIBLE);

                        List<DynamicItemAssets> list2 = obj.getList();
                        if (list2 != null && list2.size() > 0) {
                            final DynamicItemAssets assets = list2.get(0);

                            TextView audioBarDuration = (TextView) findViewById(R.id.audioBarDuration);
                            // The asset's size is shown followed by two apostrophes, so "15"
                            // displays as 15''.
                            audioBarDuration.setText(String.format("%s''", assets.getSize()));

                            // Each tap runs onClickAudio, which reuses the cached file after the
                            // first download.
                            audioBar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    onClickAudio(assets);
                                }
                            });
                        }
                    }

                    TagFlowLayout tagTopicLayout = (TagFlowLayout) findViewById(R.id.tagTopicLayout);
                    tagTopicLayout.setVisibility(View.GONE);

                    // The tag row stays hidden when there are no topics. Tapping a tag opens
                    // TopicDetailActivity with that topic's id and title.
                    ArrayList<BasicEntity> topic_list = obj.getTopic_list();
                    if (topic_list != null && topic_list.size() > 0) {
                        tagTopicLayout.setVisibility(View.VISIBLE);

                        tagTopicLayout.setAdapter(new Adapter(topic_list));
                        tagTopicLayout.setOnCheckChangedListener(new TagFlowLayout.OnCheckChangedListener<BasicEntity>() {
                            @Override
                            public void onChanged(boolean checked, int position, final BasicEntity item, List<BasicEntity> checkedList) {
                                Intent intent = new Intent(mContext, TopicDetailActivity.class);
                                intent.putExtra("id", item.getTopic_id());
                                intent.putExtra("title", item.getTitle());
                                mContext.startActivity(intent);
                            }
                        });
                    }

                    TextView locationText = (TextView)findViewById(R.id.locationText);
                    locationText.setVisibility(View.GONE);
                    // The location is shown only when a city is set, with the place name appended
                    // after a middle dot. City "Shanghai" with name "Bund" reads "Shanghai ·
                    // Bund".
                    if (!obj.getLocation_city().isEmpty()) {
                        locationText.setVisibility(View.VISIBLE);

                        String city = obj.getLocation_city();
                        if (!obj.getLocation_name().isEmpty()) {
                            city += " · " + obj.getLocation_name();
                        }
                        locationText.setText(city);
                    }

                    View like_action = findViewById(R.id.like_action);
                    TextView like_text = (TextView) findViewById(R.id.like_text);

                    // An empty count shows "首赞" instead of a number, matching what onClickLike
                    // writes back.
                    like_action.setSelected(obj.getLike_flag());
                    if (obj.getLike_count().isEmpty()) {
                        like_text.setText("首赞");
                    } else {
                        like_text.setText(obj.getLike_count());
                    }
                    like_action.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onClickLike(obj);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while handling the response is reported the same way as a
                    // network failure, through this handler's own onFailure toast.
                    this.onFailure(statusCode, headers, responseString, e);
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Loads every comment and replaces the adapter data. The firstComment placeholder is visible
     * only when the list is empty. This runs at start and again after each successful new comment.
     */
    public void getDynamicComment() {
        RequestParams params = new RequestParams();
        params.put("dynamic_id", dynamic_id);

        AppApi.getDynamicComment(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<ArrayList<DynamicCommentItem>> ret = JSON.parseObject(responseString, new TypeReference<ResultBean<ArrayList<DynamicCommentItem>>>() {
                    });
                    if (ret.getCode() != 0) {
                        Toast.makeText(mContext, ret.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (ret.getData().size() > 0) {
                        firstComment.setVisibility(View.GONE);
                    } else {
                        firstComment.setVisibility(View.VISIBLE);
                    }


                    mAdapter.setmData(ret.getData());

                } catch (Exception e) {
                    e.printStackTrace();
                    this.onFailure(statusCode, headers, responseString, e);
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Posts the pending comment and reply target. The keyboard closes before the request is sent;
     * the fields are cleared only on success, so after a failure they keep their values.
     */
    public void writeDynamicComment() {
        RequestParams params = new RequestParams();
        params.put("dynamic_id", dynamic_id);
        params.put("content", mcontent);
        params.put("type", mtype);
        params.put("size", msize);

        params.put("reply_user_id", reply_user_id);
        params.put("reply_name", reply_name);
        params.put("parent_id", parent_id);

        chatKeyboard.hideLayout();
        chatKeyboard.hideKeyboard(mContext);
        editInput.clearFocus();

        AppApi.writeDynamicComment(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<Boolean> ret = JSON.parseObject(responseString, new TypeReference<ResultBean<Boolean>>() {
                    });
                    if (ret.getCode() != 0) {
                        Toast.makeText(mContext, ret.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // On success a notice is broadcast, then the input is reset, the list reloaded
                    // and the page scrolled to the top, in that order.
                    Intent intent = new Intent();
                    intent.setAction("com.elvelia.bottle.broadcast");
                    intent.putExtra("message", "dynamic_notice");
                    // The notice goes to the replied-to user when replying, and otherwise to the
                    // dynamic's author, so it is skipped while obj is not loaded.
                    if (!reply_user_id.isEmpty() || obj != null) {
                        intent.putExtra("user_id", reply_user_id.isEmpty() ? obj.getUser_id() : reply_user_id);
                        mContext.sendBroadcast(intent);
                    }


                    clearCommentValue();
                    getDynamicComment();
                    scrollToTop();
                } catch (Exception e) {
                    e.printStackTrace();
                    this.onFailure(statusCode, headers, responseString, e);
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Sends a comment like or unlike whose local toggle has already been applied. On success it
     * notifies the comment's author by broadcast; a failure only shows a toast and leaves the
     * local toggle in place.
     */
    public void writeDynamicCommentAction(RequestParams params, DynamicCommentItem obj) {
        final DynamicCommentItem commentItem = obj;


        AppApi.writeDynamicCommentAction(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<Boolean> ret = JSON.parseObject(responseString, new TypeReference<ResultBean<Boolean>>() {
                    });
                    if (ret.getCode() != 0) {
                        Toast.makeText(mContext, ret.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Intent intent = new Intent();
                    intent.setAction("com.elvelia.bottle.broadcast");
                    intent.putExtra("message", "dynamic_notice");
                    intent.putExtra("user_id", commentItem.getUser_id());
                    mContext.sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    this.onFailure(statusCode, headers, responseString, e);
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    // 点赞
    long duration = 500;
    /**
     * Tap guard for the post's own like button, separate from the one inside the comment adapter.
     * Any tap within 500 ms of the previous tap is ignored.
     */
    long lastClickTime = 0;

    /**
     * Toggles the like on the post in the model and in the views, then sends the request; the flow
     * matches the comment rows. Trace: "12" liked becomes "13"; unliking "1" stores "", which
     * shows "首赞".
     */
    private void onClickLike(DynamicItem obj) {
        final View like_action = findViewById(R.id.like_action);
        TextView like_text = (TextView) findViewById(R.id.like_text);

        if (System.currentTimeMillis() - lastClickTime > duration) {
            //发送点赞请求
            obj.setLike_flag(!obj.getLike_flag());
            int like_count = Integer.parseInt(obj.getLike_count().isEmpty() ? "0" : obj.getLike_count());
            if (obj.getLike_flag()) {
                like_count += 1;
            } else {
                like_count -= 1;
            }
            if (like_count > 0) {
                obj.setLike_count(String.valueOf(like_count));
            } else {
                obj.setLike_count("");
            }

            //更新界面
            like_action.setSelected(obj.getLike_flag());
            if (obj.getLike_count().isEmpty()) {
                like_text.setText("首赞");
            } else {
                like_text.setText(obj.getLike_count());
            }

            RequestParams params = new RequestParams();
            params.put("dynamic_id", obj.getId());
            // The type is sent after the toggle: "2" when the post has just been liked, "1" when
            // it has just been unliked.
            params.put("type", obj.getLike_flag() ? "2" : "1");
            writeDynamicAction(params);
        }
        // Updated on every tap, so rapid taps extend the ignored window.
        lastClickTime = System.currentTimeMillis();

        if (obj.getLike_flag()) {
            // Two hearts play, at 0 and 50 ms, using the same coordinate math as the comment rows.
            for (int i = 0; i < 2; i++) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //在VIew上生成一个点赞View
                        int[] location = new int[2];
                        int[] superLocation = new int[2];
                        like_action.getLocationOnScreen(location);

                        superLikeLayout.getLocationOnScreen(superLocation);

                        //实现在view坐标点击位置生成一个爱心并开始动画的效果
                        int x = location[0] + like_action.getWidth() / 2;
                        int y = location[1] - superLocation[1] + like_action.getHeight() / 2;

                        superLikeLayout.launch(x, y);
                    }
                }, i * 50);
            }
        }
    }

    /**
     * Sends the post like request. Only an error or a non-zero code is reported; success changes
     * nothing further and sends no broadcast.
     */
    public void writeDynamicAction(RequestParams params) {
        AppApi.writeDynamicAction(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<Boolean> ret = JSON.parseObject(responseString, new TypeReference<ResultBean<Boolean>>() {
                    });
                    if (ret.getCode() != 0) {
                        Toast.makeText(mContext, ret.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    this.onFailure(statusCode, headers, responseString, e);
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * The comment at the position is captured at request time. Its row, found again by id, is
     * removed only when the server reports success.
     */
    public void deleteDynamicComment(RequestParams params, int position) {
        final int index = position;
        // The id is read now, while the position still matches the row the user chose.
        final String commentId = ((DynamicCommentItem) mAdapter.getmData().get(index)).getId();
        AppApi.deleteDynamicComment(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<Boolean> ret = JSON.parseObject(responseString, new TypeReference<ResultBean<Boolean>>() {
                    });
                    if (ret.getCode() != 0) {
                        Toast.makeText(mContext, ret.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Removes the first row whose id matches. If a reload has replaced the list
                    // and the comment is no longer in it, nothing is removed.
                    for (int k = 0; k < mAdapter.getmData().size(); k++) {
                        if (((DynamicCommentItem) mAdapter.getmData().get(k)).getId().equals(commentId)) {
                            mAdapter.remove(k);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    this.onFailure(statusCode, headers, responseString, e);
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    //region 播放语音
    private void onClickAudio(DynamicItemAssets obj) {
        // The animation starts before the file is ready, so it also runs while the file downloads.
        curAudioBarVoice.startPlay();

        final String name = FileUtil.getFileName(obj.getSrc());
        // The cache path is the external cache dir plus chat_audio plus the file name taken from
        // the URL, so a file already saved under that name is played without downloading.
        final File file = new File(mContext.getExternalCacheDir(), "chat_audio/" + name);
        if (!file.exists()) {
            FileDownloader.getImpl().create(obj.getSrc())
                    .setPath(file.getAbsolutePath())
                    .setListener(new FileDownloadListener() {
                        @Override
                        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void completed(BaseDownloadTask task) {
                            playAudio(file);
                        }

                        @Override
                        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {
                            // A failed download stops the animation. The other download callbacks
                            // are deliberately empty.
                            curAudioBarVoice.stopPlay();
                        }

                        @Override
                        protected void warn(BaseDownloadTask task) {

                        }

                        @Override
                        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void blockComplete(BaseDownloadTask task) {

                        }

                        @Override
                        protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
                        }
                    }).start();
        } else {
            playAudio(file);
        }
    }

    /**
     * Starts playback from a new background thread. Completion is posted back to the main looper
     * because the voice view may only be changed on the UI thread.
     */
    private void playAudio(final File file) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri uri = Uri.fromFile(file);
                AudioPlayManager.getInstance().startPlay(mContext, uri, new IAudioPlayListener() {
                    @Override
                    public void onStart(Uri playUri) {
                    }

                    @Override
                    public void onStop(Uri playUri) {
                    }

                    @Override
                    public void onComplete(Uri playUri) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                curAudioBarVoice.stopPlay();
                            }
                        });
                    }
                });
            }
        }).start();
    }
    //endregion

    //动态操作
    private void showActionPopupWindow() {
        // Builds the owner's bottom popup for visibility, pinning and deletion, anchored to the
        // rootView view.
        View parent = findViewById(R.id.rootView);

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_dynamic_action, null);

        TextView limitText = (TextView) view.findViewById(R.id.limitText);
        SwitchButton limitSwitch = (SwitchButton) view.findViewById(R.id.limitSwitch);
        SwitchButton topSwitch = (SwitchButton) view.findViewById(R.id.topSwitch);
        View deleteLy = view.findViewById(R.id.deleteLy);

        // The switch states come from obj. limit_type "1" means private, so the label reads 私密 and
        // the visibility switch is off; any top_index above 0 turns the pin switch on. Without
        // obj, the layout defaults stay.
        if (obj != null) {
            if (obj.getLimit_type().equals("1")) {
                limitText.setText("私密");
                limitSwitch.onOrOff(false);
            }

            if (obj.getTop_index() > 0) {
                topSwitch.onOrOff(true);
            }
        }

        // Visibility switch: on sends action_value "1" and sets the label to 公开; off sends "0" and
        // sets it to 私密. The label changes before the server answers.
        limitSwitch.setOnStateChangeListener(new SwitchButton.OnStateChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (obj == null) {
                    return;
                }

                RequestParams params = new RequestParams();
                if (isChecked) {//公开
                    params.put("action_type", "limit");//limit=限制浏览,top=置顶
                    params.put("action_value", "1");
                    params.put("dynamic_id", obj.getId());
                    limitText.setText("公开");
                } else {//私密
                    params.put("action_type", "limit");//limit=限制浏览,top=置顶
                    params.put("action_value", "0");
                    params.put("dynamic_id", obj.getId());
                    limitText.setText("私密");
                }

                writeUserDynamicAction(params);
            }
        });

        // Pin switch: on sends action_value "1" and off sends "0". obj is updated from the
        // server's echo in writeUserDynamicAction.
        topSwitch.setOnStateChangeListener(new SwitchButton.OnStateChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (obj == null) {
                    return;
                }

                RequestParams params = new RequestParams();
                if (isChecked) {
                    params.put("action_type", "top");//limit=限制浏览,top=置顶
                    params.put("action_value", "1");
                    params.put("dynamic_id", obj.getId());
                } else {
                    params.put("action_type", "top");//limit=限制浏览,top=置顶
                    params.put("action_value", "0");
                    params.put("dynamic_id", obj.getId());
                }

                writeUserDynamicAction(params);
            }
        });

        // Deleting the post needs a confirmation; cancelling the dialog sends nothing.
        deleteLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (obj == null) {
                    return;
                }
                new AlertDialog.Builder(mContext)
                        .setTitle("删除动态")
                        .setCancelable(true)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                RequestParams params = new RequestParams();
                                params.put("action_type", "delete");
                                params.put("action_value", "1");
                                params.put("dynamic_id", obj.getId());
                                writeUserDynamicAction(params);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });

        // Full width and content height; the fourth argument makes the popup focusable, so it
        // takes input while shown.
        PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // 设置PopupWindow是否能响应点击事件
        popupWindow.setTouchable(true);

        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));

        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);

        popupWindow.setClippingEnabled(true);
        popupWindow.update();

        // The window is dimmed to half alpha after the popup shows, and the dismiss listener
        // restores full alpha however the popup is closed.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // popupWindow隐藏时恢复屏幕正常透明度
                backgroundAlpha(1.0f);
            }
        });
        backgroundAlpha(0.5f);
    }

    /**
     * Sets the activity window's alpha: 0.5 makes the page behind the popup translucent, and 1.0
     * restores it.
     */
    private void backgroundAlpha(float bgAlpha) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = bgAlpha;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(lp);
    }

    /**
     * The server echoes action_type and action_value, and obj is updated from that echo so the
     * popup shows it next time. A limit value of "1" stores limit_type "0" and any other value
     * "1". A top value of "1" stores top_index 100 and any other value 0. A delete broadcasts
     * "delete-dynamic-ok" and closes the screen.
     */
    public void writeUserDynamicAction(RequestParams params) {
        AppApi.writeUserDynamicAction(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<BasicEntity> ret = JSON.parseObject(responseString, new TypeReference<ResultBean<BasicEntity>>() {
                    });
                    if (ret.getCode() != 0) {
                        Toast.makeText(mContext, ret.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (ret.getData().getAction_type().equals("limit")) {
                        Toast.makeText(mContext, "设置成功", Toast.LENGTH_SHORT).show();
                        if (obj != null) {
                            if (ret.getData().getAction_value().equals("1")) {
                                obj.setLimit_type("0");
                            } else {
                                obj.setLimit_type("1");
                            }
                        }
                    }

                    if (ret.getData().getAction_type().equals("top")) {
                        Toast.makeText(mContext, "设置成功", Toast.LENGTH_SHORT).show();
                        if (obj != null) {
                            if (ret.getData().getAction_value().equals("1")) {
                                obj.setTop_index(100);
                            } else {
                                obj.setTop_index(0);
                            }
                        }
                    }

                    if (ret.getData().getAction_type().equals("delete")) {
                        Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent();
                        intent.setAction("com.elvelia.bottle.broadcast");
                        intent.putExtra("message", "delete-dynamic-ok");
                        sendBroadcast(intent);

                        finish();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    this.onFailure(statusCode, headers, responseString, e);
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    //play video
    private void onPlayVideo(DynamicItemAssets obj) {
        // The video is cached under cache_video by the file name taken from the URL. On a cache
        // miss it downloads first and shows the preview on completion; download errors are
        // ignored, so the video area then gets no source.
        View layoutVideo = findViewById(R.id.layoutVideo);
        VideoView videoView = (VideoView) findViewById(R.id.videoView);


        final String name = FileUtil.getFileName(obj.getSrc());
        final File videoFile = new File(mContext.getExternalCacheDir(), "cache_video/" + name);
        if (!videoFile.exists()) {
            FileDownloader.getImpl().create(obj.getSrc())
                    .setPath(videoFile.getAbsolutePath())
                    .setListener(new FileDownloadListener() {
                        @Override
                        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void completed(BaseDownloadTask task) {
                            showVideo(layoutVideo, videoView, videoFile, obj);
                        }

                        @Override
                        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {

                        }

                        @Override
                        protected void warn(BaseDownloadTask task) {

                        }

                        @Override
                        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void blockComplete(BaseDownloadTask task) {

                        }

                        @Override
                        protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
                        }
                    }).start();
        } else {
            showVideo(layoutVideo, videoView, videoFile, obj);
        }
    }

    /**
     * Shows the video, from the cached file when it exists, as a muted looping preview that opens
     * the viewer.
     */
    private void showVideo(View layoutVideo, VideoView videoView, File videoFile, DynamicItemAssets obj) {
        final String videoPath = videoFile.exists() ? videoFile.getAbsolutePath() : obj.getSrc();

        // Any previous playback is released before the new path is loaded, and seekTo(1) positions
        // the video at 1 ms before it starts.
        videoView.suspend();
        videoView.setVideoURI(Uri.parse(videoPath));
        videoView.seekTo(1);

        // Once prepared, the clip plays muted and loops.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setVolume(0f, 0f);
                mp.start();
                mp.setLooping(true);
            }
        });
        // Tapping opens the viewer with the same local path or URL that the preview uses.
        layoutVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, VideoViewerActivity.class);
                intent.putExtra("src", videoPath);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Topic tag adapter: each tag is a fresh view, inflated without a parent, that shows the topic
     * title. Click handling is set on the layout in getDynamicDetail.
     */
    private class Adapter extends TagFlowAdapter<BasicEntity> {

        public Adapter(List<BasicEntity> data) {
            super(data);
        }

        @Override
        public View getView(TagFlowLayout parent, int position, BasicEntity o) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.tag_item_topic_dynamic, null);
            TextView tagText = (TextView) view.findViewById(R.id.tagText);
            tagText.setText(o.getTitle());

            return view;
        }
    }
}
