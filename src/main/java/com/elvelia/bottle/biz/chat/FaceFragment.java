/*
 * Shows a grid of stickers. initWidget wires the adapter, the tap handler and buttons that open
 * the sticker store and the collection manager. onResume then reloads the grid from the server
 * each time the fragment comes back. The id argument picks which endpoint is called. A response
 * that parses with code 0 replaces the adapter's whole data list.
 */
package com.elvelia.bottle.biz.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.base.adapter.MsAdapter;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.chat.bean.Faceicon;
import com.elvelia.bottle.biz.face.FaceCollectActivity;
import com.elvelia.bottle.biz.face.FaceStoreListActivity;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

/**
 * One sticker page of the chat keyboard: argument "id" "0" is the user's own collection, any
 * other id a sticker pack in use. A tapped sticker goes to the listener.
 */
public class FaceFragment extends SupportFragment {

    /**
     * Set from outside through setOnOperationListener; taps are ignored while it is null.
     */
    private OnOperationListener listener;
    private MsAdapter<Faceicon> mAdapter;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.chat_fragment_face, null);
    }

    @Override
    protected void initWidget(View root) {
        GridView gridView = root.findViewById(R.id.gridView);
        mAdapter = new MsAdapter<Faceicon>(new ArrayList<>(), R.layout.chat_item_face) {
            @Override
            public void bindView(ViewHolder holder, Faceicon obj) {
                Glide.with(mContext).load(obj.getUrl()).placeholder(R.color.colorImageGray).into((ImageView) holder.getView(R.id.faceImage));
            }
        };
        gridView.setAdapter(mAdapter);
        // Looks the item up in the adapter by position, so the listener gets the Faceicon shown
        // there now.
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) listener.selectedFace(mAdapter.getItem(position));
        });
        root.findViewById(R.id.faceStore).setOnClickListener(v -> startActivity(new Intent(mContext, FaceStoreListActivity.class)));
        View manage = root.findViewById(R.id.faceManage);
        // Only the collection page shows the manage button.
        manage.setVisibility(isCollection() ? View.VISIBLE : View.GONE);
        manage.setOnClickListener(v -> startActivity(new Intent(mContext, FaceCollectActivity.class)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here rather than once in initWidget means a sticker added in the store, or
        // removed in the collection manager, appears when the user returns to this page.
        getFaces();
    }

    private boolean isCollection() {
        // "0".equals is used so that a missing id (null) counts as a sticker pack instead of
        // throwing.
        return "0".equals(getArguments().getString("id"));
    }

    private void getFaces() {
        TextHttpResponseHandler handler = new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The toast needs a context, so it is skipped when mContext is null.
                if (mContext != null) Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // The anonymous TypeReference keeps the generic type, so fastjson builds
                    // Faceicon objects for the list instead of generic JSON objects.
                    ResultBean<ArrayList<Faceicon>> result = JSON.parseObject(responseString, new TypeReference<ResultBean<ArrayList<Faceicon>>>() {});
                    // Any code other than 0 leaves the grid as it was, with no message.
                    if (result.getCode() == 0) mAdapter.setmData(result.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure, or a null result that makes getCode throw, is reported like
                    // a network failure, so the user sees the same toast.
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        };
        if (isCollection()) {
            AppApi.getFaceCollect(new RequestParams(), handler);
        } else {
            RequestParams params = new RequestParams();
            // The pack's id is sent as face_id, and a missing id is passed on as null.
            params.put("face_id", getArguments().getString("id"));
            AppApi.getFaceList(params, handler);
        }
    }

    public void setOnOperationListener(OnOperationListener listener) {
        this.listener = listener;
    }
}
