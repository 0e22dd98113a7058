/*
 * Manages the user's collected stickers in a four-column grid. The list is fetched on start and
 * again after each delete reply and each accepted upload, so the grid shows the server's list
 * rather than a local edit. Adding takes three asynchronous steps. The picker returns images, and
 * each image is uploaded to object storage. The URL and size of each successful upload are then
 * registered with the server. Deleting sends the item's collect id with a delete flag after a
 * short delay. The adapter calls back into this activity through OnAddMediaListener for both
 * actions.
 */
package com.elvelia.bottle.biz.face;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.guoxiaoxing.phoenix.core.PhoenixOption;
import com.guoxiaoxing.phoenix.core.model.MediaEntity;
import com.guoxiaoxing.phoenix.core.model.MimeType;
import com.guoxiaoxing.phoenix.picker.Phoenix;
import com.elvelia.bottle.App;
import com.elvelia.bottle.BasicActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.alioss.AliOssUtil;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.chat.bean.Faceicon;
import com.elvelia.bottle.biz.face.adapter.FaceCollectAdapter;
import com.elvelia.bottle.utils.ToolUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class FaceCollectActivity extends BasicActivity implements FaceCollectAdapter.OnAddMediaListener {

    private RecyclerView recyclerView;
    private FaceCollectAdapter mMediaAdapter;
    /**
     * Passed to the picker and matched in onActivityResult; only results carrying this code are
     * treated as picked images.
     */
    private int REQUEST_CODE = 273;

    private App app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_collect);
        setTitle("表情管理");
        ButterKnife.bind(this);
        app = (App) getApplication();

        initWidget();
        initData();
    }

    protected void initData() {
        getFaceCollect();
    }

    protected void initWidget() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        mMediaAdapter = new FaceCollectAdapter(this, this);
        recyclerView.setAdapter(mMediaAdapter);
    }

    @Override
    public void onaddMedia() {
        // Opens the image picker for up to nine images with the camera off and compression on; the
        // chosen list comes back through onActivityResult under REQUEST_CODE.
        Phoenix.with()
                .theme(PhoenixOption.THEME_BLUE)
                .fileType(MimeType.ofImage())
                .maxPickNumber(9)   // 最大选择数量
                .minPickNumber(0)   // 最小选择数量
                .spanCount(4)       // 每行显示个数
                .enablePreview(true)// 是否打开预览
                .enableCamera(false)    // 是否开启拍照
                .enableAnimation(true)  // 选择界面图片点击效果
                .enableCompress(true)   // 是否开启压缩
                .compressPictureFilterSize(156) //多少kb以下的图片不压缩
                .compressVideoFilterSize(1280)
                .thumbnailHeight(160)   // 选择界面图片高度
                .thumbnailWidth(160)    // 选择界面图片宽度
                .enableClickSound(false)// 是否开启点击声音
                .videoFilterTime(120)   //视频过滤时间
                .mediaFilterSize(0)    // 视频大小过滤
                .start(FaceCollectActivity.this, 1, REQUEST_CODE);
    }

    @Override
    public void ondeleteMedia(final Faceicon faceicon) {
        // Params are built now and captured as final, so the delayed runnable sends the values of
        // the item that was tapped.
        final RequestParams params = new RequestParams();
        params.put("collect_id",faceicon.getCollect_id());
        params.put("delete_flag",true);

        // The handler is bound to the calling thread's looper, so the delete request goes out 600
        // ms later on that thread; the grid only changes after the follow-up fetch.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                writeFaceCollectDelete(params);
            }
        },600);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 压缩后的图片
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            // One upload is started per picked image, and each completes on its own, so the list
            // may be fetched again once per image.
            List<MediaEntity> mediaEntityList = Phoenix.result(data);
            Toast.makeText(mContext, "正在上传中，请稍等片刻...", Toast.LENGTH_LONG).show();
            for(final MediaEntity media: mediaEntityList){
                AliOssUtil.uploadFile(mContext, "face", media.getFinalPath(), new AliOssUtil.IAliOSSUploadListener() {
                    @Override
                    public void onUploadProgress(long i, long l) {

                    }
                    @Override
                    public void onUploadResult(boolean b, final String s) {
                        if (b) {
                            // The size read and the registration request are moved onto the main
                            // looper. A false result posts nothing, so that image is not
                            // registered.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // media is captured per loop iteration, so each callback
                                    // measures its own file.
                                    String size = ToolUtils.getImageWidthHeight(media.getFinalPath());
                                    final RequestParams params = new RequestParams();
                                    params.put("url",s);
                                    params.put("size",size);
                                    writeFaceCollectUpload(params);
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    public void getFaceCollect() {
        // No parameters are sent, and the whole returned list is set on the adapter in one go.
        final RequestParams params = new RequestParams();
        AppApi.getFaceCollect(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    // 使用 ResultBean 泛型待范围, 必须使用的TypeReference, 这是 fastjson 提供的一种固定用法
                    ResultBean<ArrayList<Faceicon>> resultBean = JSON.parseObject(s, new TypeReference<ResultBean<ArrayList<Faceicon>>>() {
                    });

                    // The code field is not checked here; whatever list parses is handed straight
                    // to the adapter.
                    ArrayList<Faceicon> list = resultBean.getData();
                    mMediaAdapter.setData(list);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors reuse onFailure, so they produce the same network-error toast.
                    this.onFailure(i, headers, s, e);
                }
            }
        });
    }

    public void writeFaceCollectUpload(RequestParams params) {
        AppApi.writeFaceCollectUpload(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    // 使用 ResultBean 泛型待范围, 必须使用的TypeReference, 这是 fastjson 提供的一种固定用法
                    ResultBean<Boolean> resultBean = JSON.parseObject(s, new TypeReference<ResultBean<Boolean>>() {
                    });
                    // Only a zero code fetches the list again; otherwise the server message is
                    // shown and the grid stays as it is.
                    if (resultBean.getCode() != 0) {
                        Toast.makeText(mContext, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    getFaceCollect();
                } catch (Exception e) {
                    e.printStackTrace();
                    this.onFailure(i, headers, s, e);
                }
            }
        });
    }

    public void writeFaceCollectDelete(RequestParams params) {
        AppApi.writeFaceCollect(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    // The reply body is not parsed: any successful HTTP response triggers a new
                    // fetch, whatever code the server returned.
                    getFaceCollect();
                } catch (Exception e) {
                    e.printStackTrace();
                    this.onFailure(i, headers, s, e);
                }
            }
        });
    }
}
