package com.elvelia.bottle.biz.dynamic;

import com.elvelia.bottle.App;
import com.elvelia.bottle.biz.bean.UserInfo;
import com.loopj.android.http.RequestParams;

/**
 * Page show我 of the legacy dynamic tab: the logged-in user's own posts.
 */
public class ShowFragment extends RecommendFragment {

    @Override
    protected RequestParams feedParams() {
        RequestParams params = new RequestParams();
        UserInfo userInfo = ((App) requireActivity().getApplication()).getUserInfo();
        params.put("action_id", userInfo == null ? "" : userInfo.getId());
        return params;
    }
}
