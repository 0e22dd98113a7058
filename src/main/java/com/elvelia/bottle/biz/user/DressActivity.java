/*
 * Shows the signed-in user's avatar, name and current avatar frame, lists the available frames in
 * a grid, and lets the user preview, apply or cancel one. onCreate draws the user held by the App,
 * then getUserInfo fetches a fresh copy, and its success chains into getCpDressList, which fills
 * the grid adapter. Tapping a tile stores its id in dress_id and previews its SVGA animation over
 * the avatar. The use button sends that id, and cancel sends an empty id, which becomes a cancel
 * flag. Decoded grid animations are kept in frameCache by source URL, so a rebound tile does not
 * decode again.
 */
package com.elvelia.bottle.biz.user;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.elvelia.bottle.App;
import com.elvelia.bottle.BasicActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.base.adapter.MsAdapter;
import com.elvelia.bottle.biz.bean.CpDressItem;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.bean.UserInfo;
import com.elvelia.bottle.widget.dialog.status.StatusDialogManager;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import cz.msebera.android.httpclient.Header;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class DressActivity extends BasicActivity {

    @BindView(R.id.bg)
    ImageView bg;

    @BindView(R.id.userAvatar)
    ImageView userAvatar;

    @BindView(R.id.userName)
    TextView userName;

    @BindView(R.id.userSVGAImageView)
    SVGAImageView userSVGAImageView;

    @BindView(R.id.gridView)
    GridView gridView;

    @BindView(R.id.useBtn)
    View useBtn;

    @BindView(R.id.cancelBtn)
    View cancelBtn;

    private MsAdapter mAdapter;

    private UserInfo userInfo;

    /**
     * Id of the frame last tapped in the grid. Empty means nothing is chosen, which blocks the use
     * button; it is set back to empty after a confirmed cancel.
     */
    private String dress_id = "";

    private StatusDialogManager mManager;

    /**
     * Decoded animations keyed by source URL, filled only by grid-tile decodes and never cleared
     * in this class. setAvatarFrame does not read it and always decodes again.
     */
    private final HashMap<String, SVGAVideoEntity> frameCache = new HashMap<>();

    /**
     * src of the latest setAvatarFrame request. A decode that completes for an older src is
     * ignored, so a late callback cannot replace a newer preview.
     */
    private String avatarFrameSrc = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dress);
        setTitle("个性装扮");
        ButterKnife.bind(this);

        // May be null; initWidget and the tile binder check for that before reading it.
        userInfo =  ((App) this.getApplication()).getUserInfo();

        mManager = StatusDialogManager.with(this.mContext)
                .enableLoadingCancel(true)
                .duration(1500)
                .create();
        // initWidget must run before initData: the chain started by initData ends in
        // mAdapter.setmData, and mAdapter is only created inside initWidget.
        initWidget();
        initData();
    }

    public void initData() {
        getUserInfo();
    }

    public void initWidget() {
        if (userInfo != null) {
            // 头像
            Glide.with(mContext).load(userInfo.getAvatar()).into(userAvatar);
            //名字
            userName.setText(userInfo.getName());
            // 预览已设置的头像框
            setAvatarFrame(userInfo.getAvatar_frame());
        }

        // The adapter starts with an empty list and gets its items when getCpDressList succeeds.
        mAdapter = new MsAdapter<CpDressItem>(new ArrayList(), R.layout.cp_dress_item) {
            @Override
            public void bindView(ViewHolder holder, CpDressItem object) {
                if (userInfo != null) {
                    // The same label goes on every tile and depends only on whether the user's
                    // avatar_frame_count is exactly "1". userInfo is read at bind time, so it is
                    // the refreshed copy once getUserInfo has succeeded.
                    if (userInfo.getAvatar_frame_count().equals("1")) {
                        holder.setText(R.id.tip,"cp任务7天特权");
                    } else {
                        holder.setText(R.id.tip,"会员免费使用");
                    }
                }
                SVGAImageView svgaImage = (SVGAImageView) holder.getView(R.id.svagImage);
                final String src = object.getSrc();
                // Tags the view with the src it now shows, so that a decode finishing after the
                // view is recycled can tell it is stale. Example: a view bound to A starts
                // decoding, is then rebound to B, and when A completes its tag reads B, so A is
                // only cached.
                svgaImage.setTag(R.id.svagImage, src);
                SVGAVideoEntity cached = frameCache.get(src);
                if (cached != null) {
                    svgaImage.setImageDrawable(new SVGADrawable(cached));
                    svgaImage.startAnimation();
                    return;
                }
                // Clears the recycled view so it does not keep animating the previous item while
                // this src decodes.
                svgaImage.stopAnimation();
                svgaImage.setImageDrawable(null);
                // A bind without a decoded entry starts an asynchronous decode. The tile stays
                // blank until onComplete runs, and stays blank for good if onError runs.
                SVGAParser parser = new SVGAParser(mContext);
                try {
                    parser.decodeFromURL(new URL(src), new
                            SVGAParser.ParseCompletion() {
                                @Override
                                public void onComplete(SVGAVideoEntity videoItem) {
                                    // Caches the entity even when the tile has moved on, so the
                                    // next bind of this src takes the cached path.
                                    frameCache.put(src, videoItem);
                                    if (!src.equals(svgaImage.getTag(R.id.svagImage))) {
                                        return;
                                    }
                                    SVGADrawable drawable = new SVGADrawable(videoItem);
                                    svgaImage.setImageDrawable(drawable);
                                    svgaImage.startAnimation();
                                }
                                @Override
                                public void onError() {

                                }
                            });
                } catch (Exception e) {
                    // A malformed src lands here, and the tile stays blank.
                    e.printStackTrace();
                }
            }

        };
        gridView.setAdapter(mAdapter);

        // 点击头像框预览
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Grid position i indexes the adapter's data list directly.
                CpDressItem cpDressItem = (CpDressItem) mAdapter.getmData().get(i);
                dress_id = cpDressItem.getId();
                setAvatarFrame(cpDressItem.getSrc());
            }
        });

        useBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dress_id.isEmpty()) {
                    Toast.makeText(mContext, "请先点击头像框预览", Toast.LENGTH_SHORT).show();
                    return;
                }
                writeUserDress(dress_id);
            }
        });


        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(mContext)
                        .setTitle("取消使用")
                        .setMessage("取消使用头像框效果")
                        .setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Clears the selection before the request, so a later use needs a
                                // new tap on a tile.
                                dress_id = "";
                                writeUserDress("");
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });
    }

    /**
     * Fetches the current user. A response with code 0 replaces userInfo and then loads the frame
     * list, so the grid stays empty unless this call succeeds. A parse error is passed to
     * onFailure and shows the network toast.
     */
    public void getUserInfo() {
        RequestParams params = new RequestParams();
        AppApi.getUserInfo(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseStringg) {
                try {
                    ResultBean resultBean = JSON.parseObject(responseStringg, new TypeReference<ResultBean<UserInfo>>() {
                    });
                    if (resultBean.getCode() != 0) {
                        Toast.makeText(mContext, resultBean.getMsg(),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The new copy is used by later tile binds. The avatar, name and preview drawn
                    // by initWidget are not redrawn here.
                    userInfo = (UserInfo) resultBean.getData();
                    getCpDressList();
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseStringg, e);
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    public void getCpDressList() {
        RequestParams params = new RequestParams();
        AppApi.getCpDressList(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseStringg) {
                try {
                    ResultBean resultBean = JSON.parseObject(responseStringg, new TypeReference<ResultBean<ArrayList<CpDressItem>>>() {
                    });
                    if (resultBean.getCode() != 0) {
                        Toast.makeText(mContext, resultBean.getMsg(),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Replaces the adapter's items with the server list. Each tile then binds and
                    // decodes its own animation.
                    mAdapter.setmData((ArrayList<CpDressItem>)resultBean.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseStringg, e);
                }
            }
        });
    }

    /**
     * Decodes src from its URL and, on success, shows it animated on the overlay above the avatar.
     * An empty src returns before avatarFrameSrc changes, so the current preview stays. For
     * example, tapping A and then B quickly sets avatarFrameSrc to B, and A's later completion is
     * ignored.
     */
    public void setAvatarFrame(String src) {
        if (src.isEmpty()) {
            return;
        }
        avatarFrameSrc = src;
        SVGAParser parser = new SVGAParser(mContext);
        try {
            parser.decodeFromURL(new URL(src), new
                    SVGAParser.ParseCompletion() {
                        @Override
                        public void onComplete(SVGAVideoEntity videoItem) {
                            if (!src.equals(avatarFrameSrc)) {
                                return;
                            }
                            SVGADrawable drawable = new SVGADrawable(videoItem);
                            userSVGAImageView.setVisibility(View.VISIBLE);
                            userSVGAImageView.setImageDrawable(drawable);
                            userSVGAImageView.startAnimation();
                        }
                        @Override
                        public void onError() {

                        }
                    });
        } catch (MalformedURLException e) {
            // Only a malformed URL is caught here; the overlay stays as it was.
            e.printStackTrace();
        }
    }

    /**
     * Applies a frame when dress_id is non-empty, and sends cancel_flag 1 instead when it is
     * empty. On a code-0 reply a cancel hides the overlay, while an apply leaves the current
     * preview showing, since it was drawn when the tile was tapped.
     */
    public void writeUserDress(String dress_id) {
        // A final copy lets the response handler below tell a cancel from an apply.
        final String id = dress_id;
        RequestParams params = new RequestParams();
        if (id.isEmpty()) {
            params.put("cancel_flag", 1);
        } else {
            params.put("dress_id", dress_id);
        }
        AppApi.writeUserDress(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseStringg) {
                try {
                    ResultBean resultBean = JSON.parseObject(responseStringg, new TypeReference<ResultBean<String>>() {
                    });
                    // A non-zero code shows the server message and leaves the overlay and dress_id
                    // unchanged.
                    if (resultBean.getCode() != 0) {
                        Toast.makeText(mContext, resultBean.getMsg(),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (id.isEmpty()) {
                        mManager.success("已取消使用");
                        userSVGAImageView.setVisibility(View.GONE);
                    } else {
                        mManager.success("使用成功");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseStringg, e);
                }

            }
        });
    }

}
