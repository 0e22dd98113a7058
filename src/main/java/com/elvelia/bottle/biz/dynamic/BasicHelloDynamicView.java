/*
 * Shows a scrolling feed of posts in a ListView and handles every action on it: paging, likes,
 * media playback, reporting and paid greetings. requestData fetches a page, merges it into the
 * adapter, and advances the page number and the last_time cursor. The pay_text from the same
 * response later fills the greeting dialog. The adapter's binding reads the display flags,
 * onlineMap and disabledClick, then routes taps to startPayHello, onClickLike and onClickAudio.
 * Video and audio files are cached under the external cache directory through FileDownloader, and
 * preAudioBarVoice and curAudioBarVoice let a new tap stop the previously tapped voice bar;
 * results are also broadcast on one shared action string.
 */
package com.elvelia.bottle.biz.dynamic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.audio.library.AudioPlayManager;
import com.elvelia.bottle.audio.library.IAudioPlayListener;
import com.elvelia.bottle.base.adapter.MsAdapter;
import com.elvelia.bottle.biz.ChatActivity;
import com.elvelia.bottle.biz.bean.BasicEntity;
import com.elvelia.bottle.biz.bean.DynamicItem;
import com.elvelia.bottle.biz.bean.DynamicItemAssets;
import com.elvelia.bottle.biz.bean.JoinBottle;
import com.elvelia.bottle.biz.bean.PageBean;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.bean.ResultList;
import com.elvelia.bottle.biz.bean.UserInfo;
import com.elvelia.bottle.biz.user.FeedbackActivity;
import com.elvelia.bottle.biz.user.VipActivity;
import com.elvelia.bottle.utils.FileUtil;
import com.elvelia.bottle.utils.StringUtils;
import com.elvelia.bottle.widget.BadgeLinearLayoutList;
import com.elvelia.bottle.widget.VoiceImageView;
import com.elvelia.bottle.widget.flow.tag.TagFlowAdapter;
import com.elvelia.bottle.widget.flow.tag.TagFlowLayout;
import com.elvelia.bottle.widget.ninegrid.ImageInfo;
import com.elvelia.bottle.widget.ninegrid.NineGridView;
import com.elvelia.bottle.widget.ninegrid.preview.NineGridViewClickAdapter;
import com.elvelia.bottle.widget.photoviewer.VideoViewerActivity;
import com.elvelia.live.view.BaseInquiryDialog;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BasicHelloDynamicView extends FrameLayout {

    /**
     * Built once in initWidget over dataList; setmData, addmData and add later change what it
     * shows.
     */
    private MsAdapter mAdapter;
    /**
     * Handed to the adapter at construction; the rest of this view works through the adapter
     * rather than reading this field again.
     */
    private ArrayList<DynamicItem> dataList = new ArrayList<>();

    /**
     * Server-issued paging cursor. It is reset to an empty string on refresh, replaced by each
     * accepted page's last_time, and sent back with the next request.
     */
    private String last_time;
    /**
     * Holds the page number for the next request. It is set to 1 on refresh and rises by one only
     * after a page has been applied.
     */
    private PageBean pageBean = new PageBean();
    /**
     * Optional; when set, dismissRefreshLayout ends both its refresh and load-more animations
     * after every list request.
     */
    private RefreshLayout refreshLayout;

    public OnRequestCallBack onRequestCallBack;
    private Context mContext;

    /**
     * The bar tapped before the latest one; onClickAudio stops its animation and the shared player
     * before starting a new clip.
     */
    private VoiceImageView preAudioBarVoice;
    /**
     * The bar most recently tapped. Download callbacks compare against it to learn whether their
     * tap is still the latest, and playback completion stops its animation.
     */
    private VoiceImageView curAudioBarVoice;
    ListView listView;

    public static interface OnRequestCallBack{
        public void onRefresh();
        public void onLoad();
    }

    /**
     * Defaults show the author header, hide distance and allow clicks. These are boxed, so passing
     * null to a setter makes the next unboxing read, such as the disabledClick check, throw a
     * NullPointerException.
     */
    private Boolean showUserHeader = true;
    private Boolean showDistance = false;
    private Boolean disabledClick = false;

    /**
     * Filled from each accepted list response and used as the greeting dialog's text; it is null
     * until the first page arrives.
     */
    private String pay_text;

    /**
     * Each constructor passes through to FrameLayout and then calls init, so all three build the
     * same view tree.
     */
    public BasicHelloDynamicView(Context context) {
        super(context);
        init();
    }

    public BasicHelloDynamicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BasicHelloDynamicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Order matters: the layout must be inflated into this view before initWidget looks up
     * list_view, or findViewById finds nothing. The image loader is installed through a static
     * method on NineGridView, not on a single grid, and each new instance installs it again.
     */
    public void init (){
        mContext = this.getContext();

        LayoutInflater.from(getContext())
                .inflate(R.layout.basic_dynamic_view, this, true);

        NineGridView.setImageLoader(new GlideImageLoader());

        initWidget();
    }

    /**
     * Gates onClickLike and intentToDetail, which return at once while this is true.
     */
    public void setDisabledClick(Boolean disabledClick) {
        this.disabledClick = disabledClick;
    }

    public void setShowUserHeader(Boolean showUserHeader) {
        this.showUserHeader = showUserHeader;
    }

    public void setShowDistance(Boolean showDistance) {
        this.showDistance = showDistance;
    }

    /**
     * Runs once from init. The adapter closure reads this view's fields at bind time, so later
     * flag changes affect only rows bound afterwards.
     */
    public void initWidget() {
        listView  = findViewById(R.id.list_view);

        mAdapter = new MsAdapter<DynamicItem>(dataList, R.layout.dynamic_hello_item) {
            @Override
            public void bindView(ViewHolder holder, DynamicItem obj) {
            }

            @Override
            public void bindViewPosition(ViewHolder holder, final DynamicItem obj, int position) {
                View userHeader = holder.getView(R.id.userHeader);
                ImageView avatarView = holder.getView(R.id.avatar);
                View rightMenu = holder.getView(R.id.rightMenu);

                TextView tv_content = holder.getView(R.id.tv_content);
                TextView allText = holder.getView(R.id.allText);
                BadgeLinearLayoutList badgeLayout = holder.getView(R.id.badgeLayout);

                View onlineView = holder.getView(R.id.onlineView);
                TextView createTimeView = holder.getView(R.id.tv_createTime);

                // Opens a one-entry dialog. The tapped index is ignored, so picking the entry
                // always opens FeedbackActivity with the author's user id.
                rightMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String[] items = {"举报"};

                        new AlertDialog.Builder(mContext)
                                .setTitle("")
                                .setItems(items, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(mContext, FeedbackActivity.class);
                                        intent.putExtra("uid", obj.getUser_id());
                                        mContext.startActivity(intent);
                                    }
                                }).show();
                    }
                });

                badgeLayout.setLayoutParams(0, 20, 20, false);

                ArrayList<String> badgeArray = new ArrayList<>();
                UserInfo userInfo = obj.getUser();
                // Badges are set only when a user is present. getAll_badge must then return a
                // list, since the loop reads it without a null check; badge sources keep the
                // server's order.
                if (userInfo != null) {
                    for (BasicEntity item: userInfo.getAll_badge()) {
                        badgeArray.add(item.getSrc());
                    }
                    badgeLayout.setData(badgeArray);
                }

                ImageView avatarSvgaView = holder.getView(R.id.avatarSvga);
                // The header needs both the flag and a user object; otherwise the whole header is
                // hidden, avatar click included.
                if (showUserHeader && userInfo != null) {
                    userHeader.setVisibility(View.VISIBLE);
                    Glide.with(mContext)
                            .load(obj.getUser().getAvatar())
                            .placeholder(R.color.colorImageGray)
                            .circleCrop()
                            .into(avatarView);

                    // A non-empty frame path has its .svga ending swapped for .png before Glide
                    // loads it, e.g. "f/a.svga" becomes "f/a.png". An empty path hides the frame
                    // view.
                    if (!obj.getUser().getAvatar_frame().isEmpty()) {
                        String avatarSvga = obj.getUser().getAvatar_frame().replace(".svga", ".png");
                        avatarSvgaView.setVisibility(View.VISIBLE);
                        Glide.with(mContext)
                                .load(avatarSvga)
                                .circleCrop()
                                .into(avatarSvgaView);
                    } else {
                        avatarSvgaView.setVisibility(View.GONE);
                    }

                    holder.setText(R.id.tv_username, obj.getUser().getName());

                    // With distance shown, the line joins the time, the age name and the distance
                    // followed by the kilometre unit. Otherwise an online marker replaces the time
                    // whenever onlineMap holds this post's id.
                    if (showDistance) {
                        String createTime = StringUtils.formatSomeAgo(obj.getCreate_time(), 3);
                        String ageName = obj.getUser().getAgeName();
                        String locationText = obj.getDistance() + "公里";
                        holder.setText(R.id.tv_createTime, createTime + " " + ageName + " " + locationText);
                    } else {
                        // onlineMap is keyed by post id, not user id, so the marker follows the
                        // post.
                        if (onlineMap.get(obj.getId()) != null) {
                            onlineView.setVisibility(View.VISIBLE);
                            createTimeView.setVisibility(View.GONE);
                        } else {
                            onlineView.setVisibility(View.GONE);
                            createTimeView.setVisibility(View.VISIBLE);
                            holder.setText(R.id.tv_createTime, StringUtils.formatSomeAgo(obj.getCreate_time(), 1));
                        }
                    }

                    // Tapping the avatar starts the paid greeting flow for the author, the same
                    // path the comment button takes.
                    avatarView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startPayHello(obj.getUser_id());
                        }
                    });
                } else {
                    userHeader.setVisibility(View.GONE);
                }

                holder.setText(R.id.tv_content, obj.getContent());
                // Posted so it runs after the TextView has laid out. An ellipsis on the last
                // laid-out line means maxLines cut the text, which reveals the expand link; a null
                // layout leaves the link as it was.
                tv_content.post(new Runnable() {
                    @Override
                    public void run() {
                        Layout l = tv_content.getLayout();
                        if (l != null) {
                            int lines = l.getEllipsisCount(tv_content.getLineCount() - 1);
                            if (lines > 0) {
                                allText.setVisibility(View.VISIBLE);
                            } else {
                                allText.setVisibility(View.GONE);
                            }
                        }
                    }
                });

                allText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles between a 4-line limit and a 1000-line limit that acts as
                        // unlimited, switching the link label to match. Any other maxLines value
                        // makes the tap do nothing.
                        if (tv_content.getMaxLines() == 4) {
                            tv_content.setMaxLines(1000);
                            allText.setText("收起");
                        } else if (tv_content.getMaxLines() == 1000) {
                            tv_content.setMaxLines(4);
                            allText.setText("全文");
                        }
                    }
                });


                /*** 图片、视频、语音展示 ***/
                NineGridView nineGridView = holder.getView(R.id.nineGrid);
                View layoutVideo = holder.getView(R.id.layoutVideo);
                holder.getView(R.id.playBtn);
                View audioBar = holder.getView(R.id.audioBar);

                // All four parts are hidden first, then shown by type: "2" images, "3" video, "4"
                // audio. Any other type shows only the text, and text appears only when non-empty;
                // getContent must not be null.
                tv_content.setVisibility(View.GONE);
                nineGridView.setVisibility(View.GONE);
                layoutVideo.setVisibility(View.GONE);
                audioBar.setVisibility(View.GONE);

                if (!obj.getContent().isEmpty()){
                    tv_content.setVisibility(View.VISIBLE);
                    tv_content.setText(obj.getContent());
                }

                if(obj.getType().equals("2")) {

                    nineGridView.setVisibility(View.VISIBLE);
                    layoutVideo.setVisibility(View.GONE);
                    audioBar.setVisibility(View.GONE);

                    // Each asset becomes one ImageInfo. Its thumbnail and full URL are the same
                    // source, and its ratio is the asset's size string.
                    ArrayList<ImageInfo> imageInfos = new ArrayList<>();
                    List<DynamicItemAssets> items = obj.getList();
                    if(items != null) {
                        for (DynamicItemAssets item : items) {
                            ImageInfo info = new ImageInfo();
                            info.setThumbnailUrl(item.getSrc());
                            info.setBigImageUrl(item.getSrc());
                            info.setRatio(item.getSize());
                            imageInfos.add(info);
                        }
                    }

                    // With exactly one image, its size string is parsed as the grid's single-image
                    // ratio, e.g. "1.5" sets 1.5. A non-numeric string throws
                    // NumberFormatException out of binding. Both branches install the same kind of
                    // adapter.
                    if (imageInfos.size() == 1) {
                        String ratio = imageInfos.get(0).getRatio();
                        if (ratio != null) {
                            nineGridView.setSingleImageRatio(Float.parseFloat(ratio));
                        }
                        nineGridView.setAdapter(new NineGridViewClickAdapter(getContext(), imageInfos));
                    } else {
                        nineGridView.setAdapter(new NineGridViewClickAdapter(getContext(), imageInfos));
                    }
                }

                if(obj.getType().equals("3")) {
                    nineGridView.setVisibility(View.GONE);
                    layoutVideo.setVisibility(View.VISIBLE);
                    audioBar.setVisibility(View.GONE);

                    List<DynamicItemAssets> items = obj.getList();
                    // Only the first asset is used as the video; with none, the video area stays
                    // visible but empty.
                    if(items != null && items.size() > 0) {
                        DynamicItemAssets videoItem = items.get(0);
                        onPlayVideo(holder, videoItem);
                    }
                }

                if (obj.getType().equals("4")) {
                    nineGridView.setVisibility(View.GONE);
                    layoutVideo.setVisibility(View.GONE);
                    audioBar.setVisibility(View.VISIBLE);

                    List<DynamicItemAssets> items = obj.getList();
                    // The first asset's size is shown as a duration with two apostrophes, e.g.
                    // "15" becomes 15''. With no assets the bar stays visible and no listener is
                    // set here.
                    if(items != null && items.size() > 0) {
                        TextView audioBarDuration = holder.getView(R.id.audioBarDuration);
                        DynamicItemAssets assetItem = items.get(0);
                        audioBarDuration.setText(String.format("%s''", assetItem.getSize()));
                        audioBar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onClickAudio(holder, assetItem);
                            }
                        });
                    }

                }

                TagFlowLayout tagTopicLayout = holder.getView(R.id.tagTopicLayout);
                tagTopicLayout.setVisibility(View.GONE);

                TextView locationText = holder.getView(R.id.locationText);
                locationText.setVisibility(View.GONE);
                // City and place join as "City · Place". With no city the label stays hidden, even
                // if a place name exists.
                if (!obj.getLocation_city().isEmpty()) {
                    locationText.setVisibility(View.VISIBLE);
                    String locationTemp = obj.getLocation_city();
                    if (!obj.getLocation_name().isEmpty()) {
                        locationTemp += " · " + obj.getLocation_name();
                    }
                    locationText.setText(locationTemp);
                }

                // An empty listener still makes the bar clickable, so taps on it are handled by
                // the bar itself.
                holder.getView(R.id.bottomActionBar).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

                TextView limitText = holder.getView(R.id.limit_text);
                // A limit_type of "1" shows the private label; every other value hides it.
                if(obj.getLimit_type().equals("1")) {
                    limitText.setVisibility(View.VISIBLE);
                    limitText.setText("私密");
                } else {
                    limitText.setVisibility(View.GONE);
                }

                View topText = holder.getView(R.id.top_text);
                // The pinned marker shows only for top_index above 10, e.g. 11 shows it and 10
                // hides it.
                if(obj.getTop_index() > 10) {
                    topText.setVisibility(View.VISIBLE);
                } else {
                    topText.setVisibility(View.GONE);
                }

                View likeAction = holder.getView(R.id.like_action);
                TextView likeText = holder.getView(R.id.like_text);
                // The selected state mirrors like_flag. An empty count shows a placeholder label
                // instead of a number.
                likeAction.setSelected(obj.getLike_flag());
                if (obj.getLike_count().isEmpty()) {
                    likeText.setText("首赞");
                } else {
                    likeText.setText(obj.getLike_count());
                }
                likeAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickLike(holder, obj);
                    }
                });

                View commentAction = holder.getView(R.id.comment_action);
                commentAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startPayHello(obj.getUser_id());
                    }
                });

            }
        };

        listView.setAdapter(mAdapter);
    }


    /**
     * Configures a two-button confirmation whose body is pay_text from the last list response.
     * Confirm dismisses it and calls writePayHelloChat with userId; cancel only dismisses.
     */
    public void startPayHello(String userId) {
        BaseInquiryDialog baseInquiryDialog = new BaseInquiryDialog(mContext, false);
        baseInquiryDialog.setMsgTitle("认识Ta");
        baseInquiryDialog.setMsgContent(pay_text);
        baseInquiryDialog.setLeftButtonContent("取消");
        baseInquiryDialog.setRightButtonContent("确定");

        baseInquiryDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseInquiryDialog.dismiss();
            }
        });

        baseInquiryDialog.setSureListener(v -> {
            baseInquiryDialog.dismiss();
            writePayHelloChat(userId);
        });
    }


    /**
     * Asks the server to open a paid greeting chat, sending scene_id 11 as given. A non-zero code
     * toasts the message and, when it contains a particular keyword, opens VipActivity with index
     * "0" and charge_index 2. Code 0 opens ChatActivity with the ids, avatars, name and sex from
     * the returned JoinBottle.
     */
    public void writePayHelloChat(String toUid) {

        RequestParams params = new RequestParams();
        params.put("to_uid", toUid);
        params.put("scene_id", 11);

        AppApi.writePayHelloChat(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {

                try {

                    ResultBean<JoinBottle> result = JSON.parseObject(s, new TypeReference<ResultBean<JoinBottle>>() {});
                    if (result.getCode() != 0) {
                        Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_SHORT).show();
                        if(result.getMsg().contains("会员")) {
                            Intent intent = new Intent(mContext, VipActivity.class);
                            intent.putExtra("index", "0");
                            intent.putExtra("charge_index", 2);
                            mContext.startActivity(intent);
                        }
                        return;
                    }

                    Intent intent = new Intent(mContext, ChatActivity.class);
                    intent.putExtra("from_uid", result.getData().getFrom_uid());
                    intent.putExtra("to_uid", result.getData().getTo_uid());
                    intent.putExtra("chat_id", result.getData().getChat_id());
                    intent.putExtra("user_avatar", result.getData().getUser_avatar());
                    intent.putExtra("another_avatar", result.getData().getAnother_avatar());
                    intent.putExtra("another_name", result.getData().getAnother_name());
                    intent.putExtra("another_sex", result.getData().getAnother_sex());

                    mContext.startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(i, headers, s, e);
                }
            }
        });
    }

    /**
     * Opens the detail screen for a post id unless clicks are disabled.
     */
    public void intentToDetail(String id) {
        if (disabledClick) {
            return;
        }

        Intent intent = new Intent(mContext, DynamicDetailActivity.class);
        intent.putExtra("dynamic_id", id);
        mContext.startActivity(intent);
    }

    /**
     * Fetches one post, inserts it at position 0, then broadcasts a message so listeners can
     * scroll to the top. A non-zero code only toasts.
     */
    public void addDynamicById(String id) {
        RequestParams params = new RequestParams();
        params.put("dynamic_id", id);

        try {
            AppApi.getDynamicDetail(params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {

                    try {

                        ResultBean<DynamicItem> result = JSON.parseObject(s, new TypeReference<ResultBean<DynamicItem>>() {});
                        if (result.getCode() != 0) {
                            Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        mAdapter.add(0, result.getData());

                        Intent intent = new Intent();
                        intent.setAction("com.elvelia.bottle.broadcast");
                        intent.putExtra("message", "release-ok-scroll-top");
                        mContext.sendBroadcast(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(i, headers, s, e);
                    }
                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown while starting the request; failures of the request itself
            // go to onFailure.
            Log.i("updateUserInfo", e.getMessage());
        }
    }

    /**
     * Post ids marked online. Entries are only ever added here, never removed, so marks persist
     * across refreshes for posts that come back.
     */
    private HashMap<String, Integer> onlineMap = new HashMap<>();

    /**
     * Fetches one page of 10 posts; a refresh resets the page to 1 and clears the cursor, while
     * load-more reuses both. The caller's params object is filled in place. Example: a refresh
     * sends page 1 and success sets it to 2; the next load-more sends 2 and success sets 3. A
     * failure or non-zero code leaves the page unchanged.
     */
    public void requestData(Boolean isLoadMore, RequestParams params) {

        if (!isLoadMore) {
            last_time = "";
            pageBean.setPage(1);
        }

        params.put("page", pageBean.getPage());
        params.put("page_size", "10");
        params.put("last_time", last_time);

        AppApi.getHelloDynamicList(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                ResultBean<ResultList<DynamicItem>> result;

                try {
                    result = JSON.parseObject(s, new TypeReference<ResultBean<ResultList<DynamicItem>>>() {});
                    if (result.getCode() != 0) {
                        Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    ArrayList<DynamicItem> list = result.getData().getList();
                    // 随机标记部分动态为在线，最多约 20 条
                    for (DynamicItem item : list) {
                        // The size check runs before each item, so up to 21 ids can be held: at
                        // exactly 20 entries the loop still runs once more.
                        if (onlineMap.entrySet().size() > 20) {
                            break;
                        }
                        // randVal is uniform over 1 to 99. Values 61 to 99 mark the post, which is
                        // 39 of 99 values, about 39 percent.
                        int randVal = 1 + (int)(Math.random() * ((99 - 1) + 1));
                        if (randVal > 60) {
                            onlineMap.put(item.getId(), 1);
                        }
                    }

                    // Load-more appends; a refresh replaces the rows, and an empty refresh also
                    // broadcasts an empty-page message.
                    if (isLoadMore) {
                        mAdapter.addmData(list);
                    } else {
                        mAdapter.setmData(list);
                        if (list.size() == 0) {
                            Intent intent = new Intent();
                            intent.setAction("com.elvelia.bottle.broadcast");
                            intent.putExtra("message", "page-dynamic-empty");
                            mContext.sendBroadcast(intent);
                        }
                    }

                    // Page, cursor and greeting text update only after the rows are applied. An
                    // exception thrown earlier leaves all three unchanged.
                    pageBean.setPage(pageBean.getPage() + 1);
                    last_time = result.getData().getLast_time();
                    pay_text = result.getData().getPay_text();

                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(i, headers, s, e);
                }
            }

            @Override
            public void onFinish() {
                dismissRefreshLayout();
            }
        });
    }

    /**
     * Ends both animations because the same request serves both refresh and load-more.
     */
    public void dismissRefreshLayout() {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    public void setRefreshLayout(RefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    /**
     * Plays a post's video from a cache file named after its URL. On a miss, the VideoView is
     * cleared and the row made unclickable while the file downloads. Completion rebinds all rows
     * through notifyDataSetChanged, and that binding finds the file and takes the playback branch.
     * Download errors are ignored, so the row stays blank until it is bound again.
     */
    private void onPlayVideo(MsAdapter.ViewHolder holder, final DynamicItemAssets videoItem) {
        View layoutVideo = holder.getView(R.id.layoutVideo);
        final VideoView videoView = holder.getView(R.id.videoView);

        String fileName = FileUtil.getFileName(videoItem.getSrc());
        File videoFile = new File(getContext().getExternalCacheDir(), "cache_video/" + fileName);

        if(!videoFile.exists()) {
            videoView.stopPlayback();
            videoView.setVideoURI(null);
            layoutVideo.setOnClickListener(null);
            FileDownloader.getImpl().create(videoItem.getSrc())
                    .setPath(videoFile.getAbsolutePath())
                    .setListener(new FileDownloadListener() {
                        @Override
                        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {

                        }

                        @Override
                        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void blockComplete(BaseDownloadTask task) {

                        }

                        @Override
                        protected void completed(BaseDownloadTask task) {
                            mAdapter.notifyDataSetChanged();
                        }

                        @Override
                        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {

                        }

                        @Override
                        protected void warn(BaseDownloadTask task) {

                        }
                    })
                    .start();
        } else {
            // The file exists in this branch, so uri is always the local path.
            String uri = videoFile.exists() ? videoFile.getAbsolutePath() : videoItem.getSrc();
            videoView.suspend();
            videoView.setVideoURI(Uri.parse(uri));
            videoView.seekTo(1);
            // Once prepared, the clip plays muted and looping inside the row.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    player.setVolume(0, 0);
                    player.start();
                    player.setLooping(true);
                }
            });

            // Tapping opens the full viewer with the same local path.
            layoutVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, VideoViewerActivity.class);
                    intent.putExtra("src", uri);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    /**
     * Toggles voice playback for a row. Tapping an animating bar stops it and the shared player.
     * Tapping another bar stops the previous bar and the player, starts the new animation, then
     * plays from cache or downloads into chat_audio first.
     */
    private void onClickAudio(MsAdapter.ViewHolder holder, DynamicItemAssets assetItem) {
        preAudioBarVoice = curAudioBarVoice;
        curAudioBarVoice = holder.getView(R.id.audioBarVoice);

        if (curAudioBarVoice.animation.isRunning()) {
            curAudioBarVoice.stopPlay();
            AudioPlayManager.getInstance().stopPlay();
        } else {
            if (preAudioBarVoice != null) {
                preAudioBarVoice.stopPlay();
                AudioPlayManager.getInstance().stopPlay();
            }
            curAudioBarVoice.startPlay();

            String fileName = FileUtil.getFileName(assetItem.getSrc());
            final File audioFile = new File(getContext().getExternalCacheDir(), "chat_audio/" + fileName);
            // Captured so the download callbacks can compare it with the current bar. If another
            // bar was tapped meanwhile, the finished file is not played and an error does not stop
            // the newer animation.
            final VoiceImageView tappedVoice = curAudioBarVoice;

            if(!audioFile.exists()) {
                FileDownloader.getImpl().create(assetItem.getSrc())
                        .setPath(audioFile.getAbsolutePath())
                        .setListener(new FileDownloadListener() {
                            @Override
                            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                            }

                            @Override
                            protected void error(BaseDownloadTask task, Throwable e) {
                                if (tappedVoice == curAudioBarVoice) {
                                    tappedVoice.stopPlay();
                                }
                            }

                            @Override
                            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

                            }

                            @Override
                            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                            }

                            @Override
                            protected void blockComplete(BaseDownloadTask task) {

                            }

                            @Override
                            protected void completed(BaseDownloadTask task) {
                                // Also requires the animation to still be running, so a tap that
                                // stopped the bar during the download keeps the clip silent.
                                if (tappedVoice == curAudioBarVoice && tappedVoice.animation.isRunning()) {
                                    playAudio(audioFile);
                                }
                            }

                            @Override
                            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                            }

                            @Override
                            protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {

                            }

                            @Override
                            protected void warn(BaseDownloadTask task) {

                            }
                        })
                        .start();
            } else {
                playAudio(audioFile);
            }
        }
    }

    /**
     * Starts the shared player on the local file. Only completion is handled: it stops the
     * animation of whichever bar is current at that moment.
     */
    private void playAudio(File audioFiles) {
        Uri uri = Uri.fromFile(audioFiles);

        AudioPlayManager.getInstance().startPlay(mContext, uri, new IAudioPlayListener() {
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
     * Sends a like or unlike, and success broadcasts a notice carrying the author's user id. The
     * flag and count were already changed by onClickLike and stay as set if this call fails.
     */
    public void writeDynamicAction(RequestParams params, final DynamicItem obj) {
        AppApi.writeDynamicAction(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_LONG)
                        .show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    ResultBean<Boolean> result;

                    result = JSON.parseObject(s, new TypeReference<ResultBean<Boolean>>() {});
                    if (result.getCode() != 0) {
                        Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Intent intent = new Intent();
                    intent.setAction("com.elvelia.bottle.broadcast");
                    intent.putExtra("message", "dynamic_notice");
                    intent.putExtra("user_id", obj.getUser_id());
                    mContext.sendBroadcast(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(i, headers, s, e);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });


    }

    /**
     * Debounce window in milliseconds and the time of the last tap, shared by the like buttons of
     * all rows.
     */
    long duration=500;
    long lastClickTime=0;
    /**
     * Flips the like locally, updates the count, refreshes the list and sends the change; taps
     * within 500 ms of the previous tap are ignored. Example: flag false and count "" gives flag
     * true, count "1" and type "2". A later tap brings the count back to 0, stored as "" so the
     * placeholder returns.
     */
    private void onClickLike(MsAdapter.ViewHolder holder, final DynamicItem obj) {
        if (disabledClick) {
            return;
        }

        final View likeAction = holder.getView(R.id.like_action);

        if (System.currentTimeMillis() - lastClickTime > duration) {
            obj.setLike_flag(!obj.getLike_flag());
            int newCount = Integer.parseInt(obj.getLike_count().isEmpty() ? "0" : obj.getLike_count());
            if (obj.getLike_flag()) {
                newCount++;
            } else {
                newCount--;
            }
            if (newCount > 0) {
                obj.setLike_count(String.valueOf(newCount));
            } else {
                obj.setLike_count("");
            }
            mAdapter.notifyDataSetChanged();

            RequestParams params = new RequestParams();
            params.put("dynamic_id", obj.getId());
            params.put("type", obj.getLike_flag() ? "2" : "1");
            writeDynamicAction(params, obj);
        }
        // Updated on ignored taps too, so steady taps 300 ms apart stay ignored after the first
        // one.
        lastClickTime = System.currentTimeMillis();

        // Runs even for ignored taps. While the post is liked, it sends two broadcasts 0 and 50 ms
        // apart with the button centre in screen coordinates, e.g. a 100-wide button at x 40 gives
        // x 90.
        if (obj.getLike_flag()) {
            for (int i = 0; i < 2; i++) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int[] location = new int[2];
                        likeAction.getLocationOnScreen(location);
                        int x = location[0] + likeAction.getWidth()/2;
                        int y = location[1] + likeAction.getHeight()/2;

                        Intent intent = new Intent();
                        intent.setAction("com.elvelia.bottle.broadcast");
                        intent.putExtra("message", "like-ok");
                        intent.putExtra("x", String.valueOf(x));
                        intent.putExtra("y", String.valueOf(y));
                        mContext.sendBroadcast(intent);
                    }
                }, i * 50);
            }
        }
    }

    /**
     * Turns each topic entity into a tag view showing its title, inflated without a parent.
     */
    private class Adapter extends TagFlowAdapter<BasicEntity> {

        public Adapter(List<BasicEntity> DAO) {
            super(DAO);
        }

        @Override
        public View getView(TagFlowLayout parent, int position, BasicEntity o) {
            View view = LayoutInflater.from(mContext)
                    .inflate(R.layout.tag_item_topic_dynamic,null);
            TextView tagText = view.findViewById(R.id.tagText);
            tagText.setText(o.getTitle());
            return view;
        }
    }

    /**
     * Loads grid images with Glide behind a gray placeholder. getCacheImage always returns null,
     * so the grid never gets a cached bitmap from this loader.
     */
    private class GlideImageLoader implements NineGridView.ImageLoader {

        @Override
        public void onDisplayImage(Context context, ImageView imageView, String url) {
            Glide.with(context)
                    .load(url)
                    .placeholder(R.color.colorImageGray)
                    .into(imageView);
        }

        @Override
        public Bitmap getCacheImage(String url) {
            return null;
        }
    }


}
