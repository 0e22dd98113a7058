/*
 * Shows a scrolling feed of posts inside a FrameLayout. The constructors inflate a layout that
 * holds a ListView, and an MsAdapter binds each DynamicItem row as text plus an image grid (type
 * "2"), a muted looping video (type "3") or a voice bar (type "4"). requestData fetches pages and
 * keeps the page counter in pageBean between calls; each request ends by closing the RefreshLayout
 * handed to setRefreshLayout. Likes change the item first and are then sent through
 * writeDynamicAction. Results go out as broadcasts on one shared action, told apart by a "message"
 * extra.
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
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.audio.library.AudioPlayManager;
import com.elvelia.bottle.audio.library.IAudioPlayListener;
import com.elvelia.bottle.base.adapter.MsAdapter;
import com.elvelia.bottle.biz.bean.BasicEntity;
import com.elvelia.bottle.biz.bean.DynamicItem;
import com.elvelia.bottle.biz.bean.DynamicItemAssets;
import com.elvelia.bottle.biz.bean.PageBean;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.bean.ResultList;
import com.elvelia.bottle.biz.bean.UserInfo;
import com.elvelia.bottle.biz.user.FeedbackActivity;
import com.elvelia.bottle.biz.user.UserPageActivity;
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
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BasicDynamicView extends FrameLayout {
    private Context mContext;
    ListView listView;
    private MsAdapter mAdapter;

    /**
     * curAudioBarVoice is the voice icon of the audio row tapped last, and preAudioBarVoice is the
     * one tapped before it. onClickAudio keeps both so a new tap can stop the earlier animation
     * and playback before starting its own.
     */
    private VoiceImageView preAudioBarVoice, curAudioBarVoice;

    /**
     * The first list given to the adapter in initWidget. requestData declares a local with the
     * same name, which shadows this field, and routes each page through the adapter's own setters.
     */
    private ArrayList<DynamicItem> dataList = new ArrayList<>();
    /**
     * Holds the page number to request next. requestData resets it to 1 on a refresh and raises it
     * by one only after a page parses and its code is zero.
     */
    private PageBean pageBean = new PageBean();

    public OnRequestCallBack onRequestCallBack;
    /**
     * Read on every bind to decide whether the author header row is shown. The Boolean is unboxed
     * in the if tests, so it must not be set to null.
     */
    private Boolean showUserHeader = true;
    /**
     * When true, intentToDetail and onClickLike return at once. Row taps, comment taps and like
     * taps all do nothing, while the report menu, the avatar and media clicks still work.
     */
    private Boolean disabledClick = false;

    private RefreshLayout refreshLayout;

    /**
     * When true, the time line also shows the author's age name and distance; read during binding.
     */
    private Boolean showDistance = false;

    public BasicDynamicView(Context context) {
        super(context);
        init();
    }

    public BasicDynamicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BasicDynamicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor calls this. It inflates the layout into this view and installs the Glide
     * image loader through NineGridView's static setter before initWidget builds the adapter that
     * fills the grids.
     */
    public void init() {
        this.mContext = getContext();
        LayoutInflater.from(getContext()).inflate(R.layout.basic_dynamic_view, this, true);
        NineGridView.setImageLoader(new GlideImageLoader());
        initWidget();
    }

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
     * Builds the adapter over dataList and hooks it and the row click listener to the ListView.
     * All row binding happens in bindViewPosition; bindView is left empty.
     */
    public void initWidget() {
        listView = this.findViewById(R.id.list_view);
        mAdapter = new MsAdapter<DynamicItem>(dataList, R.layout.dynamic_item) {
            @Override
            public void bindView(ViewHolder holder, DynamicItem obj) {

            }

            // Runs for each visible row, and rows are reused. That is why each optional part is
            // given an explicit visibility here, rather than relying on what the layout declares.
            @Override
            public void bindViewPosition(ViewHolder holder, final DynamicItem obj, int position) {
                View userHeader = holder.getView(R.id.userHeader);

                ImageView avatar = (ImageView) holder.getView(R.id.avatar);

                View rightMenu = holder.getView(R.id.rightMenu);
                TextView tv_content = (TextView) holder.getView(R.id.tv_content);
                TextView allText = (TextView) holder.getView(R.id.allText);

                BadgeLinearLayoutList badgeLayout = (BadgeLinearLayoutList) holder.getView(R.id.badgeLayout);

                // Opens a one-item dialog. Choosing the item starts FeedbackActivity with the
                // author's user id as "uid"; the "which" index is not checked, since there is only
                // one item.
                rightMenu.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String[] stringItems = {"举报"};
                        new AlertDialog.Builder(mContext).setTitle("")
                                .setItems(stringItems, new DialogInterface.OnClickListener() {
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
                ArrayList<String> badgeList = new ArrayList<>();
                UserInfo userInfo = obj.getUser();
                // Badge image sources are collected only when the post has a user; getAll_badge is
                // iterated directly, so it must be non-null.
                if(userInfo != null) {
                    for (BasicEntity item : userInfo.getAll_badge()) {
                        badgeList.add(item.getSrc());
                    }
                    badgeLayout.setData(badgeList);
                }
                ImageView avatarSvga = (ImageView) holder.getView(R.id.avatarSvga);
                // The header needs both the flag and a user object; otherwise it is hidden and no
                // avatar or name is loaded.
                if(showUserHeader && userInfo != null) {
                    userHeader.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(obj.getUser().getAvatar()).placeholder(R.color.colorImageGray).circleCrop().into(avatar);
                    // The frame URL is loaded as a static image by swapping its extension, so
                    // "frame.svga" becomes "frame.png". An empty frame string hides the frame
                    // view. getAvatar_frame must not return null, because isEmpty is called on it.
                    if(!obj.getUser().getAvatar_frame().isEmpty()) {
                        String avatar_frame = obj.getUser().getAvatar_frame();
                        avatar_frame = avatar_frame.replace(".svga", ".png");
                        avatarSvga.setVisibility(View.VISIBLE);
                        Glide.with(mContext).load(avatar_frame).circleCrop().into(avatarSvga);
                    } else {
                        avatarSvga.setVisibility(View.GONE);
                    }
                    holder.setText(R.id.tv_username, obj.getUser().getName());

                    // With distance on, the line joins three parts with spaces: the relative time,
                    // the age name, and the distance with a kilometre suffix. A distance of "2.5"
                    // yields "<time> <age> 2.5公里".
                    if(showDistance) {
                        String agoString = StringUtils.formatSomeAgo(obj.getCreate_time(), 3);
                        String age = obj.getUser().getAgeName();
                        String distance = obj.getDistance() + "公里";
                        holder.setText(R.id.tv_createTime, agoString + " " + age + " " + distance);
                    } else {
                        holder.setText(R.id.tv_createTime, StringUtils.formatSomeAgo(obj.getCreate_time(), 3));
                    }
                    // Tapping the avatar opens the author's page, passing the post's user_id as
                    // "uid".
                    avatar.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext, UserPageActivity.class);
                            intent.putExtra("uid", obj.getUser_id());
                            mContext.startActivity(intent);
                        }
                    });
                } else {
                    userHeader.setVisibility(View.GONE);
                }
                holder.setText(R.id.tv_content, obj.getContent());

                // Posted so that it runs after the TextView has been laid out. Before layout,
                // getLayout would return null and the ellipsis could not be read. If the last
                // visible line reports an ellipsis count above zero, the text was cut, so the
                // expand label is shown. A null layout leaves the label's visibility as it was.
                tv_content.post(new Runnable() {
                    @Override
                    public void run() {
                        Layout ll = tv_content.getLayout();
                        if (ll != null) {
                            int line = ll.getLineCount();

                            if (ll.getEllipsisCount(line - 1) > 0) {
                                // 表示已经显示ellipsize了

                                // 显示展开按钮
                                allText.setVisibility(View.VISIBLE);
                            } else {
                                allText.setVisibility(View.GONE);
                            }
                        }
                    }
                });

                // Toggles between 4 and 1000 max lines and swaps the label text each time. No
                // other max-lines value is handled, so a TextView that starts at any other limit
                // never changes on tap.
                allText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (tv_content.getMaxLines() == 4) {
                            tv_content.setMaxLines(1000);
                            allText.setText("收起");
                        } else if (tv_content.getMaxLines() == 1000) {
                            tv_content.setMaxLines(4);
                            allText.setText("全文");
                        }
                    }
                });

                NineGridView nineGrid = (NineGridView) holder.getView(R.id.nineGrid);
                View layoutVideo = holder.getView(R.id.layoutVideo);
                View playBtn = holder.getView(R.id.playBtn);
                View audioBar = holder.getView(R.id.audioBar);

                // Hides the text and all three media areas before the type checks turn one of them
                // back on. Otherwise a reused row could keep the grid, video or voice bar of an
                // earlier post.
                tv_content.setVisibility(View.GONE);
                nineGrid.setVisibility(View.GONE);
                layoutVideo.setVisibility(View.GONE);
                audioBar.setVisibility(View.GONE);

                // getContent must be non-null. An empty string keeps the text hidden, and the
                // expand label check above then has no visible text to measure.
                if(!obj.getContent().isEmpty()) {
                    tv_content.setVisibility(View.VISIBLE);
                    tv_content.setText(obj.getContent());
                }
                // Image posts turn each asset into an ImageInfo that uses the same src for both
                // thumbnail and full size, with the asset's size string kept as its ratio. A null
                // asset list gives the grid an empty adapter.
                if(obj.getType().equals("2")) {
                    nineGrid.setVisibility(View.VISIBLE);
                    layoutVideo.setVisibility(View.GONE);
                    audioBar.setVisibility(View.GONE);

                    ArrayList<ImageInfo> imageInfo = new ArrayList<>();

                    List<DynamicItemAssets> list = obj.getList();
                    if(list != null) {
                        for (DynamicItemAssets assetItem : list) {
                            ImageInfo info = new ImageInfo();
                            info.setThumbnailUrl(assetItem.getSrc());
                            info.setBigImageUrl(assetItem.getSrc());
                            info.setRatio(assetItem.getSize());
                            imageInfo.add(info);
                        }
                    }

                    // 只有一张图片的情况，需要限定显示方式
                    if (imageInfo.size() == 1) {
                        // The ratio only matters when there is exactly one image. It is parsed as
                        // a float, so "0.75" sets a 0.75 ratio. A non-numeric string throws
                        // NumberFormatException here, and nothing in this bind catches it.
                        String ratio = imageInfo.get(0).getRatio();
                        if(ratio != null) {
                            nineGrid.setSingleImageRatio(Float.parseFloat(ratio));
                        }
                        nineGrid.setAdapter(new NineGridViewClickAdapter(getContext(), imageInfo));
                    } else {
                        nineGrid.setAdapter(new NineGridViewClickAdapter(getContext(), imageInfo));
                    }
                }

                // Video posts use only the first asset; an empty or null list leaves the video
                // area visible but unbound.
                if(obj.getType().equals("3")) {

                    nineGrid.setVisibility(View.GONE);
                    layoutVideo.setVisibility(View.VISIBLE);
                    audioBar.setVisibility(View.GONE);

                    List<DynamicItemAssets> list = obj.getList();
                    if(list != null && list.size() > 0) {
                        DynamicItemAssets assetItem = list.get(0);

                        onPlayVideo(holder, assetItem);
                    }
                }

                // Audio posts show the first asset's size as the duration with two apostrophes
                // appended, so a size of "12" renders as 12''. The click listener is set only when
                // an asset exists.
                if(obj.getType().equals("4")) {

                    nineGrid.setVisibility(View.GONE);
                    layoutVideo.setVisibility(View.GONE);
                    audioBar.setVisibility(View.VISIBLE);

                    List<DynamicItemAssets> list = obj.getList();
                    if(list != null && list.size() > 0) {
                        DynamicItemAssets assetItem = list.get(0);

                        TextView audioBarDuration = (TextView) holder.getView(R.id.audioBarDuration);
                        audioBarDuration.setText(String.format("%s''", assetItem.getSize()));

                        audioBar.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onClickAudio(holder, assetItem);
                            }
                        });
                    }
                }

                // The topic tag area is always hidden here; it is never filled during binding.
                TagFlowLayout topicLayout = (TagFlowLayout) holder.getView(R.id.tagTopicLayout);
                topicLayout.setVisibility(View.GONE);
                TextView locationText = (TextView) holder.getView(R.id.locationText);
                locationText.setVisibility(View.GONE);
                // Shows the city, and adds the place name after " · " when one is present: city
                // "X" with name "Y" gives "X · Y". Both getters must be non-null.
                if(!obj.getLocation_city().isEmpty()) {
                    locationText.setVisibility(View.VISIBLE);
                    String cityTitle = obj.getLocation_city();
                    if(!obj.getLocation_name().isEmpty()) {
                        cityTitle = cityTitle + " · " + obj.getLocation_name();
                    }
                    locationText.setText(cityTitle);
                }

                // Setting a listener makes the bar clickable, so a tap on it is consumed by the
                // bar and does not reach the ListView's row click, which would open the detail
                // page.
                View bottomActionBar = holder.getView(R.id.bottomActionBar);
                bottomActionBar.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {


                    }
                });
                TextView limitText = (TextView) holder.getView(R.id.limit_text);
                // Only limit_type "1" shows the private tag; every other value, including empty,
                // hides it.
                if(obj.getLimit_type().equals("1")) {
                    limitText.setVisibility(View.VISIBLE);
                    limitText.setText("私密");
                } else {
                    limitText.setVisibility(View.GONE);
                }

                View topText = holder.getView(R.id.top_text);
                // The pinned tag appears only for a top_index above 10, so 11 shows it and 10
                // hides it.
                if(obj.getTop_index() > 10) {
                    topText.setVisibility(View.VISIBLE);
                } else {
                    topText.setVisibility(View.GONE);
                }
                View likeAction = holder.getView(R.id.like_action);
                TextView likeText = (TextView) holder.getView(R.id.like_text);

                // The selected state mirrors like_flag. An empty count string shows the
                // placeholder label instead of a number; onClickLike writes "" whenever the count
                // drops to zero.
                likeAction.setSelected(obj.getLike_flag());
                if(obj.getLike_count().isEmpty()) {
                    likeText.setText("首赞");
                } else {
                    likeText.setText(obj.getLike_count());
                }

                likeAction.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onClickLike(holder, obj);
                    }
                });

                View commentAction = holder.getView(R.id.comment_action);
                TextView commentText = (TextView) holder.getView(R.id.comment_text);
                // An empty comment count shows the generic comment label; tapping the area opens
                // the detail page through intentToDetail, which honours disabledClick.
                if(obj.getComment_count().isEmpty()) {
                    commentText.setText("评论");
                } else {
                    commentText.setText(obj.getComment_count());
                }
                commentAction.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        intentToDetail(obj.getId());
                    }
                });
            }
        };
        // Looks up the tapped item by its position in the adapter's data. This relies on the
        // ListView having no header views that would shift positions.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                final DynamicItem obj = (DynamicItem)mAdapter.getmData().get(position);
                intentToDetail(obj.getId());
            }
        });
        listView.setAdapter(mAdapter);
    }

    /**
     * The single route to DynamicDetailActivity, which receives the post id as "dynamic_id". It is
     * blocked when disabledClick is true.
     */
    public void intentToDetail(String dynamic_id) {
        if(disabledClick) {
            return;
        }
        Intent intent = new Intent(mContext, DynamicDetailActivity.class);
        intent.putExtra("dynamic_id", dynamic_id);
        mContext.startActivity(intent);
    }

    /**
     * Fetches one post by id, puts it at index 0 of the adapter, then broadcasts
     * "release-ok-scroll-top" so listeners can scroll to the new item. Network failures and parse
     * exceptions both end in the network-error toast. The outer catch only logs an exception
     * thrown while the request is being issued.
     */
    public void addDynamicById(String dynamic_id) {
        RequestParams params = new RequestParams();
        params.put("dynamic_id", dynamic_id);

        try {
            AppApi.getDynamicDetail(params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString,
                                      Throwable throwable) {
                    Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        ResultBean<DynamicItem> beanList = JSON.parseObject(responseString,
                                new com.alibaba.fastjson.TypeReference<ResultBean<DynamicItem>>() {
                                });
                        // A non-zero code shows the server's message and leaves the list
                        // unchanged, with no broadcast sent.
                        if (beanList.getCode() != 0) {
                            Toast.makeText(mContext, beanList.getMsg(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        DynamicItem obj = beanList.getData();
                        mAdapter.add(0, obj);

                        Intent intent = new Intent();
                        intent.setAction("com.elvelia.bottle.broadcast");
                        intent.putExtra("message", "release-ok-scroll-top");
                        mContext.sendBroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(statusCode, headers, responseString, e);
                    }
                }
            });
        } catch (Exception e) {
            Log.i("updateUserInfo", e.getMessage());
        }
    }

    /**
     * A refresh (isLoadMore false) restarts at page 1 and replaces the list; a load-more sends the
     * current page and appends. The caller's params object gets "page" and a fixed "page_size" of
     * 10 put into it. Trace: refresh sends page 1 and the counter becomes 2; load-more sends 2 and
     * it becomes 3. A failed request leaves the counter alone, so a retry asks for the same page
     * again.
     */
    public void requestData(Boolean isLoadMore, RequestParams params) {
        if (!isLoadMore) {
            pageBean.setPage(1);
        }
        params.put("page", pageBean.getPage());
        params.put("page_size", "10");

        AppApi.getDynamicList(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                // A failed request shows a long network-error toast; onFinish still closes the
                // refresh indicator.
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<ResultList<DynamicItem>> beanList = JSON.parseObject(responseString,
                            new com.alibaba.fastjson.TypeReference<ResultBean<ResultList<DynamicItem>>>() {
                            });
                    if (beanList.getCode() != 0) {
                        Toast.makeText(mContext, beanList.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A null data or list here throws inside the try. It is caught and reported
                    // through onFailure like a network error, and the page counter does not move.
                    ArrayList<DynamicItem> dataList = beanList.getData().getList();
                    if (isLoadMore) {
                        mAdapter.addmData(dataList);
                    } else {
                        mAdapter.setmData(dataList);
                        // Only an empty first page, from a refresh, broadcasts
                        // "page-dynamic-empty"; an empty load-more page is appended silently.
                        if(dataList.size() == 0) {
                            Intent intent = new Intent();
                            intent.setAction("com.elvelia.bottle.broadcast");
                            intent.putExtra("message", "page-dynamic-empty");
                            mContext.sendBroadcast(intent);
                        }
                    }
                    pageBean.setPage(pageBean.getPage() + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }

            @Override
            public void onFinish() {
                // onFinish runs after success and after failure alike, so the refresh indicator is
                // always released once a request ends.
                dismissRefreshLayout();
            }
        });
    }

    /**
     * Closes both the refresh and the load-more animation, because the request callback does not
     * track which gesture started it. It does nothing until setRefreshLayout has been called.
     */
    public void dismissRefreshLayout() {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * Must be called before requestData for the indicator to be closed when requests finish.
     */
    public void setRefreshLayout(RefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    /**
     * Takes the cache file name from the URL and puts it under "cache_video" in the external cache
     * directory, so rows that share a URL share one file.
     */
    private void onPlayVideo(MsAdapter.ViewHolder holder, DynamicItemAssets assetItem) {

        View layoutVideo = holder.getView(R.id.layoutVideo);
        VideoView videoView = (VideoView) holder.getView(R.id.videoView);

        String videoUrl = assetItem.getSrc();

        String videoName = FileUtil.getFileName(videoUrl);
        File videoFile = new File(mContext.getExternalCacheDir(), "cache_video/" + videoName);
        String playUri = videoUrl;
        // If the video is not cached yet, this starts a download and clears the VideoView. No
        // playback starts and the click listener opens the remote URL. When the download completes,
        // notifyDataSetChanged re-binds the rows, and the next bind finds the file and plays it.
        if(!videoFile.exists()) {
            // Of all the download callbacks, only completion acts. When a download fails, nothing
            // happens until the row is bound again and finds the file still missing.
            FileDownloader.getImpl().create(videoUrl)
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
                            // 下载完成后，刷新列表
                            mAdapter.notifyDataSetChanged();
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
                        protected void blockComplete(BaseDownloadTask task) {

                        }

                        @Override
                        protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {

                        }

                        @Override
                        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

                        }
                    }).start();
            // Stops and clears the reused VideoView, so a row waiting for its download does not
            // keep showing or playing the video of the post that used the view before.
            videoView.stopPlayback();
            videoView.setVideoURI(null);
        } else {
            if(videoFile.exists()) {
                playUri = videoFile.getAbsolutePath();
            }
            // suspend releases the previous player before the new URI is loaded into the reused
            // view.
            videoView.suspend();
            videoView.setVideoURI(Uri.parse(playUri));
            videoView.seekTo(1);
            // Once prepared, the preview plays muted and loops; full playback with sound happens
            // in VideoViewerActivity from the click below.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setVolume(0, 0);
                    mp.start();
                    mp.setLooping(true);
                }
            });
        }
        // The click handler captures the local path when cached, otherwise the remote URL.
        String uri = playUri;
        // Opens the viewer with the captured source as the "src" extra.
        layoutVideo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, VideoViewerActivity.class);
                intent.putExtra("src", uri);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Toggles playback for one voice bar. Trace: tap A gives pre null, cur A; A is idle, so it
     * animates and plays. Tap A again gives pre A, cur A; A is running, so both stop. Tap B while
     * A plays gives pre A, cur B; B is idle, so A and the player stop and B starts. The running
     * animation is the only record of whether a bar is playing.
     */
    private void onClickAudio(MsAdapter.ViewHolder holder, DynamicItemAssets assetItem) {
        preAudioBarVoice = curAudioBarVoice;
        curAudioBarVoice = (VoiceImageView) holder.getView(R.id.audioBarVoice);
        if(curAudioBarVoice.animation.isRunning()) {
            curAudioBarVoice.stopPlay();
            AudioPlayManager.getInstance().stopPlay();
        } else {
            if(preAudioBarVoice != null) {
                preAudioBarVoice.stopPlay();
                AudioPlayManager.getInstance().stopPlay();
            }
            curAudioBarVoice.startPlay();

            String audioUrl = assetItem.getSrc();

            String audioName = FileUtil.getFileName(audioUrl);
            //音频获取URI
            File audioFile = new File(mContext.getExternalCacheDir(), "chat_audio/" + audioName);
            // Captures the tapped icon so that late download callbacks can compare it with the
            // current one. If B is tapped before A's file arrives, cur is B and A's completion
            // does not play.
            final VoiceImageView tappedVoice = curAudioBarVoice;
            // The file is cached under "chat_audio" in the external cache, named from the URL; an
            // existing file plays at once without a download.
            if(!audioFile.exists()){
                //文件不存在 开始下载
                FileDownloader.getImpl().create(audioUrl)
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
                                // Plays only if this bar is still current and still animating; a
                                // user who tapped it again to stop, or tapped another bar, gets no
                                // sound from this download.
                                if (tappedVoice == curAudioBarVoice && tappedVoice.animation.isRunning()) {
                                    playAudio(audioFile);
                                }
                            }

                            @Override
                            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                            }

                            @Override
                            protected void error(BaseDownloadTask task, Throwable e) {
                                // A failed download stops the animation only if this bar is still
                                // current; a bar that is no longer current keeps its icon as it
                                // is.
                                if (tappedVoice == curAudioBarVoice) {
                                    tappedVoice.stopPlay();
                                }
                            }

                            @Override
                            protected void warn(BaseDownloadTask task) {

                            }

                            @Override
                            protected void blockComplete(BaseDownloadTask task) {

                            }

                            @Override
                            protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {

                            }

                            @Override
                            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

                            }
                        }).start();
            } else {
                playAudio(audioFile);
            }
        }
    }

    /**
     * Plays the local file through the shared AudioPlayManager. onStart and onStop do nothing, and
     * onComplete stops whichever icon is current when playback ends, not necessarily the one that
     * started it.
     */
    private void playAudio(File audioFile) {
        Uri audioUri = Uri.fromFile(audioFile);

        AudioPlayManager.getInstance().startPlay(mContext, audioUri, new IAudioPlayListener() {
            @Override
            public void onStart(Uri uri) {
            }

            @Override
            public void onStop(Uri uri) {
            }

            @Override
            public void onComplete(Uri uri) {
                curAudioBarVoice.stopPlay();
            }
        });
    }

    /**
     * Sends a post action to the server. On success it broadcasts "dynamic_notice" with the
     * author's user_id. A failure or a non-zero code only shows a toast; the local change made by
     * onClickLike is kept and not rolled back.
     */
    public void writeDynamicAction(RequestParams params, final DynamicItem obj) {
        AppApi.writeDynamicAction(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<Boolean> beanList = JSON.parseObject(responseString,
                            new com.alibaba.fastjson.TypeReference<ResultBean<Boolean>>() {
                            });
                    if (beanList.getCode() != 0) {
                        Toast.makeText(mContext, beanList.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setAction("com.elvelia.bottle.broadcast");
                    intent.putExtra("message", "dynamic_notice");
                    intent.putExtra("user_id", obj.getUser_id());
                    mContext.sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
    /**
     * lastClickTime is the time of the latest like tap in milliseconds, and duration is the
     * minimum gap of 500 ms before another tap may toggle.
     */
    long lastClickTime =0, duration = 500;
    /**
     * Tap handling for the like button. It does nothing when clicks are disabled; otherwise it may
     * toggle the like and send it, then fire the like animation broadcasts.
     */
    private void onClickLike(MsAdapter.ViewHolder holder, DynamicItem obj) {
        if(disabledClick) {
            return;
        }
        View likeAction = holder.getView(R.id.like_action);
        long sinceLastClick = System.currentTimeMillis()-lastClickTime;
        // 间隔过短的连续点击不重复切换点赞状态
        if( sinceLastClick > duration){

            // The flag is flipped first, and the count follows from the new flag. An empty count
            // counts as 0, and any other count must be plain digits or parseInt throws. Trace: "3"
            // when liking becomes 4 and is stored as "4"; "1" when unliking becomes 0 and is
            // stored as "" so the placeholder label returns.
            obj.setLike_flag(!obj.getLike_flag());
            int like_count = Integer.parseInt(obj.getLike_count().isEmpty() ? "0" : obj.getLike_count());
            if(obj.getLike_flag()) {
                like_count += 1;
            } else {
                like_count -= 1;
            }

            if(like_count > 0) {
                obj.setLike_count(String.valueOf(like_count));
            } else {
                obj.setLike_count("");
            }
            mAdapter.notifyDataSetChanged();
            RequestParams params = new RequestParams();
            params.put("dynamic_id", obj.getId());
            // The action type sent is "2" when the post is now liked and "1" when it is now
            // unliked.
            params.put("type", obj.getLike_flag() ? "2" : "1");
            writeDynamicAction(params, obj);
        }
        // Updated on every tap, including ignored ones, so fast repeated taps keep being ignored.
        // Taps at 0, 400 and 800 ms toggle only at 0, because each later tap comes 400 ms after
        // the previous one.
        lastClickTime = System.currentTimeMillis();

        // Fires whenever the post ends up liked, even when the tap was ignored by the time check.
        // Two broadcasts, at 0 and 50 ms, carry the button's centre on screen as strings: a 40×40
        // button at (100, 200) gives x=120 and y=220.
        if(obj.getLike_flag()) {
            for (int i = 0; i < 2; i++) {
                // Each Handler is bound to the looper of the calling thread, the UI thread during
                // a click, so the location is read on that thread after the delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int[] location = new int[2];
                        likeAction.getLocationOnScreen(location);
                        int x = location[0] + likeAction.getWidth() / 2;
                        int y = location[1] + likeAction.getHeight() / 2;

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
     * Tag adapter that shows each topic's title in its own inflated view.
     */
    private class Adapter extends TagFlowAdapter<BasicEntity> {

        public Adapter(List<BasicEntity> datas) {
            super(datas);
        }

        @Override
        public View getView(TagFlowLayout parent, int position, BasicEntity t) {
            // Inflated with no parent, so layout parameters on the root of the tag layout are not
            // applied; the flow layout supplies its own.
            View tagView = LayoutInflater.from(mContext).inflate(R.layout.tag_item_topic_dynamic, null);

            TextView tagText = (TextView) tagView.findViewById(R.id.tagText);
            tagText.setText(t.getTitle());

            return tagView;
        }
    }

    /**
     * Image loader given to NineGridView in init. It loads each URL through Glide with a gray
     * placeholder; getCacheImage always returns null, so no cached bitmap is offered.
     */
    private class GlideImageLoader implements NineGridView.ImageLoader {
        @Override
        public void onDisplayImage(Context context, ImageView imageView, String url) {
            Glide.with(context).load(url).placeholder(R.color.colorImageGray).into(imageView);
        }

        @Override
        public Bitmap getCacheImage(String url) {
            return null;
        }
    }

    /**
     * Refresh and load hooks that a host can store in the public onRequestCallBack field.
     */
    public interface OnRequestCallBack {
        void onRefresh();

        void onLoad();
    }
}
