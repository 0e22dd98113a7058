/*
 * A partner-preference form: each row opens a wheel picker, and the chosen label is written both
 * into a matching String field and into that row's value TextView. initData loads the saved
 * preferences from the server into the same fields and views. The submit button checks the four
 * required fields, strips unit letters from height and weight, and posts every field back. The
 * location picker is built only after a background thread parses a province/city/area asset, so it
 * can still be null when the others are ready. The String fields are the single shared state:
 * pickers and the load callback write them, and the submit path reads them.
 */
package com.elvelia.bottle.biz.guanpei;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.elvelia.bottle.App;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.base.BaseFragment;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.bean.UserInfo;
import com.elvelia.bottle.utils.GetJsonDataUtil;
import com.elvelia.bottle.widget.dialog.status.StatusDialogManager;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Implements View.OnClickListener so one onClick handles every preference row; the submit button
 * gets its own anonymous listener in initWidget.
 */
public class GuanpeiSettingFragmentAnother extends BaseFragment implements View.OnClickListener {
    @BindView(R.id.cp_avatar)
    View cp_avatarView;

    @BindView(R.id.cp_text)
    View cp_textView;

    @BindView(R.id.height)
    View heightView;

    @BindView(R.id.weight)
    View weightView;

    @BindView(R.id.live_position)
    View live_positionView;

    @BindView(R.id.marry_type)
    View marry_typeView;

    @BindView(R.id.edu)
    View eduView;

    @BindView(R.id.income)
    View incomeView;

    @BindView(R.id.house_type)
    View house_typeView;

    @BindView(R.id.car_type)
    View car_typeView;

    @BindView(R.id.smoke_flag)
    View smoke_flagView;

    @BindView(R.id.drink_flag)
    View drink_flagView;

    @BindView(R.id.children_flag)
    View children_flagView;

    /**
     * Divider lines for the avatar and text rows, hidden in initWidget together with those rows.
     */
    @BindView(R.id.cp_avatar_line)
    View cp_avatar_line;

    @BindView(R.id.cp_text_line)
    View cp_text_line;

    /**
     * Value views show either the current selection or the placeholder that getAutoText produces
     * for an empty value.
     */
    @BindView(R.id.cp_avatar_value)
    ImageView cp_avatar_value;

    @BindView(R.id.cp_text_value)
    TextView cp_text_value;

    @BindView(R.id.height_value)
    TextView height_value;

    @BindView(R.id.weight_value)
    TextView weight_value;

    @BindView(R.id.live_position_value)
    TextView live_position_value;

    @BindView(R.id.marry_type_value)
    TextView marry_type_value;

    @BindView(R.id.edu_value)
    TextView edu_value;

    @BindView(R.id.income_value)
    TextView income_value;

    @BindView(R.id.house_type_value)
    TextView house_type_value;

    @BindView(R.id.car_type_value)
    TextView car_type_value;

    @BindView(R.id.smoke_flag_value)
    TextView smoke_flag_value;

    @BindView(R.id.drink_flag_value)
    TextView drink_flag_value;

    @BindView(R.id.children_flag_value)
    TextView children_flag_value;

    @BindView(R.id.submit)
    Button submit;

    /**
     * Pickers built in initWidget; liveOptions is only assigned on the UI thread after the
     * province data has been parsed, so it may be null for a short time after the form appears.
     */
    public OptionsPickerView heightOptions;
    public OptionsPickerView weightOptions;
    public OptionsPickerView liveOptions;
    public OptionsPickerView marryOptions;
    public OptionsPickerView eduOptions;
    public OptionsPickerView incomeOptions;
    public OptionsPickerView houseOptions;
    public OptionsPickerView carOptions;
    public OptionsPickerView drinkOptions;
    public OptionsPickerView smokeOptions;
    public OptionsPickerView childOptions;

    private App app;
    private StatusDialogManager mManager;

    /**
     * Three aligned lists for the location picker: options1Items[i] is a province,
     * options2Items[i] its cities, options3Items[i][c] the areas of city c. The same index i must
     * refer to the same province in all three.
     */
    private List<JsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

    /**
     * Current selections, never null: they start as "", orEmpty guards server values, and pickers
     * only store list entries. An empty string means unset, which updateCpAskInfo tests with
     * isEmpty.
     */
    public String height = "";
    public String weight = "";
    public String live_position = "";
    public String edu = "";
    public String income = "";
    public String smoke_flag = "";
    public String drink_flag = "";
    public String children_flag = "";
    public String marry_type = "";
    public String cp_avatar = "";
    public String cp_text = "";

    /**
     * Same rule as the fields above; these two are filled by the house and car pickers.
     */
    public String car_type = "";
    public String house_type = "";
    @Override
    public void onClick(View view) {
        // The cp_avatar and cp_text ids fall through to default and do nothing. Only liveOptions
        // is null-checked, because the other pickers are built synchronously in initWidget before
        // any listener is attached.
        switch (view.getId()) {
            case R.id.height:
                heightOptions.show();
                break;
            case R.id.weight:
                weightOptions.show();
                break;
            case R.id.live_position:
                if (liveOptions != null) {
                    liveOptions.show();
                }
                break;
            case R.id.marry_type:
                marryOptions.show();
                break;
            case R.id.edu:
                eduOptions.show();
                break;
            case R.id.income:
                incomeOptions.show();
                break;
            case R.id.house_type:
                houseOptions.show();
                break;
            case R.id.car_type:
                carOptions.show();
                break;
            case R.id.smoke_flag:
                smokeOptions.show();
                break;
            case R.id.drink_flag:
                drinkOptions.show();
                break;
            case R.id.children_flag:
                childOptions.show();
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.guanpei_fragment_setting;
    }

    @Override
    protected void initWidget(View view) {
        // hide the CP avatar and text settings
        cp_avatarView.setVisibility(View.GONE);
        cp_textView.setVisibility(View.GONE);
        cp_avatar_line.setVisibility(View.GONE);
        cp_text_line.setVisibility(View.GONE);
        // Status dialog that shows the success message after a save; it stays on screen for 1500
        // ms.
        mManager = StatusDialogManager.with(mContext)
                .enableLoadingCancel(true)
                .duration(1500L).create();

        // Returns at once; the location picker is built later on the UI thread, so the pickers
        // below are not held up by the asset parse.
        startParseProvinceData();

        initHeightOptionsPicker();
        initWeightOptionsPicker();
        initMarryOptionsPicker();
        initEduOptionsPicker();
        initIncomeOptionsPicker();
        initHouseOptionsPicker();
        initCarOptionsPicker();
        initDrinkOptionsPicker();
        initSmokeOptionsPicker();
        initChildrenOptionsPicker();

        // Listeners are attached only after the synchronous pickers exist, so a click cannot reach
        // a null picker other than liveOptions.
        cp_avatarView.setOnClickListener(this);
        cp_textView.setOnClickListener(this);
        heightView.setOnClickListener(this);
        weightView.setOnClickListener(this);
        live_positionView.setOnClickListener(this);
        marry_typeView.setOnClickListener(this);
        eduView.setOnClickListener(this);
        incomeView.setOnClickListener(this);
        house_typeView.setOnClickListener(this);
        car_typeView.setOnClickListener(this);
        smoke_flagView.setOnClickListener(this);
        drink_flagView.setOnClickListener(this);
        children_flagView.setOnClickListener(this);
        // Submit bypasses onClick and goes straight to validation and upload.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCpAskInfo();
            }
        });
    }

    /**
     * For null or empty text it returns the required or optional placeholder. Otherwise it appends
     * unit when unit is non-empty, e.g. ("170", true, "cm") gives "170cm" and ("", false, "")
     * gives "选填". unit is read with isEmpty, so callers pass "" rather than null.
     */
    public String getAutoText(String text, Boolean must, String unit) {
        if (text == null || text.isEmpty()) {
            return must ? "必填" : "选填";
        } else {
            if (!unit.isEmpty()) {
                return text + unit;
            }
            return text;
        }
    }

    @Override
    protected void initData() {
        // Fills the form from the server each time data is initialised; updateCpAskInfo calls the
        // same method again after a successful save.
        getCpAskInfo();
    }

    /**
     * Turns null into "" so the non-null rule on the selection fields holds for values that come
     * from the server.
     */
    private String orEmpty(String s) {
        return s == null ? "" : s;
    }

    ///////////////////////////////
    // get CP-ASK info

    public void getCpAskInfo() {
        // The request carries no parameters.
        final RequestParams requestParams = new RequestParams();
        AppApi.getCpAskInfo(requestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                try {
                    // A fastjson TypeReference keeps the generic UserInfo type. A non-zero code or
                    // null data returns early and leaves the fields and views as they were.
                    ResultBean<UserInfo> result = JSON.parseObject(responseBody, new TypeReference<ResultBean<UserInfo>>() {
                    });

                    if (result.getCode() != 0) {
                        return;
                    }

                    UserInfo user = result.getData();
                    if (user == null) {
                        return;
                    }
                    // The raw server value is kept in height, and "cm" is added only for display,
                    // e.g. "170" shows as "170cm".
                    height = orEmpty(user.getHeight());
                    height_value.setText(getAutoText(height, true, "cm"));
                    weight = orEmpty(user.getWeight());
                    // The regex puts "kg" after the leading digits for display only, e.g. "65"
                    // shows as "65kg". Text without leading digits is shown as it is, and the
                    // weight field keeps the raw value.
                    weight_value.setText(getAutoText(weight.replaceFirst("^(\\d+)", "$1kg"), true, ""));
                    live_position = orEmpty(user.getLive_position());
                    live_position_value.setText(getAutoText(live_position, true, ""));
                    marry_type = orEmpty(user.getMarry_type());
                    marry_type_value.setText(getAutoText(marry_type, true, ""));
                    edu = orEmpty(user.getEdu());
                    // Optional fields pass false, so an empty value shows the optional placeholder
                    // instead of the required one.
                    edu_value.setText(getAutoText(edu, false, ""));
                    income = orEmpty(user.getIncome());
                    income_value.setText(getAutoText(income, false, ""));
                    house_type = orEmpty(user.getHouse_type());
                    house_type_value.setText(getAutoText(house_type, false, ""));
                    car_type = orEmpty(user.getCar_type());
                    car_type_value.setText(getAutoText(car_type, false, ""));
                    smoke_flag = orEmpty(user.getSmoke_flag());
                    smoke_flag_value.setText(getAutoText(smoke_flag, false, ""));
                    drink_flag = orEmpty(user.getDrink_flag());
                    drink_flag_value.setText(getAutoText(drink_flag, false, ""));
                    children_flag = orEmpty(user.getChildren_flag());
                    children_flag_value.setText(getAutoText(children_flag, false, ""));
                } catch (Exception e) {
                    // Parse errors go to the empty onFailure below, so a failed load leaves the
                    // form unchanged and only prints a stack trace.
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseBody, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
    }

    ///////////////////////////////
    // update CP-ASK info

    public void updateCpAskInfo() {
        final RequestParams params = new RequestParams();
        // Height, weight, live_position and marry_type are required; the seven optional fields are
        // sent even when they are empty.
        if (!height.isEmpty() && !weight.isEmpty() && !live_position.isEmpty() && !marry_type.isEmpty()) {
            // The character class removes every c, m, k and g wherever it appears, e.g. "163cm"
            // becomes "163", "65kg" becomes "65" and "35kg以下" becomes "35以下".
            params.put("height", height.replaceAll("[cmkg]", ""));
            params.put("weight", weight.replaceAll("[cmkg]", ""));
            params.put("live_position", live_position);
            params.put("marry_type", marry_type);
            params.put("edu", edu);
            params.put("income", income);
            params.put("house_type", house_type);
            params.put("car_type", car_type);
            params.put("smoke_flag", smoke_flag);
            params.put("drink_flag", drink_flag);
            params.put("children_flag", children_flag);
        } else {
            // If a required field is empty, a toast is shown and the method returns before any
            // request is made.
            Toast.makeText(mContext, "请填写必填项以提高匹配的效率", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            AppApi.updateCpAskInfo(params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Also reached when the success response cannot be parsed, because the catch
                    // below forwards here.
                    Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        ResultBean<Boolean> result = JSON.parseObject(responseString, new TypeReference<ResultBean<Boolean>>() {
                        });

                        // On a non-zero code the server's own message is shown and nothing is
                        // reloaded.
                        if (result.getCode() != 0) {
                            Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // reload the saved info
                        getCpAskInfo();

                        // The success dialog appears as soon as the reload has been started; it
                        // does not wait for that reload to finish.
                        mManager.success("保存成功进入漂流瓶推荐系统");
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(statusCode, headers, responseString, e);
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while issuing the request are only logged; the user sees nothing.
            Log.i("updateGuanPeiInfo", e.getMessage());
        }
    }


    /**
     * Builds the height wheel; the selected label, including "cm", becomes the height field.
     */
    private void initHeightOptionsPicker() {
        final List<String> data = new ArrayList<>();
        // 71 entries, 141cm to 211cm, with index i holding 141+i. The starting index 22 set below
        // therefore opens the wheel on 163cm.
        for (int i = 141; i < 212; i++) {
            data.add(i + "cm");
        }

        //条件选择器
        heightOptions = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                height = data.get(options1);
                // options1 indexes data directly, so the stored value keeps its "cm" suffix until
                // updateCpAskInfo strips it.
                height_value.setText(height);
            }
        }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
            public void onOptionsSelectChanged(int options1, int option2, int options3) {
            }
        }).setItemVisibleCount(5)
                .setSelectOptions(22)
                .setOutSideCancelable(false)
                .build();
        heightOptions.setPicker(data);
    }

    //////////////////////////

    private void initWeightOptionsPicker() {
        // Index 0 is "35kg以下", indexes 1 to 95 are 36kg to 130kg (35+i), and index 96 is
        // "130kg以上". The starting index 10 therefore opens on 45kg.
        final List<String> data = new ArrayList<>();
        data.add("35kg以下");
        for (int i = 36; i < 131; i++) {
            data.add(i + "kg");
        }
        data.add("130kg以上");
        //条件选择器
        weightOptions = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                weight = data.get(options1);
                // The stored label still carries "kg", which submit removes.
                weight_value.setText(weight);
            }
        }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
            public void onOptionsSelectChanged(int options1, int option2, int options3) {
            }
        }).setItemVisibleCount(5)
                .setSelectOptions(10)
                .setOutSideCancelable(false)
                .build();
        weightOptions.setPicker(data);
    }

    //////////////////////////

    private void initMarryOptionsPicker() {
        // The chosen Chinese label itself, not its index, is stored and sent to the server; index
        // 0 "不限" is the initial selection.
        final List<String> data = new ArrayList<>();
        data.add("不限");
        data.add("认同闪婚");
        data.add("一年内");
        data.add("两年内");
        data.add("三年内");
        data.add("时机成熟就结婚");

        //条件选择器
        marryOptions = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                marry_type = data.get(options1);
                // The label is written to both the field and its view, so the view and the
                // submitted value stay the same.
                marry_type_value.setText(marry_type);
            }
        }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
            public void onOptionsSelectChanged(int options1, int option2, int options3) {
            }
        }).setItemVisibleCount(5)
                .setSelectOptions(0)
                .setOutSideCancelable(false)
                .build();
        marryOptions.setPicker(data);
    }

    //////////////////////////

    private void initEduOptionsPicker() {
        // Eight education labels; the wheel opens on index 0, "不限".
        final List<String> data = new ArrayList<>();
        data.add("不限");
        data.add("高中");
        data.add("中专");
        data.add("大专");
        data.add("本科");
        data.add("硕士");
        data.add("博士");
        data.add("海归");

        //条件选择器
        eduOptions = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                edu = data.get(options1);
                edu_value.setText(edu);
            }
        }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
            public void onOptionsSelectChanged(int options1, int option2, int options3) {
            }
        }).setItemVisibleCount(5)
                .setSelectOptions(0)
                .setOutSideCancelable(false)
                .build();
        eduOptions.setPicker(data);
    }

    /**
     * Eight income bands sent as plain text, e.g. "5000-8000".
     */
    private void initIncomeOptionsPicker() {
        final List<String> data = new ArrayList<>();
        data.add("不限");
        data.add("3000以下");
        data.add("3000-5000");
        data.add("5000-8000");
        data.add("8000-12000");
        data.add("12000-20000");
        data.add("20000-30000");
        data.add("30000以上");

        //条件选择器
        incomeOptions = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                income = data.get(options1);
                income_value.setText(income);
            }
        }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
            public void onOptionsSelectChanged(int options1, int option2, int options3) {
            }
        }).setItemVisibleCount(5)
                .setSelectOptions(0)
                .setOutSideCancelable(false)
                .build();
        incomeOptions.setPicker(data);
    }

    /**
     * Six housing labels, stored and sent exactly as listed.
     */
    private void initHouseOptionsPicker() {
        final List<String> data = new ArrayList<>();
        data.add("不限");
        data.add("和家人同住");
        data.add("已购房");
        data.add("租房");
        data.add("打算婚后购房");
        data.add("住在单位宿舍");

        //条件选择器
        houseOptions = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                house_type = data.get(options1);
                house_type_value.setText(house_type);
            }
        }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
            public void onOptionsSelectChanged(int options1, int option2, int options3) {
            }
        }).setItemVisibleCount(5)
                .setSelectOptions(0)
                .setOutSideCancelable(false)
                .build();
        houseOptions.setPicker(data);
    }

    /**
     * Three car labels; any of them, including "不限", counts as a set value.
     */
    private void initCarOptionsPicker() {
        final List<String> data = new ArrayList<>();
        data.add("不限");
        data.add("已买车");
        data.add("未买车");

        //条件选择器
        carOptions = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                car_type = data.get(options1);
                car_type_value.setText(car_type);
            }
        }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
            public void onOptionsSelectChanged(int options1, int option2, int options3) {
            }
        }).setItemVisibleCount(5)
                .setSelectOptions(0)
                .setOutSideCancelable(false)
                .build();
        carOptions.setPicker(data);
    }

    //////////////////////////

    private void initSmokeOptionsPicker() {
        // Five smoking labels, index 0 selected by default.
        final List<String> data = new ArrayList<>();
        data.add("不限");
        data.add("不吸烟");
        data.add("稍微抽一点烟");
        data.add("烟抽得很多");
        data.add("社交场合会抽烟");

        //条件选择器
        smokeOptions = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                smoke_flag = data.get(options1);
                smoke_flag_value.setText(smoke_flag);
            }
        }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
            public void onOptionsSelectChanged(int options1, int option2, int options3) {
            }
        }).setItemVisibleCount(5)
                .setSelectOptions(0)
                .setOutSideCancelable(false)
                .build();
        smokeOptions.setPicker(data);
    }

    /**
     * Five drinking labels, built the same way as the smoking list.
     */
    private void initDrinkOptionsPicker() {
        final List<String> data = new ArrayList<>();
        data.add("不限");
        data.add("不喝酒");
        data.add("稍微喝一点酒");
        data.add("酒喝得很多");
        data.add("社交场合会喝酒");

        //条件选择器
        drinkOptions = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                drink_flag = data.get(options1);
                drink_flag_value.setText(drink_flag);
            }
        }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
            public void onOptionsSelectChanged(int options1, int option2, int options3) {
            }
        }).setItemVisibleCount(5)
                .setSelectOptions(0)
                .setOutSideCancelable(false)
                .build();
        drinkOptions.setPicker(data);
    }

    //////////////////////////

    private void initChildrenOptionsPicker() {
        // Five labels about children, stored in children_flag as text.
        final List<String> data = new ArrayList<>();
        data.add("不限");
        data.add("视情况而定");
        data.add("想要孩子");
        data.add("不想要孩子");
        data.add("以后再告诉你");

        //条件选择器
        childOptions = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                children_flag = data.get(options1);
                children_flag_value.setText(children_flag);
            }
        }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
            public void onOptionsSelectChanged(int options1, int option2, int options3) {
            }
        }).setItemVisibleCount(5)
                .setSelectOptions(0)
                .setOutSideCancelable(false)
                .build();
        childOptions.setPicker(data);
    }

    //////////////////////

    private void initLiveOptionsPicker() {

        //条件选择器
        liveOptions = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
            // Each level is read only when its list has entries, so empty data gives empty parts
            // instead of an index error.
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                String province_text = "";
                String city_text = "";
                String area_text = "";

                if (options1Items.size() > 0) {
                    province_text = options1Items.get(options1).getPickerViewText();
                }
                if (options2Items.size() > 0 && options2Items.get(options1).size() > 0) {
                    city_text = options2Items.get(options1).get(option2);
                }
                if (options2Items.size() > 0 && options3Items.get(options1).size() > 0 && options3Items.get(options1).get(option2).size() > 0) {
                    area_text = options3Items.get(options1).get(option2).get(options3);
                }

                // Joins the three parts with single spaces, e.g. "A B C". Missing parts stay
                // empty, so a province without cities gives "A" followed by two spaces, which
                // still passes the isEmpty check.
                live_position = String.format("%s %s %s", province_text, city_text, area_text);
                live_position_value.setText(live_position);
            }
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(18)
                .setOutSideCancelable(false)
                .build();
        // Needs the three lists already filled; this is only called from the runnable posted after
        // initJsonData returns.
        liveOptions.setPicker(options1Items, options2Items, options3Items);
    }

    /**
     * Starts a worker thread for the asset parse and then hands over to the UI thread to build the
     * picker.
     */
    private void startParseProvinceData() {

        // parse the province data off the UI thread, then build the picker on it
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread and fills options1Items, options2Items and options3Items;
                // they are read only afterwards, by initLiveOptionsPicker on the UI thread.
                initJsonData();
                final Activity activity = getActivity();
                // If the fragment is no longer attached, the picker is never built, liveOptions
                // stays null, and the null check in onClick covers that case.
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initLiveOptionsPicker();
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Reads province.json from assets, converts it to JsonBean entries, and builds the aligned
     * city and area lists that the location picker shows.
     */
    private void initJsonData() {//解析数据

        String JsonData = new GetJsonDataUtil().getJson(mContext, "province.json");//获取assets目录下的json文件数据

        ArrayList<JsonBean> jsonBean = parseData(JsonData);//用Gson 转成实体

        /**
         * 添加省份数据
         *
         * 注意：如果是添加的JavaBean实体，则实体类需要实现 IPickerViewData 接口，
         * PickerView会通过getPickerViewText方法获取字符串显示出来。
         */
        options1Items = jsonBean;

        // For each province i, one city list and one list of area lists are appended, so index i
        // matches across all three lists.
        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三级）

            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {//遍历该省份的所有城市
                String CityName = jsonBean.get(i).getCityList().get(c).getName();
                CityList.add(CityName);//添加城市

                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表

                // Copies each city's areas into a new list, so the picker lists are separate
                // objects from the JsonBean's own area list.
                City_AreaList.addAll(jsonBean.get(i).getCityList().get(c).getArea());
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(CityList);

            /**
             * 添加地区数据
             */
            options3Items.add(Province_AreaList);
        }
    }


    /**
     * Parses the text as a JSON array with org.json and converts each element with Gson. Any
     * exception ends the parse and returns the entries read so far, possibly none, which leaves
     * the location picker empty.
     */
    private ArrayList<JsonBean> parseData(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                // A non-object element makes optJSONObject return null; the exception that follows
                // is caught below, and the earlier entries are kept.
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }
}
