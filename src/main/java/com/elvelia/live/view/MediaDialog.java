/*
 * A bottom-sheet panel that lists media items fetched from the server, with a volume slider and a
 * play toggle, each reporting to an OnEventCallBack. initView finds the list, the two filter
 * labels, the slider and the toggle, then initData loads the unfiltered list. Each response
 * replaces dataList and the adapter's data together. Tapping a row marks it as the only playing
 * item, recolors names through bindView and sends the item's src to the callback. Slider moves and
 * toggle taps are forwarded as they happen.
 */
package com.elvelia.live.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.elvelia.live.R;
import com.elvelia.live.api.AppApi;
import com.elvelia.live.base.adapter.MsAdapter;
import com.elvelia.live.bean.LiveMedia;
import com.elvelia.live.bean.ResultBean;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class MediaDialog extends BaseBottomSheetDialogFragment implements View.OnClickListener {
    /**
     * Holds the list from the latest getLiveMedia response. Row positions and play flags refer to
     * it.
     */
    ArrayList<LiveMedia> dataList;

    private View senBtn;
    private View chargeBtn;
    TextView accountText;
    TextView accountText2;
    ImageView playIcon;
    private ListView giftGrid;
    /**
     * Row last tapped; it is the one whose play flag is set.
     */
    private LiveMedia liveGift;
    private OnEventCallBack onEventCallBack;
    SeekBar volumeSeekBar;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Turns off hiding on the sheet behavior, so dragging the sheet down cannot hide it.
        mBehavior.setHideable(false);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_media;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        giftGrid = rootView.findViewById(R.id.giftGrid);
        accountText = rootView.findViewById(R.id.accountText);
        accountText2 = rootView.findViewById(R.id.accountText2);
        accountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestParams params = new RequestParams();
                // Requests the full list with no parameters, the same request initData makes.
                getLiveMedia(params);
            }
        });
        accountText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestParams params = new RequestParams();
                // Adds the is_me parameter so this label loads a filtered list. The response
                // replaces the current list in the same way as the unfiltered one.
                params.put("is_me", "1");
                getLiveMedia(params);
            }
        });
        mAdapter = new MsAdapter<LiveMedia>(new ArrayList(), R.layout.dialog_media_item) {
            @Override
            public void bindView(ViewHolder holder, LiveMedia obj) {
                ImageView iconView = (ImageView) holder.getView(R.id.avatar);
                TextView nameView = (TextView) holder.getView(R.id.username);
                holder.setText(R.id.username, obj.getName());
                holder.setText(R.id.content, obj.getSubname());
                Glide.with(MediaDialog.this.mContext)
                        .load(obj.getAvatar())
                        .placeholder(R.color.colorImageGray)
                        .into(iconView);
                // The name color shows which row is playing. Both branches set a color, so a
                // reused row view does not keep the color of an earlier row.
                if (obj.getPlayFlag()) {
                    nameView.setTextColor(getResources().getColor(R.color.liveshow_ffa653ff));
                } else {
                    nameView.setTextColor(getResources().getColor(R.color.colorFont1));
                }
            }
        };
        giftGrid.setAdapter(mAdapter);
        giftGrid.setOnItemClickListener((parent, convertView, position, id) -> {
            liveGift = dataList.get(position);
            // Clears every flag before setting the tapped one, so exactly one row is marked.
            // notifyDataSetChanged then rebinds the rows to recolor the names.
            for (LiveMedia media : dataList) {
                media.setPlayFlag(false);
            }
            liveGift.setPlayFlag(true);
            mAdapter.notifyDataSetChanged();
            onEventCallBack.onClickItem(liveGift.getSrc());
        });
        volumeSeekBar = rootView.findViewById(R.id.volumeSeekBar);
        // The range is 0 to 200 and starts at 45. The start value is set before the listener is
        // attached, so no change event is sent for it.
        volumeSeekBar.setMax(200);
        volumeSeekBar.setProgress(45);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Forwards both user drags and programmatic changes, since fromUser is not
                // checked.
                onEventCallBack.onSeekBarChange(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        playIcon = rootView.findViewById(R.id.playIcon);
        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback receives the inverse of the new selected state. The first tap turns
                // selection on and sends false, and the second turns it off and sends true.
                playIcon.setSelected(!playIcon.isSelected());
                onEventCallBack.onClickPlay(!playIcon.isSelected());
            }
        });
        initData();
    }

    public void initData() {
        RequestParams params = new RequestParams();
        getLiveMedia(params);
    }

    private MsAdapter mAdapter;

    public void switchShow(Boolean active) {
        rootView.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
    }

    public void getLiveMedia(RequestParams params) {
        AppApi.getLiveMedia(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // Any parse failure or other exception goes to onFailure, which shows the
                    // network-error toast. If parsing throws, dataList and the adapter keep their
                    // previous contents.
                    ResultBean<ArrayList<LiveMedia>> rb = JSON.parseObject(responseString, new TypeReference<ResultBean<ArrayList<LiveMedia>>>() {});
                    dataList = rb.getData();
                    mAdapter.setmData(dataList);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    public void setOnEventCallBack(OnEventCallBack onEventCallBack) {
        this.onEventCallBack = onEventCallBack;
    }

    /**
     * Implemented by the host. It must be set before the list, slider or toggle are used, because
     * their handlers call it directly.
     */
    public interface OnEventCallBack {
        void onClickItem(String src);

        void onSeekBarChange(int progress);

        void onClickPlay(Boolean isPlay);
    }
}
