/*
 * Shows and edits the user's matching preferences: location scope, preferred sex, age range, a
 * choice between the current and a picked location, and tags. The saved setting is fetched from
 * the server in onCreate and again on every onResume, then copied into the plain fields below and
 * into the widgets. Each accepted change sends the whole field set back through
 * writeUserMatchSetting. When a user lacks the needed VIP flags, a change opens VipActivity
 * instead and leaves the fields as they were. A worker thread parses the bundled province.json
 * into three index-aligned lists that feed the city picker used for the new location.
 */
package com.elvelia.bottle.biz.matchSetting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.elvelia.bottle.App;
import com.elvelia.bottle.BasicActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.biz.bean.CpMatchSetting;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.bean.TagEntity;
import com.elvelia.bottle.biz.bean.UserInfo;
import com.elvelia.bottle.biz.guanpei.JsonBean;
import com.elvelia.bottle.biz.login.UserTagSelectActivity;
import com.elvelia.bottle.biz.user.VipActivity;
import com.elvelia.bottle.utils.BizUtils;
import com.elvelia.bottle.utils.GetJsonDataUtil;
import com.elvelia.bottle.widget.flow.tag.TagFlowAdapter;
import com.elvelia.bottle.widget.flow.tag.TagFlowLayout;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * The fields from location_type down are the only source for each write: every call to
 * writeUserMatchSetting sends all of them, so a write made before the load has filled them sends
 * the defaults or nulls.
 */
public class MatchSettingActivity extends BasicActivity {
    @BindView(R.id.location_radio)
    TagFlowLayout<TagEntity> location_radio;
    @BindView(R.id.sex_radio)
    TagFlowLayout<TagEntity> sex_radio;
    @BindView(R.id.age_range)
    RangeSeekBar age_range;

    @BindView(R.id.age_text)
    TextView age_text;

    @BindView(R.id.setCurrentLocation)
    View setCurrentLocation;

    @BindView(R.id.currentLocation)
    ImageView currentLocation;

    @BindView(R.id.currentLocationText)
    TextView currentLocationText;

    @BindView(R.id.newLocation)
    ImageView newLocation;

    @BindView(R.id.newLocationText)
    TextView newLocationText;

    @BindView(R.id.setNewLocation)
    View setNewLocation;

    @BindView(R.id.tagLy)
    View tagLy;

    @BindView(R.id.tagText)
    TextView tagText;

    /**
     * Fixed location-scope options. Their ids are what gets stored in location_type and sent to
     * the server, and getUserMatchSetting finds the tag to check by matching the saved id against
     * these.
     */
    private final List<TagEntity> mLocationList = new ArrayList<TagEntity>(){
        {
            add(new TagEntity("1", "只要同城"));
            add(new TagEntity("2", "接受同省"));
            add(new TagEntity("3", "地区不限"));
        }
    };

    /**
     * Fixed sex options. Their ids go into the sex field, and the saved sex id is matched against
     * them the same way.
     */
    private final List<TagEntity> mSexList = new ArrayList<TagEntity>(){
        {
            add(new TagEntity("1", "小哥哥"));
            add(new TagEntity("2", "小姐姐"));
            add(new TagEntity("3", "随机"));
        }
    };

    private App app;
    private Context mContext;
    /**
     * Both are instances of the inner Adapter; getUserMatchSetting calls setChecked on them to
     * show the saved choice.
     */
    private Adapter locationAdapter, sexAdapter;
    /**
     * Null until the worker in startParseProvinceData has parsed the province data and the picker
     * has been built on the main thread; showLocation does nothing while it is null.
     */
    public OptionsPickerView liveOptions;
    /**
     * Three index-aligned picker levels: options2Items.get(p) holds the city names of province p,
     * and options3Items.get(p).get(c) holds the area names of city c in that province.
     */
    private List<JsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    /**
     * Filled by getUserInfo; the VIP checks in this class read app.getUserInfo() rather than this
     * field.
     */
    private UserInfo userInfo;

    /**
     * The defaults pick the third option of each list (id "3") and the full 18 to 60 range; the
     * saved setting overwrites them once it loads.
     */
    private String location_type = "3";
    /**
     * Both stay false until the saved setting has checked a tag, so the VIP check in the listeners
     * is off for anything before that, including any listener call made while setChecked runs.
     */
    private Boolean location_type_click = false, sex_click = false;
    private String sex = "3";
    private int start_age = 18;
    private int end_age = 60;
    /**
     * Null until loaded or picked. The picker stores its displayed names here, and street_code is
     * set only from the server response.
     */
    private String province_code, city_code, area_code, street_code;
    /**
     * "0" means the current location is used and "1" the picked new location; the selected state
     * of the two location rows follows it.
     */
    private String new_location_flag = "0";
    /**
     * Tag value from the server, passed to UserTagSelectActivity as "selected"; it stays empty if
     * no tags are saved.
     */
    private String tagValue = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_setting);
        setTitle("偏好设置");

        mContext = this;
        app = ((App) getApplication());

        // Binding has to follow setContentView, because the generated binder looks the views up in
        // the window's decor view.
        ButterKnife.bind(this);

        // initWidget installs the listeners before initData starts the requests, so the loaded
        // setting reaches widgets that already report changes.
        initWidget();
        initData();
    }

    public void initWidget() {
        locationAdapter = new Adapter(mLocationList);
        location_radio.setAdapter(locationAdapter);
        location_radio.setOnCheckChangedListener(new TagFlowLayout.OnCheckChangedListener<TagEntity>() {
            @Override
            public void onChanged(boolean isChecked, int position, TagEntity item, List<TagEntity> items) {
                // After the saved setting has been shown, a tap by a non-VIP user opens the VIP
                // screen and keeps the old location_type; the check is skipped when no user info
                // is loaded yet.
                if (location_type_click && app.getUserInfo()!=null && !app.getUserInfo().getHasOneVip()) {
                    Intent intent = new Intent(mContext, VipActivity.class);
                    intent.putExtra("index", "0");
                    intent.putExtra("charge_index", 5);
                    startActivity(intent);
                    return;
                }
                // Each accepted change is saved at once, together with the full field set.
                location_type = item.getId();
                writeUserMatchSetting();
            }
        });

        sexAdapter = new Adapter(mSexList);
        sex_radio.setAdapter(sexAdapter);
        sex_radio.setOnCheckChangedListener(new TagFlowLayout.OnCheckChangedListener<TagEntity>() {
            @Override
            public void onChanged(boolean isChecked, int position, TagEntity item, List<TagEntity> items) {
                // Same gate as the location row, with its own charge_index.
                if (sex_click && app.getUserInfo()!=null && !app.getUserInfo().getHasOneVip()) {
                    Intent intent = new Intent(mContext, VipActivity.class);
                    intent.putExtra("index", "0");
                    intent.putExtra("charge_index", 4);
                    startActivity(intent);
                    return;
                }
                sex = item.getId();
                writeUserMatchSetting();
            }
        });

        // Set before the listener is attached, so this initial range never reaches the listener.
        age_range.setProgress(18, 60);
        age_range.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
                // Only changes flagged isFromUser are gated; any other change skips the VIP check
                // and is saved like an accepted one.
                if (isFromUser && app.getUserInfo()!=null && !app.getUserInfo().getHasOneVip()) {
                    // No code in this class enables the slider again, so a non-VIP user cannot
                    // drag it again on this screen instance.
                    age_range.setEnabled(false);

                    Intent intent = new Intent(mContext, VipActivity.class);
                    intent.putExtra("index", "0");
                    intent.putExtra("charge_index", 6);
                    startActivity(intent);
                    return;
                }
                // The float thumb values are truncated: min 20.7 and max 35.2 become 20 and 35,
                // and the label reads "20 - 35".
                start_age = (int)min;
                end_age = (int)max;
                age_text.setText(String.format("%s - %s",start_age, end_age));
                writeUserMatchSetting();
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });

        setCurrentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching back to the current location needs no VIP. The stored province, city
                // and area values are kept and still sent.
                newLocation.setSelected(false);
                currentLocation.setSelected(true);
                new_location_flag = "0";
                writeUserMatchSetting();
            }
        });

        setNewLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other gates, missing user info blocks this action completely.
                UserInfo userInfo = app.getUserInfo();
                if(userInfo==null){
                    return;
                }
                // Either VIP flag is enough here, while the other rows check getHasOneVip.
                if(!userInfo.getHasVip() && !userInfo.getHasVipSuper()){
                    Intent intent = new Intent(mContext, VipActivity.class);
                    intent.putExtra("index", "0");
                    intent.putExtra("charge_index", 5);
                    startActivity(intent);
                    return;
                }
                newLocation.setSelected(true);
                currentLocation.setSelected(false);
                new_location_flag = "1";
                // The picker opens with the flag already saved as "1". If parsing has not
                // finished, showLocation shows nothing and the previous location values are sent.
                showLocation();
                writeUserMatchSetting();
            }
        });

        //标签设置
        tagLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tags are not part of writeUserMatchSetting; the reload in onResume refreshes
                // tagText when this screen comes back from the tag picker.
                Intent intent = new Intent(mContext, UserTagSelectActivity.class);
                intent.putExtra("type", "match_setting");
                intent.putExtra("selected", tagValue);
                startActivity(intent);
            }
        });

        //异步解析省市数据
        startParseProvinceData();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on each return to the screen, for example from VipActivity or the tag picker; on
        // first start it runs right after the request made by initData.
        getUserMatchSetting();
    }

    /**
     * Inflates one tag_item_flow layout per entry and shows the entry's name in its text view.
     */
    private class Adapter extends TagFlowAdapter<TagEntity> {
        public Adapter(List<TagEntity> data) {
            super(data);
        }
        @Override
        public View getView(TagFlowLayout parent, int position, TagEntity message) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.tag_item_flow, null);
            TextView tagText = view.findViewById(R.id.tagText);
            tagText.setText(message.name);
            return tagText;
        }
    }

    /////////////////////////////////////逻辑初始化////////////////////////////////////////////

    public void initData() {
        // The two requests run independently, and either may finish first.
        getUserMatchSetting();
        getUserInfo();
    }

    public void showLocation() {
        if (liveOptions != null) {
            liveOptions.show();
        }
    }


    /**
     * 获取偏好设置数据
     */
    public void getUserMatchSetting() {
        RequestParams params = new RequestParams();
        try {
            AppApi.getUserMatchSetting(params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        ResultBean<CpMatchSetting> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<CpMatchSetting>>() {});
                        // A non-zero code shows the server's message and changes nothing.
                        if (resultBean.getCode() != 0) {
                            Toast.makeText(mContext, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                        } else {
                            CpMatchSetting data = resultBean.getData();
                            // When no setting is saved, the defaults and widgets stay as they are.
                            if(data == null) return;

                            location_type = data.getLocation_type();
                            sex = data.getSex() ;
                            // A non-numeric age throws here and lands in the catch, which reports
                            // it as a network error; fields assigned before this line keep their
                            // new values.
                            start_age = Integer.parseInt(data.getStart_age());
                            end_age = Integer.parseInt(data.getEnd_age() );
                            province_code = data.getProvince_code();
                            city_code = data.getCity_code();
                            area_code = data.getArea_code();
                            street_code = data.getStreet_code();
                            new_location_flag = data.getNew_location_flag();

                            // An id missing from the option list (-1) leaves that row unchecked
                            // and its VIP gate off.
                            Integer locationIndex = BizUtils.findIndexByTagId(mLocationList, data.getLocation_type());
                            if (locationIndex != -1) {
                                locationAdapter.setChecked(locationIndex);
                                location_type_click = true;
                            }

                            Integer sexIndex = BizUtils.findIndexByTagId(mSexList, data.getSex());
                            if (sexIndex != -1) {
                                sexAdapter.setChecked(sexIndex);
                                sex_click = true;
                            }
                            // Moves the slider thumbs to the loaded ages; the label text is
                            // updated only through the range listener.
                            age_range.setProgress(Integer.parseInt(data.getStart_age()), Integer.parseInt(data.getEnd_age() ));

                            // Any value other than "1", including an empty one, selects the
                            // current-location row; a null flag throws into the catch.
                            if(data.getNew_location_flag().equals("1")){
                                newLocation.setSelected(true);
                                currentLocation.setSelected(false);
                            }else{
                                newLocation.setSelected(false);
                                currentLocation.setSelected(true);
                            }

                            // An empty province shows the prompt to add a new location. Otherwise
                            // the three stored values are joined with spaces, so "A", "B" and "C"
                            // give "A B C".
                            if(!data.getProvince_code().isEmpty()){
                                newLocationText.setText(String.format("%s %s %s",data.getProvince_code(),data.getCity_code(),data.getArea_code()));
                            }else{
                                newLocationText.setText("添加新的位置");
                            }


                            // Missing or empty tags keep whatever tagText and tagValue already
                            // hold.
                            if(data.getTags()!=null && !data.getTags().isEmpty()){
                                tagText.setText(data.getTags_text());
                                tagValue = data.getTags() ;
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Parse and widget errors are routed to onFailure, so they show the same
                        // network-error toast.
                        onFailure(statusCode, headers, responseString, e);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });

        } catch (Exception e) {
            // Only exceptions thrown while starting the request are logged here; failures of the
            // request itself arrive in onFailure.
            Log.i("getUserMatchSetting", e.getMessage());
        }
    }

    public void getUserInfo() {
        AppApi.getUserInfo(new RequestParams(), new TextHttpResponseHandler() {

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<UserInfo> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<UserInfo>>() {
                    });

                    if (resultBean.getCode() != 0) {
                        Toast.makeText(mContext, resultBean.getMsg(), Toast.LENGTH_LONG).show();
                    } else {
                        // Only the current-location label is filled from this response: the
                        // province name and city name, separated by a space.
                        userInfo = resultBean.getData();
                        currentLocationText.setText(String.format("%s %s",resultBean.getData().getProvince_code_name(),resultBean.getData().getCity_code_name()));

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }



    /**
     * 用户偏好设置操作
     */
    public void writeUserMatchSetting() {
        // Sends every preference field on each change, not only the one that changed; location
        // fields not yet loaded or picked still hold null here.
        RequestParams params = new RequestParams();
        params.put("location_type", location_type);
        params.put("sex", sex);
        params.put("start_age", start_age);
        params.put("end_age", end_age);
        params.put("province_code", province_code);
        params.put("city_code", city_code);
        params.put("area_code", area_code);
        params.put("street_code", street_code);
        params.put("new_location_flag", new_location_flag);

        AppApi.writeUserMatchSetting(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // Only the code is checked and the Boolean data is ignored; a failed save does
                    // not roll back the fields or widgets.
                    ResultBean<Boolean> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<Boolean>>() {});
                    if (resultBean.getCode() != 0) {
                        Toast.makeText(mContext, resultBean.getMsg(), Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }

            }

        });
    }



    //////////////////////////////////城市选择器初始化///////////////////////////////////////////
    private void initLiveOptionsPicker() {
        //条件选择器
        liveOptions = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
            // Receives the selected index at each level. Each level falls back to an empty string
            // when its list is empty, and the displayed names become the stored location values.
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String province_code = options1Items.size() > 0 ?
                        options1Items.get(options1).getPickerViewText() : "";

                // The city list is found by the province index: the selection (2, 0, 1) takes city
                // 0 of province 2.
                String city_code = options2Items.size() > 0
                        && options2Items.get(options1).size() > 0 ?
                        options2Items.get(options1).get(options2) : "";

                // Both the province's city-level area list and the city's area list must be
                // non-empty; a city with no areas gives "", and the text becomes "P C " with a
                // trailing space.
                String area_code = options2Items.size() > 0
                        && options3Items.get(options1).size() > 0
                        && options3Items.get(options1).get(options2).size() > 0 ?
                        options3Items.get(options1).get(options2).get(options3) : "";
                String newLoc = province_code + " " + city_code + " " + area_code;

                newLocationText.setText(newLoc);

                // Writes the outer fields explicitly because the locals above shadow them; without
                // the qualifier the selection would never reach writeUserMatchSetting.
                MatchSettingActivity.this.province_code = province_code;
                MatchSettingActivity.this.city_code = city_code;
                MatchSettingActivity.this.area_code = area_code;
                writeUserMatchSetting();
            }
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(18)
                .setOutSideCancelable(false)
                .build();

        // Must run after initJsonData has filled all three lists; startParseProvinceData ensures
        // this by posting the build to the main thread only after parsing.
        liveOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
    }

    /**
     * The option lists are filled only on the worker thread and read only after runOnUiThread
     * posts the picker build, which keeps the hand-off ordered.
     */
    private void startParseProvinceData() {
        //子线程中解析省市区数据
        new Thread(new Runnable() {
            @Override
            public void run() {
                initJsonData();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //条件选择器初始化
                        initLiveOptionsPicker();
                    }
                });
            }
        }).start();
    }

    private void initJsonData() {//解析数据

        String JsonData = new GetJsonDataUtil().getJson(mContext, "province.json");//获取assets目录下的json文件数据

        // A parse failure gives an empty or partial list, so the picker then has no provinces or
        // fewer of them to show.
        ArrayList<JsonBean> jsonBean = parseData(JsonData);//用Gson 转成实体

        /**
         * 添加省份数据
         */
        options1Items = jsonBean;

        // Appends one city list and one list of area lists per province, in province order, so
        // every index stays aligned with options1Items; running this twice would append
        // duplicates.
        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_CityArea_List = new ArrayList<>();//该省的所有地区列表（第三级）

            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {//遍历该省份的所有城市
                String CityName = jsonBean.get(i).getCityList().get(c).getName();
                CityList.add(CityName);//添加城市

                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表

                // Copies the area names into a new list owned by the picker data rather than
                // reusing the bean's list.
                City_AreaList.addAll(jsonBean.get(i).getCityList().get(c).getArea());
                Province_CityArea_List.add(City_AreaList);//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(CityList);

            /**
             * 添加地区数据
             */
            options3Items.add(Province_CityArea_List);
        }
    }

    /**
     * Parses the array one element at a time with Gson. The first error stops the loop, and the
     * entries parsed so far are returned: an error at element 5 returns elements 0 to 4.
     */
    private ArrayList<JsonBean> parseData(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }

}
