/*
 * Shows the theme tab as three cards: the latest love test, the current CP task shared with a
 * partner, and the guanpei matching module, each of which opens its own activity when tapped.
 * initWidget reads the logged-in user from App, loads that user's avatar and attaches the click
 * handlers. initData starts three independent async requests for the two counters and the latest
 * test. onResume refreshes the task card and replays the avatar frame animations each time the
 * fragment is shown. Every network callback writes straight into the bound views, and a parse
 * error in any of them is passed to that handler's onFailure, which shows a network-error toast.
 */
package com.elvelia.bottle.biz.theme;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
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
import com.elvelia.bottle.base.adapter.MsAdapter;
import com.elvelia.bottle.biz.bean.BasicEntity;
import com.elvelia.bottle.biz.bean.CpThemeTask;
import com.elvelia.bottle.biz.bean.CpThemeTaskItem;
import com.elvelia.bottle.biz.bean.CpThemeTestItem;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.bean.ResultList;
import com.elvelia.bottle.biz.bean.UserInfo;
import com.elvelia.bottle.biz.guanpei.GuanPeiActivity;
import com.elvelia.bottle.biz.theme.love.LoveTestActivity;
import com.elvelia.bottle.nav.NavFragment;
import com.elvelia.bottle.nav.NavigationButton;
import com.elvelia.bottle.utils.StatusBarUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class ThemeFragment extends BaseFragment implements NavFragment.OnNavigationReselectListener {

    /*区域*/
    @BindView(R.id.rootView)
    View rootView;

    @BindView(R.id.scrollView)
    ScrollView scrollView;

    @BindView(R.id.loveModule)
    View loveModule;

    @BindView(R.id.themeTaskContainer)
    View themeTaskContainer;

    @BindView(R.id.guanpeiModule)
    View guanpeiModule;

    /*心理测试*/
    @BindView(R.id.latestLoveImage)
    ImageView latestLoveImage;

    @BindView(R.id.latestLoveText)
    TextView latestLoveText;

    /*CP任务*/
    @BindView(R.id.taskTotal)
    TextView taskTotal;

    @BindView(R.id.taskStatus)
    TextView taskStatus;

    @BindView(R.id.taskContent)
    TextView taskContent;

    /**
     * The selected state shows whether that side has lit the heart for the current task item;
     * getThemeTask sets it on every refresh.
     */
    @BindView(R.id.userLoveBtn)
    ImageView userLoveBtn;

    @BindView(R.id.anotherLoveBtn)
    ImageView anotherLoveBtn;

    @BindView(R.id.userAvatar)
    ImageView userAvatar;

    @BindView(R.id.anotherAvatar)
    ImageView anotherAvatar;

    /**
     * These views play the avatar frame animations. Which asset each one gets depends on the
     * user's sex; see setAvatarSvga.
     */
    @BindView(R.id.userSVGAImageView)
    SVGAImageView userSVGAImageView;

    @BindView(R.id.anotherSVGAImageView)
    SVGAImageView anotherSVGAImageView;


    /*计数*/
    @BindView(R.id.loveCount)
    TextView loveCount;

    @BindView(R.id.guanpeiCount)
    TextView guanpeiCount;



    /*数据*/
    private UserInfo userInfo;

    private MsAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_theme;
    }

    /**
     * Pads the root view by the status bar height so the content starts below it; onResume sets
     * the status bar colour.
     */
    @Override
    protected void initWidget(View root) {
        // userInfo can be null here; the own avatar then keeps its layout default, and
        // setAvatarSvga later skips both frames.
        userInfo= ((App)getActivity().getApplication()).getUserInfo();
        // 设置标题栏
        rootView.setPadding(0, StatusBarUtils.getStatusBarHeight(getActivity()), 0, 0);

        if(userInfo!=null){
            Glide.with(mContext).load(userInfo.getAvatar()).circleCrop().into(userAvatar);
        }

        // Each of the three modules opens its activity with an empty Intent, so the target screens
        // load their own data.
        loveModule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, LoveTestActivity.class);
                startActivity(intent);
            }
        });

        themeTaskContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, CpTaskActivity.class);
                startActivity(intent);
            }
        });

        guanpeiModule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, GuanPeiActivity.class);
                startActivity(intent);
            }
        });
    }



    /**
     * The three requests run concurrently and may finish in any order. This is safe because each
     * response writes only to its own views.
     */
    @Override
    public void initData() {
        // Both counters go through getAnswerTypeCount. The name string picks the server counter
        // and also which TextView receives the result.
        getAnswerTypeCount("love_test_count");

        getAnswerTypeCount("guanpei_count");

        getCpLoveTestList(new RequestParams());
    }

    /**
     * Only the first item of the returned list is shown. A null or empty list leaves the image and
     * title as they are in the layout.
     */
    public void getCpLoveTestList(RequestParams params) {
        AppApi.getCpLoveTestList(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<ResultList<CpThemeTestItem>> result = JSON.parseObject(responseString, new TypeReference<ResultBean<ResultList<CpThemeTestItem>>>() {
                    });
                    // If the response has no data, getData() is null and this line throws. The
                    // catch below then reports it as a network error.
                    ArrayList<CpThemeTestItem> testItems=result.getData().getList();
                    if(testItems!=null&&testItems.size()>0){
                        Glide.with(mContext).load(testItems.get(0).getSrc()).placeholder(R.color.colorImageGray).into(latestLoveImage);
                        latestLoveText.setText(testItems.get(0).getTitle());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * name is final so the anonymous handler can read it to choose the target view. A name other
     * than the two handled strings fetches a value but updates nothing.
     */
    public void getAnswerTypeCount(final String name) {
        RequestParams params = new RequestParams();
        params.put("name", name);
        AppApi.getAnswerTypeCount(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<BasicEntity> result = JSON.parseObject(responseString, new TypeReference<ResultBean<BasicEntity>>() {
                    });
                    // A non-zero code counts as a server-side error and shows the server's msg
                    // text instead of a counter.
                    if (result.getCode() != 0) {
                        //提示错误
                        Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_SHORT).show();
                    } else {
                        if (name.equals("love_test_count")) {
                            loveCount.setText(result.getData().getCount());
                        } else if (name.equals("guanpei_count")) {
                            // Appends the matching suffix, so a count of "12" displays as "12人匹配".
                            guanpeiCount.setText(String.format("%s人匹配",result.getData().getCount()));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    /**
     * Runs on every onResume, so the card picks up partner progress after the user returns from
     * CpTaskActivity. A non-zero result code leaves the card as it was.
     */
    public void getThemeTask() {
        RequestParams params = new RequestParams();
        AppApi.getThemeTask(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<CpThemeTask> result = JSON.parseObject(responseString, new TypeReference<ResultBean<CpThemeTask>>() {
                    });
                    if (result.getCode() != 0) {
                    } else {
                        CpThemeTask cpThemeTask=result.getData();
                        // With no task or no partner, the card resets to the matching prompt: 15sp
                        // "立即匹配", both hearts cleared and the partner avatar hidden. The return
                        // skips the progress logic below, which needs a payload.
                        if(cpThemeTask==null||cpThemeTask.getAnother_user()==null){
                            taskTotal.setTextSize(15);
                            taskTotal.setText("立即匹配");
                            taskStatus.setText("未完成");
                            taskContent.setText("相互聊天，点亮爱心确认完成CP任务");
                            userLoveBtn.setSelected(false);
                            anotherLoveBtn.setSelected(false);
                            anotherAvatar.setVisibility(View.GONE);
                            return;
                        }
                        CpThemeTaskItem currentItem=cpThemeTask.getCurrent_item();

                        // task_index equal to the payload size means every item is done. For
                        // example, index 3 of 3 shows "已完成" at 15sp, while index 1 of 3 shows
                        // "1/3" at 20sp.
                        if(cpThemeTask.getTask_index()==cpThemeTask.getPayload().size()){
                            //全部完成
                            taskTotal.setTextSize(15);
                            taskTotal.setText("已完成");
                        }else {
                            taskTotal.setTextSize(20);
                            taskTotal.setText(String.format("%s/%s",String.valueOf(cpThemeTask.getTask_index()),String.valueOf(cpThemeTask.getPayload().size())));
                        }

                        // With no current item, the status, content and hearts keep whatever they
                        // showed before.
                        if(currentItem!=null){
                            // The item only counts as complete when both the user and the partner
                            // have checked it; one side alone still reads "未完成".
                            if(currentItem.getChecked()&&currentItem.getAnother_checked()){
                                taskStatus.setText("已完成");
                            }else {
                                taskStatus.setText("未完成");
                            }
                            taskContent.setText(currentItem.getContent());
                            if(currentItem.getChecked()){
                                userLoveBtn.setSelected(true);
                            }else {
                                userLoveBtn.setSelected(false);
                            }
                            if(currentItem.getAnother_checked()){
                                anotherLoveBtn.setSelected(true);
                            }else {
                                anotherLoveBtn.setSelected(false);
                            }
                        }

                        // After the early return above, another_user is non-null here, so the
                        // partner avatar is shown again whenever a partner exists.
                        if(cpThemeTask.getAnother_user()!=null){
                            anotherAvatar.setVisibility(View.VISIBLE);
                            Glide.with(mContext).load(cpThemeTask.getAnother_user().getAvatar()).circleCrop().into(anotherAvatar);
                        }
                    }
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
     * Refreshes on every resume instead of once in initData, so the task progress and frame
     * animations update after the user comes back from another screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 设置沉浸式
        StatusBarUtils.setStatusColor(getActivity(), true, true, R.color.colorPrimary);

        getThemeTask();

        setAvatarSvga();
    }

    /**
     * Sex "1" gets avatar_frame_1 for the user and avatar_frame_2 for the partner; any other value
     * swaps the two. One parser decodes both assets asynchronously. Each completion sets the
     * drawable on its own view and starts the animation, and a decode error leaves that view
     * unchanged.
     */
    public void setAvatarSvga(){
        if(userInfo!=null){
            String userSvga,anotherSvga;
            if(userInfo.getSex().equals("1")){
                userSvga="avatar_frame_1.svga";
                anotherSvga="avatar_frame_2.svga";
            }else {
                userSvga="avatar_frame_2.svga";
                anotherSvga="avatar_frame_1.svga";
            }
            SVGAParser parser = new SVGAParser(mContext);
            parser.decodeFromAssets(userSvga, new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                    SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                    userSVGAImageView.setImageDrawable(drawable);
                    userSVGAImageView.startAnimation();
                }
                @Override
                public void onError() {

                }
            });

            parser.decodeFromAssets(anotherSvga, new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                    SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                    anotherSVGAImageView.setImageDrawable(drawable);
                    anotherSVGAImageView.startAnimation();
                }
                @Override
                public void onError() {

                }
            });
        }
    }

    /**
     * Reselecting this tab in the navigation bar has no effect.
     */
    @Override
    public void onReselect(NavigationButton navigationButton) {

    }
}
