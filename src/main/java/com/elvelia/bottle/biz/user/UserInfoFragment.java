/*
 * Shows the signed-in user's profile page and opens a different screen for each entry tapped.
 * initWidget first draws the profile already cached in App and attaches the click listeners. Every
 * onResume then refreshes the page from the server: getUserInfo stores the new profile in App and
 * redraws it through setUserInfoUI, and getUserAllCount fills the like and visit counters and the
 * red dot on the "me" navigation button. initData fetches the address that the share entry copies
 * and asks whether the live-room entry should appear. In each request callback, a parse or runtime
 * error is sent to onFailure, so it shows the same network-error toast as a failed request.
 */
package com.elvelia.bottle.biz.user;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.elvelia.bottle.App;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.base.BaseFragment;
import com.elvelia.bottle.biz.ReleaseActivity;
import com.elvelia.bottle.biz.bean.BasicEntity;
import com.elvelia.bottle.biz.bean.Product;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.bean.UserInfo;
import com.elvelia.bottle.nav.NavFragment;
import com.elvelia.bottle.nav.NavigationButton;
import com.elvelia.bottle.utils.DensityUtils;
import com.elvelia.bottle.utils.StatusBarUtils;
import com.elvelia.bottle.widget.BadgeLinearLayoutList;
import com.elvelia.live.liveRoom.LiveAnchorRoomActivity;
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

/**
 * The view fields below are assigned by UserInfoFragment_ViewBinding from the ids in their
 * annotations, and set back to null when it unbinds.
 */
public class UserInfoFragment extends BaseFragment implements NavFragment.OnNavigationReselectListener {
    @BindView(R.id.userBg)
    ImageView userBg;
    @BindView(R.id.userAvatar)
    ImageView avatar;
    @BindView(R.id.userSVGAImageView)
    SVGAImageView userSVGAImageView;
    @BindView(R.id.userName)
    TextView userName;
    @BindView(R.id.badgeLayout)
    BadgeLinearLayoutList badgeLayout;
    @BindView(R.id.userSign)
    TextView userSign;

    @BindView(R.id.myLoveLy)
    View myLoveLy;
    @BindView(R.id.myLoveCount)
    TextView myLoveCount;
    @BindView(R.id.loveMeLy)
    View loveMeLy;
    @BindView(R.id.loveMeCount)
    TextView loveMeCount;
    @BindView(R.id.unreadLoveMeCount)
    TextView unreadLoveMeCount;
    @BindView(R.id.visitLy)
    View visitLy;
    @BindView(R.id.visitCount)
    TextView visitCount;
    @BindView(R.id.unreadVisitCount)
    TextView unreadVisitCount;

    @BindView(R.id.userVip)
    View userVip;
    @BindView(R.id.myDiamond)
    View myDiamond;
    @BindView(R.id.dress)
    View dress;
    @BindView(R.id.userDynamic)
    View userDynamic;
    @BindView(R.id.messageReject)
    View messageReject;
    @BindView(R.id.taskCenter)
    View taskCenter;
    @BindView(R.id.badgeCenter)
    View badgeCenter;
    @BindView(R.id.publicSetting)
    View publicSetting;
    @BindView(R.id.shareView)
    View shareView;
    @BindView(R.id.userSetting)
    View userSetting;
    @BindView(R.id.releaseDynamic)
    View releaseDynamic;
    @BindView(R.id.anchorLive)
    View anchorLive;


    /**
     * Set in initWidget. setUserInfoUI and the getUserInfo callback both read the cached profile
     * through it.
     */
    private App app;
    /**
     * Changed only when the getProductInfo response arrives. A share tap before that copies and
     * shows the initial value unchanged.
     */
    String downloadUrl = "";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_userinfo;
    }

    @Override
    public void onResume() {
        super.onResume();
        StatusBarUtils.setStatusColor(getActivity(), true, false, R.color.colorPrimary);
        // The two requests run independently and may complete in either order. Each one updates
        // only its own widgets.
        getUserInfo();
        getUserAllCount();
    }

    @Override
    protected void initWidget(View root) {
        // The cast requires the hosting activity's Application to be an App.
        app = (App) (getActivity().getApplication());
        // Draws the cached profile straight away, so the page is filled before any network reply.
        // The getUserInfo callback redraws it later with fresh data.
        setUserInfoUI();

        // Tapping the avatar opens the same UserPageActivity as the userDynamic entry below.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserPageActivity.class);
                startActivity(intent);
            }
        });
        myLoveLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyLoveActivity.class);
                startActivity(intent);
            }
        });
        loveMeLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, LoveMeActivity.class);
                startActivity(intent);
            }
        });
        visitLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, VisitMeActivity.class);
                startActivity(intent);
            }
        });
        userVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, VipActivity.class);
                startActivity(intent);
            }
        });
        myDiamond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AccountChargeActivity.class);
                startActivity(intent);
            }
        });
        dress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DressActivity.class);
                startActivity(intent);
            }
        });
        releaseDynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ReleaseActivity.class);
                startActivity(intent);
            }
        });
        userDynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserPageActivity.class);
                startActivity(intent);
            }
        });
        messageReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RejectMessage.class);
                startActivity(intent);
            }
        });
        publicSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PublicSetting.class);
                startActivity(intent);
            }
        });
        taskCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TaskActivity.class);
                startActivity(intent);
            }
        });
        badgeCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, BadgeActivity.class);
                startActivity(intent);
            }
        });
        userSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserSettingActivity.class);
                startActivity(intent);
            }
        });
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies downloadUrl as plain text to the system clipboard, then confirms with a
                // toast that shows the same address.
                ClipboardManager clipboard = (ClipboardManager)
                        mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", downloadUrl);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(mContext, "已复制地址: " + downloadUrl, Toast.LENGTH_SHORT).show();
            }
        });
        anchorLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The live room is not opened directly. It opens only if the server's
                // authorization reply succeeds.
                getLiveRoomCreateAuth();
            }
        });
    }

    @Override
    protected void initData() {
        // Both requests run in initData rather than onResume, so they are not repeated each time
        // the page comes back into view.
        getProductInfo();
        getWhiteBtn();
    }

    /**
     * Sends an empty request asking whether this user may create a live room. A zero result code
     * starts LiveAnchorRoomActivity. Any other code shows the server's message and stays on this
     * page.
     */
    public void getLiveRoomCreateAuth() {
        RequestParams readyParams = new RequestParams();
        AppApi.getLiveRoomCreateAuth(readyParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<Boolean> result = JSON.parseObject(responseString, new TypeReference<ResultBean<Boolean>>() {
                    });
                    // Only the result code is checked. The Boolean payload is never read.
                    if (result.getCode() != 0) {
                        Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent(mContext, LiveAnchorRoomActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    /**
     * Asks the server for the "create_live" switch. A zero result code makes the anchorLive entry
     * visible.
     */
    public void getWhiteBtn() {
        RequestParams readyParams = new RequestParams();
        readyParams.put("name", "create_live");
        AppApi.getWhiteBtn(readyParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<Boolean> result = JSON.parseObject(responseString, new TypeReference<ResultBean<Boolean>>() {
                    });
                    if (result.getCode() != 0) {
                        // A nonzero code returns silently, with no toast. anchorLive keeps
                        // whatever visibility it already had, because this method only ever shows
                        // it.
                        return;
                    }
                    anchorLive.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    /**
     * Renders the profile cached in App. It returns early when the cache is empty, leaving the
     * widgets as they were. It expects the frame string and the badge list to be non-null.
     */
    private void setUserInfoUI() {
        UserInfo userInfo = app.getUserInfo();
        if (userInfo == null) return;
        Glide.with(mContext)
                .load(userInfo.getAvatar_bg())
                .placeholder(R.color.colorImageGray)
                .into(userBg);
        Glide.with(mContext)
                .load(userInfo.getAvatar())
                .placeholder(R.color.colorImageGray)
                .into(avatar);
        // With a frame URL, the frame is decoded asynchronously. Until decoding completes, the
        // avatar keeps its current size.
        if (!userInfo.getAvatar_frame().isEmpty()){
            SVGAParser mSVGAParser = new SVGAParser(mContext);
            try {
                mSVGAParser.decodeFromURL(new URL(userInfo.getAvatar_frame()), new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(SVGAVideoEntity videoItem) {
                        SVGADrawable drawable = new SVGADrawable(videoItem);
                        ViewGroup.LayoutParams layoutParams = avatar.getLayoutParams();
                        // The avatar shrinks to 64dp so the animated frame can surround it.
                        // Without a frame, the avatar is 74dp (see below).
                        layoutParams.width = DensityUtils.dp2px(mContext, 64);
                        layoutParams.height = DensityUtils.dp2px(mContext, 64);
                        avatar.setLayoutParams(layoutParams);
                        userSVGAImageView.setVisibility(View.VISIBLE);
                        userSVGAImageView.setImageDrawable(drawable);
                        userSVGAImageView.startAnimation();
                    }

                    // A decode error changes nothing, so the avatar keeps its previous size and
                    // the frame view its previous visibility.
                    @Override
                    public void onError() {
                    }
                });
            } catch (MalformedURLException e) {
                // An unparsable frame URL hides the frame view but leaves the avatar size
                // unchanged.
                userSVGAImageView.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }else {
            // An empty frame string hides the animation and gives the avatar the full 74dp.
            userSVGAImageView.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = avatar.getLayoutParams();
            layoutParams.width = DensityUtils.dp2px(mContext, 74);
            layoutParams.height = DensityUtils.dp2px(mContext, 74);
            avatar.setLayoutParams(layoutParams);
        }
        userName.setText(userInfo.getName());
        badgeLayout.setLayoutParams(0, 20
                , 20, false);
        // Collects each badge's src in list order. An empty badge list passes an empty list to
        // setData.
        ArrayList<String> urlList = new ArrayList<>();
        for (BasicEntity basicEntity : userInfo.getAll_badge()) {
            urlList.add(basicEntity.getSrc());
        }
        badgeLayout.setData(urlList);
        userSign.setText(userInfo.getSign_content());
    }

    /**
     * Requests the profile with has_badge set to true. setUserInfoUI fills the badge row from
     * getAll_badge of the returned profile.
     */
    public void getUserInfo() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("has_badge", Boolean.valueOf(true));
        AppApi.getUserInfo(requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<UserInfo> result = JSON.parseObject(responseString, new TypeReference<ResultBean<UserInfo>>() {
                    });
                    // The data is cached in App only when the code is zero. If getData() is
                    // null, setUserInfoUI returns early and the widgets keep the previous values.
                    if (result.getCode() != 0) {
                        return;
                    }
                    // The profile is stored before redrawing because setUserInfoUI reads from App,
                    // not from the response.
                    app.setUserInfo(result.getData());
                    setUserInfoUI();
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    /**
     * Fetches the "download_info" setting and keeps its content as the address the share entry
     * copies. The result code is not checked. A null payload throws, reaches onFailure, and leaves
     * downloadUrl unchanged.
     */
    public void getProductInfo() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("name", "download_info");
        AppApi.getCpSetting(requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<Product> result = JSON.parseObject(responseString, new TypeReference<ResultBean<Product>>() {
                    });
                    downloadUrl = result.getData().getContent();
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    /**
     * Fetches the totals for "my love", "love me" and "visits", plus the new-item counts that
     * drive the unread badges and the navigation red dot.
     */
    public void getUserAllCount() {
        RequestParams requestParams = new RequestParams();
        AppApi.getUserAllCount(requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<BasicEntity> result = JSON.parseObject(responseString, new TypeReference<ResultBean<BasicEntity>>() {
                    });
                    if (result.getCode() != 0) {
                        Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    BasicEntity data = result.getData();
                    // The counts arrive as strings. The same strings are parsed with
                    // Integer.parseInt below, so each must hold a decimal integer.
                    myLoveCount.setText(data.getMy_love_count());
                    loveMeCount.setText(data.getLove_me_count());
                    visitCount.setText(data.getVisit_me_count());
                    // A new-like count of "3" shows the unread badge with 3, and "0" hides it. A
                    // non-numeric value throws, and the widgets after this point keep their old
                    // state while a network-error toast appears.
                    if (Integer.parseInt(data.getLove_me_count_new()) > 0) {
                        unreadLoveMeCount.setVisibility(View.VISIBLE);
                        unreadLoveMeCount.setText(data.getLove_me_count_new());
                    } else
                        unreadLoveMeCount.setVisibility(View.GONE);

                    if (Integer.parseInt(data.getVisit_me_count_new()) > 0) {
                        unreadVisitCount.setVisibility(View.VISIBLE);
                        unreadVisitCount.setText(data.getVisit_me_count_new());
                    } else
                        unreadVisitCount.setVisibility(View.GONE);

                    // The red dot lives on a navigation button in the hosting activity, not in
                    // this fragment's layout. It is looked up through getActivity.
                    NavigationButton navMe = getActivity().findViewById(R.id.nav_item_me);
                    // The dot turns on when either new count is positive. For example, 0 new likes
                    // and 2 new visits give showRedDot(1), and 0 of both give showRedDot(0).
                    if (Integer.parseInt(data.getLove_me_count_new()) > 0 || Integer.parseInt(data.getVisit_me_count_new()) > 0)
                        navMe.showRedDot(1);
                    else
                        navMe.showRedDot(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    /**
     * Reselecting this tab does nothing.
     */
    @Override
    public void onReselect(NavigationButton navigationButton) {

    }
}
