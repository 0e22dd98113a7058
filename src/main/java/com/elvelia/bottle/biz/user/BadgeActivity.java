/*
 * Badge screen that shows the user's avatar, name and progress toward two badges; each badge's
 * button opens ReleaseActivity. Fixed badge images are loaded once in onCreate, while user data is
 * requested through getUserInfo with has_badge and has_task_badge. initData runs from onCreate and
 * again from every onResume, so the first launch sends two requests and returning from
 * ReleaseActivity refreshes the progress.
 */
package com.elvelia.bottle.biz.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.elvelia.bottle.BasicActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.biz.ReleaseActivity;
import com.elvelia.bottle.biz.bean.BasicEntity;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.bean.UserInfo;
import com.elvelia.bottle.widget.CircleProgressView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class BadgeActivity extends BasicActivity {

    @BindView(R.id.userAvatar)
    ImageView userAvatar;

    @BindView(R.id.userName)
    TextView userName;

    @BindView(R.id.userShowIcon)
    ImageView userShowIcon;

    @BindView(R.id.userDakaIcon)
    ImageView userDakaIcon;

    @BindView(R.id.showProgress)
    CircleProgressView showProgress;

    @BindView(R.id.dakaProgress)
    CircleProgressView dakaProgress;

    @BindView(R.id.showTitle)
    TextView showTitle;

    @BindView(R.id.showContent)
    TextView showContent;

    @BindView(R.id.dakaTitle)
    TextView dakaTitle;

    @BindView(R.id.dakaContent)
    TextView dakaContent;

    @BindView(R.id.releaseShow)
    View releaseShow;

    @BindView(R.id.releaseDaka)
    View releaseDaka;

    @BindView(R.id.showmeIcon)
    ImageView showmeIcon;

    @BindView(R.id.dakaIcon)
    ImageView dakaIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_badge);
        setTitle("身份徽章");
        ButterKnife.bind(this);

        // Fixed images: the response later sets userShowIcon but never these three, so the daka
        // icon stays the one loaded here.
        Glide.with(mContext).load("https://assets.example/basic/badge/day_record.png").into(userDakaIcon);
        Glide.with(mContext).load("https://assets.example/basic/badge/mate_1.png").into(showmeIcon);
        Glide.with(mContext).load("https://assets.example/basic/badge/day_record.png").into(dakaIcon);

        // Both release buttons start the same ReleaseActivity with no extras, so the target screen
        // cannot tell which badge led there.
        releaseShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, ReleaseActivity.class);
                startActivity(intent);

            }
        });


        releaseDaka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, ReleaseActivity.class);
                startActivity(intent);

            }
        });

        initData();
    }

    /**
     * Refetches on every resume so counts changed on another screen appear when the user comes
     * back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    public void initData() {
        getUserInfo();
    }

    /**
     * Requests both badge summaries in one call; code 0 fills the views, and any other code shows
     * the server msg.
     */
    public void getUserInfo() {

        RequestParams params = new RequestParams();
        params.put("has_badge", true);
        params.put("has_task_badge", true);

        AppApi.getUserInfo(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<UserInfo> bean = JSON.parseObject(responseString, new TypeReference<ResultBean<UserInfo>>(){});
                    if (bean.getCode() == 0) {

                        // Either badge may be missing. A null one skips its block, leaving its
                        // views as they were from the layout or an earlier load.
                        BasicEntity show = bean.getData().getBadge_show();
                        BasicEntity dake = bean.getData().getBadge_daka();

                        if (show != null) {
                            Glide.with(mContext).load(show.getNext_src()).into(userShowIcon);
                            showTitle.setText(show.getNext_text());
                            // With done 3 and total 4 this shows 当前3/4 and sets progress 3*100/4 =
                            // 75; multiplying before dividing keeps the integer percent from
                            // collapsing to 0. A total of 0 throws ArithmeticException, which the
                            // catch turns into the network-error toast.
                            showContent.setText(String.format("当前%d/%d", show.getDone(), show.getTotal()));
                            showProgress.setProgress(show.getDone() * 100 / show.getTotal());
                        }

                        if (dake != null) {
                            dakaTitle.setText(dake.getNext_text());
                            dakaContent.setText(String.format("当前%d/%d", dake.getDone(), dake.getTotal()));
                            dakaProgress.setProgress(dake.getDone() * 100 / dake.getTotal());
                        }

                        // Avatar and name are set after both badge blocks, so an exception in a
                        // badge block leaves them unset.
                        Glide.with(mContext).load(bean.getData().getAvatar()).into(userAvatar);
                        userName.setText(bean.getData().getName());

                    } else {
                        Toast.makeText(mContext, bean.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors and bad data end in the same short network-error toast as a
                    // failed request.
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }
}
