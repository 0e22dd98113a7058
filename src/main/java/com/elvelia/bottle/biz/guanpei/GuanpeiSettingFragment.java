/*
 * Shows and edits the user's profile form: each field is loaded from the App's cached UserInfo,
 * shown through getAutoText, and changed through pickers, a text dialog, or an avatar photo flow.
 * The avatar flow runs permission request, photo selection, Luban compression, then OSS upload,
 * and the upload result becomes cp_avatar. The public String fields are the shared state: pickers,
 * the dialog and the upload write them, and updateGuanPeiInfo reads them to build the save
 * request. After a successful save, fetchUserInfo refreshes the cached user and redraws the form.
 * The live-position picker differs from the others: it is built on the UI thread only after
 * province data has been parsed on a background thread, so it stays null until then.
 */
package com.elvelia.bottle.biz.guanpei;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.elvelia.bottle.App;
import com.elvelia.bottle.R;
import com.elvelia.bottle.alioss.AliOssUtil;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.base.BaseFragment;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.bean.UserInfo;
import com.elvelia.bottle.utils.DensityUtils;
import com.elvelia.bottle.utils.GetJsonDataUtil;
import com.elvelia.bottle.utils.LQRPhotoSelectUtils;
import com.elvelia.bottle.widget.dialog.status.StatusDialogManager;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONArray;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class GuanpeiSettingFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Each form row has a clickable container View that opens an editor, paired with a value view
     * that shows the current value or the required/optional label.
     */
    @BindView(R.id.cp_avatar)
    View cp_avatarView;
    @BindView(R.id.cp_avatar_value)
    ImageView cp_avatar_value;

    @BindView(R.id.cp_text)
    View cp_textView;
    @BindView(R.id.cp_text_value)
    TextView cp_text_value;

    @BindView(R.id.height)
    View heightView;
    @BindView(R.id.height_value)
    TextView height_value;

    @BindView(R.id.weight)
    View weightView;
    @BindView(R.id.weight_value)
    TextView weight_value;

    @BindView(R.id.live_position)
    View live_positionView;
    @BindView(R.id.live_position_value)
    TextView live_position_value;

    @BindView(R.id.marry_type)
    View marry_typeView;
    @BindView(R.id.marry_type_value)
    TextView marry_type_value;

    @BindView(R.id.edu)
    View eduView;
    @BindView(R.id.edu_value)
    TextView edu_value;

    @BindView(R.id.income)
    View incomeView;
    @BindView(R.id.income_value)
    TextView income_value;

    @BindView(R.id.house_type)
    View house_typeView;
    @BindView(R.id.house_type_value)
    TextView house_type_value;

    @BindView(R.id.car_type)
    View car_typeView;
    @BindView(R.id.car_type_value)
    TextView car_type_value;

    @BindView(R.id.smoke_flag)
    View smoke_flagView;
    @BindView(R.id.smoke_flag_value)
    TextView smoke_flag_value;

    @BindView(R.id.drink_flag)
    View drink_flagView;
    @BindView(R.id.drink_flag_value)
    TextView drink_flag_value;

    @BindView(R.id.children_flag)
    View children_flagView;
    @BindView(R.id.children_flag_value)
    TextView children_flag_value;

    @BindView(R.id.submit)
    Button submit;

    /**
     * Index-aligned picker data: options2Items.get(p) holds the city names of province p, and
     * options3Items.get(p).get(c) holds the areas of city c in that province. Both lists are
     * filled by initJsonData on a background thread; options1Items is replaced wholesale, while
     * the other two are appended to.
     */
    private List<JsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

    /**
     * Current form values. setGuanPeiInfo overwrites them with whatever the UserInfo getters
     * return, which may be null. Values loaded from the server carry no unit, while values picked
     * in the height and weight pickers include "cm" or "kg". updateGuanPeiInfo strips the unit
     * either way.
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
    public String car_type = "";
    public String house_type = "";

    /**
     * All pickers except liveOptions are built synchronously in initWidget; liveOptions is
     * assigned later by initLiveOptionsPicker.
     */
    public OptionsPickerView heightOptions;
    public OptionsPickerView weightOptions;
    public OptionsPickerView liveOptions;
    public OptionsPickerView eduOptions;
    public OptionsPickerView marryOptions;
    public OptionsPickerView carOptions;
    public OptionsPickerView smokeOptions;
    public OptionsPickerView drinkOptions;
    public OptionsPickerView houseOptions;
    public OptionsPickerView incomeOptions;
    public OptionsPickerView childOptions;

    private LQRPhotoSelectUtils mLqrPhotoSelectUtils;
    private App app;

    @Override
    protected int getLayoutId() {
        return R.layout.guanpei_fragment_setting;
    }

    @Override
    protected void initWidget(View view) {
        // The same manager shows the upload loading state in uploadAliyunOss and the success
        // message after a save.
        mManager = StatusDialogManager.with(mContext)
                .enableLoadingCancel(true)
                .duration(1500)
                .create();

        // Starts parsing province data before the synchronous pickers are built; the live-position
        // picker appears only when that parse finishes.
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

        // All row clicks go to this fragment's onClick switch; submit gets its own listener below.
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

        // When a photo has been chosen, the file is compressed with Luban using an ignore
        // threshold of 120 (Luban's size limit in KB), and the compressed file is then uploaded.
        mLqrPhotoSelectUtils = new LQRPhotoSelectUtils(getActivity(), new LQRPhotoSelectUtils.PhotoSelectListener() {
            @Override
            public void onFinish(File outputFile, Uri outputUri) {
                Luban.with(mContext)
                        .load(outputFile)
                        .ignoreBy(120)
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(File file) {
                                // The upload uses the "avatar" style; cp_avatar changes only when
                                // the upload reports success.
                                uploadAliyunOss(file, "avatar");
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A compression error is only logged; no upload happens, cp_avatar
                                // keeps its old value, and the user sees no message.
                                Log.i("PHOTO_COMPASS_ERROR", String.valueOf(e.getMessage()));
                            }
                        }).launch();
            }
        }, false);


        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateGuanPeiInfo();
            }
        });
    }

    /**
     * Returns the required or optional label when value is null or empty, otherwise value plus
     * suffix. For example, ("170", true, "cm") gives "170cm", and (null, false, "") gives the
     * optional label. suffix must be non-null, because isEmpty is called on it.
     */
    public String getAutoText(String value, Boolean isRequired, String suffix) {
        if (value == null || value.isEmpty()) {
            if (isRequired) {
                return "必填";
            } else {
                return "选填";
            }
        }
        if (!suffix.isEmpty()) {
            return value + suffix;
        }
        return value;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cp_avatar:
                // The photo flow continues only through request code 10002:
                // onRequestPermissionsResult passes the result to PermissionGen, which calls
                // selectPhoto if permission is granted and showTip if it is denied.
                PermissionGen.needPermission(GuanpeiSettingFragment.this, 10002,
                        new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        }
                );
                break;

            case R.id.cp_text:
                // The dialog's input is prefilled with cp_text. Confirm writes the text to both
                // the field and the label; cancel discards it. An empty confirmed text shows an
                // empty label rather than the optional label until setGuanPeiInfo runs again.
                final EditText input = new EditText(mContext);
                input.setGravity(Gravity.TOP);
                input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                input.setBackgroundResource(R.drawable.a_shape_bg_radius);

                FrameLayout container = new FrameLayout(mContext);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                );

                // Padding is 10dp and side/top margins are 14dp. The explicit 100dp height
                // overrides the WRAP_CONTENT passed to the constructor.
                int padding = DensityUtils.dp2px(mContext, 10);
                int marginX = DensityUtils.dp2px(mContext, 14);

                params.leftMargin = marginX;
                params.rightMargin = marginX;
                params.topMargin = marginX;

                params.height = DensityUtils.dp2px(mContext, 100);

                input.setLayoutParams(params);
                input.setPadding(padding, padding, padding, padding);
                input.setText(cp_text);
                container.addView(input);

                new AlertDialog.Builder(mContext)
                        .setTitle("对Ta说的话")
                        .setCancelable(false)
                        .setView(container)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                String txt = input.getText().toString();
                                cp_text = txt;
                                cp_text_value.setText(txt);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;

            case R.id.height:
                // These pickers are non-null once initWidget has run, so they are shown without a
                // check.
                heightOptions.show();
                break;

            case R.id.weight:
                weightOptions.show();
                break;

            case R.id.live_position:
                // liveOptions is still null until the background province parse has finished, so a
                // tap before then does nothing.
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

            case R.id.car_type:
                carOptions.show();
                break;
            case R.id.income:
                incomeOptions.show();
                break;

            case R.id.house_type:
                houseOptions.show();
                break;

            case R.id.drink_flag:
                drinkOptions.show();
                break;

            case R.id.smoke_flag:
                smokeOptions.show();
                break;

            case R.id.children_flag:
                childOptions.show();
                break;
        }
    }

    @Override
    protected void initData() {
        setGuanPeiInfo();
    }

    /**
     * Reads the App's cached user. The app field set here is also used later by fetchUserInfo,
     * which relies on this method having already run from initData.
     */
    public void setGuanPeiInfo() {
        app = (App) getActivity().getApplication();

        final UserInfo user = app.getUserInfo();
        cp_avatar = user.getCp_avatar();
        Glide.with(mContext).load(cp_avatar).placeholder(R.color.colorImageGray).into(cp_avatar_value);

        // The stored height has no unit, so the suffix adds it for display: "170" becomes "170cm".
        height = user.getHeight();
        height_value.setText(getAutoText(height, true, "cm"));

        weight = user.getWeight();
        // The regex adds "kg" after the leading digits, so "60" becomes "60kg". A value such as
        // "35" followed by the below-range text regains its "35kg…" form, matching the picker
        // label. The weight field itself keeps the unitless value.
        weight_value.setText(getAutoText(weight == null ? null : weight.replaceFirst("^(\\d+)", "$1kg"), true, ""));

        live_position = user.getLive_position();
        live_position_value.setText(getAutoText(live_position, true, ""));

        marry_type = user.getMarry_type();
        marry_type_value.setText(getAutoText(marry_type, true, ""));

        // The text is read from getCp_say and sent back under the cp_say key.
        cp_text = user.getCp_say();
        cp_text_value.setText(getAutoText(cp_text, false, ""));

        edu = user.getEdu();
        edu_value.setText(getAutoText(edu, false, ""));

        income = user.getIncome();
        income_value.setText(getAutoText(income, false, ""));

        house_type = user.getHouse_type();
        house_type_value.setText(getAutoText(house_type, false, ""));

        car_type = user.getCar_type();
        car_type_value.setText(getAutoText(car_type, false, ""));

        smoke_flag = user.getSmoke_flag();
        smoke_flag_value.setText(getAutoText(smoke_flag, false, ""));

        drink_flag = user.getDrink_flag();
        drink_flag_value.setText(getAutoText(drink_flag, false, ""));

        children_flag = user.getChildren_flag();

        children_flag_value.setText(getAutoText(children_flag, false, ""));
    }

    /**
     * Validation order: the avatar is checked first, then height, weight, live_position and
     * marry_type. Every other field is sent as it stands, even when null or empty.
     */
    public void updateGuanPeiInfo() {
        RequestParams params = new RequestParams();

        if (cp_avatar == null || cp_avatar.isEmpty()) {
            Toast.makeText(mContext, "请上传个人封面", Toast.LENGTH_LONG).show();
            return;
        }

        if (height == null || height.isEmpty() || weight == null || weight.isEmpty()
                || live_position == null || live_position.isEmpty() || marry_type == null || marry_type.isEmpty()) {
            Toast.makeText(mContext, "请填写必填项以提高匹配的效率", Toast.LENGTH_LONG).show();
            return;
        }

        params.put("cp_avatar", cp_avatar);
        // The character class removes every c, m, k or g character anywhere in the string, not
        // just the suffix: "170cm" becomes "170", and "35kg…" becomes "35…".
        params.put("height", height.replaceAll("[cmkg]", ""));
        params.put("weight", weight.replaceAll("[cmkg]", ""));
        params.put("live_position", live_position);
        params.put("marry_type", marry_type);
        params.put("cp_say", cp_text);
        params.put("edu", edu);
        params.put("income", income);
        params.put("house_type", house_type);
        params.put("car_type", car_type);
        params.put("smoke_flag", smoke_flag);
        params.put("drink_flag", drink_flag);
        params.put("children_flag", children_flag);

        try {
            // The response is parsed with fastjson. A non-zero code shows the server's message,
            // while code 0 refetches the user and shows success; the Boolean data itself is not
            // inspected. A parse error is routed to onFailure, which shows the network-error
            // toast.
            AppApi.updateGuanPeiInfo(params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    try {
                        ResultBean<Boolean> result = JSON.parseObject(s, new TypeReference<ResultBean<Boolean>>() {
                        });
                        if (result.getCode() != 0) {
                            Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_SHORT).show();
                        } else {
                            fetchUserInfo();
                            mManager.success("保存成功进入漂流瓶推荐系统");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(i, headers, s, e);
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            // This catch only covers exceptions thrown while issuing the request; response errors
            // are handled in the handler above.
            Log.i("updateGuanPeiInfo", e.getMessage());
        }
    }


    /**
     * Fetches the current user so that the cache and form reflect what the server stored. The save
     * flow calls it only after a successful update.
     */
    public void fetchUserInfo() {
        RequestParams params = new RequestParams();
        AppApi.getUserInfo(params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    ResultBean<UserInfo> result = JSON.parseObject(s, new TypeReference<ResultBean<UserInfo>>() {
                    });
                    // On code 0 the fetched user replaces the cached one before the form is
                    // redrawn from it.
                    if (result.getCode() != 0) {
                        return;
                    }
                    app.setUserInfo(result.getData());
                    setGuanPeiInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure here, whether a parse error or an exception while redrawing in
                    // setGuanPeiInfo, ends in the same network-error toast.
                    onFailure(i, headers, s, e);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * The loop builds labels from 141cm to 211cm, 71 entries in all. Preselected index 22 is 141 +
     * 22 = 163, so the picker opens at "163cm". The chosen label, unit included, becomes height.
     */
    private void initHeightOptionsPicker() {
        final List<String> data = new ArrayList<>();

        for (int i = 141; i < 212; i++) {
            data.add(i + "cm");
        }

        heightOptions = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                height = data.get(options1);
                height_value.setText(height);
            }
        }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
            @Override
            public void onOptionsSelectChanged(int i, int i1, int i2) {
            }
        }).setItemVisibleCount(5)
                .setSelectOptions(22)
                .setOutSideCancelable(false)
                .build();
        heightOptions.setPicker(data);
    }

    /**
     * The list is a below-range label, then 36kg through 130kg, then an above-range label: 97
     * entries. Index 0 is the below-range label and index 1 is 36kg, so preselected index 10 opens
     * at "45kg".
     */
    private void initWeightOptionsPicker() {
        final List<String> data = new ArrayList<>();

        data.add("35kg以下");

        for (int i = 36; i < 131; i++) {
            data.add(i + "kg");
        }

        data.add("130kg以上");

        weightOptions = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                weight = data.get(options1);
                weight_value.setText(weight);
            }
        }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
            @Override
            public void onOptionsSelectChanged(int i, int i1, int i2) {
            }
        }).setItemVisibleCount(5)
                .setSelectOptions(10)
                .setOutSideCancelable(false)
                .build();
        weightOptions.setPicker(data);
    }

    /**
     * Like the other single-column pickers below, selecting a row stores that row's display text
     * as the field value, which is sent to the server verbatim. Index 0 is preselected.
     */
    private void initMarryOptionsPicker() {
        final List<String> data = new ArrayList<>();
        data.add("不限");
        data.add("认同闪婚");
        data.add("一年内");
        data.add("两年内");
        data.add("三年内");
        data.add("时机成熟就结婚");

        marryOptions = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                marry_type = data.get(options1);
                marry_type_value.setText(marry_type);
            }
        }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
            @Override
            public void onOptionsSelectChanged(int i, int i1, int i2) {
            }
        }).setItemVisibleCount(5)
                .setSelectOptions(0)
                .setOutSideCancelable(false)
                .build();
        marryOptions.setPicker(data);
    }

    /**
     * The chosen label is stored directly in edu, which is optional at save time.
     */
    private void initEduOptionsPicker() {
        final List<String> data = new ArrayList<>();
        data.add("不限");
        data.add("高中");
        data.add("中专");
        data.add("大专");
        data.add("本科");
        data.add("硕士");
        data.add("博士");
        data.add("海归");

        eduOptions = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                edu = data.get(options1);
                edu_value.setText(edu);
            }
        }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
            @Override
            public void onOptionsSelectChanged(int i, int i1, int i2) {
            }
        }).setItemVisibleCount(5)
                .setSelectOptions(0)
                .setOutSideCancelable(false)
                .build();
        eduOptions.setPicker(data);
    }

    /**
     * Income ranges are stored as their display text, not as numbers.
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

        incomeOptions = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                income = data.get(options1);
                income_value.setText(income);
            }
        }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
            @Override
            public void onOptionsSelectChanged(int i, int i1, int i2) {
            }
        }).setItemVisibleCount(5)
                .setSelectOptions(0)
                .setOutSideCancelable(false)
                .build();
        incomeOptions.setPicker(data);
    }

    /**
     * The selected row text becomes house_type, which is sent unchanged in the save request.
     */
    private void initHouseOptionsPicker() {
        final List<String> data = new ArrayList<>();
        data.add("不限");
        data.add("和家人同住");
        data.add("已购房");
        data.add("租房");
        data.add("打算婚后购房");
        data.add("住在单位宿舍");

        houseOptions = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                house_type = data.get(options1);
                house_type_value.setText(house_type);
            }
        }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
            @Override
            public void onOptionsSelectChanged(int i, int i1, int i2) {
            }
        }).setItemVisibleCount(5)
                .setSelectOptions(0)
                .setOutSideCancelable(false)
                .build();
        houseOptions.setPicker(data);
    }

    /**
     * Three rows; the selected text becomes car_type.
     */
    private void initCarOptionsPicker() {
        final List<String> data = new ArrayList<>();
        data.add("不限");
        data.add("已买车");
        data.add("未买车");

        carOptions = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                car_type = data.get(options1);
                car_type_value.setText(car_type);
            }
        }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
            @Override
            public void onOptionsSelectChanged(int i, int i1, int i2) {
            }
        }).setItemVisibleCount(5)
                .setSelectOptions(0)
                .setOutSideCancelable(false)
                .build();
        carOptions.setPicker(data);
    }

    /**
     * The chosen row text is written to smoke_flag and shown as is.
     */
    private void initSmokeOptionsPicker() {
        final List<String> data = new ArrayList<>();
        data.add("不限");
        data.add("不吸烟");
        data.add("稍微抽一点烟");
        data.add("烟抽得很多");
        data.add("社交场合会抽烟");

        smokeOptions = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                smoke_flag = data.get(options1);
                smoke_flag_value.setText(smoke_flag);
            }
        }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
            @Override
            public void onOptionsSelectChanged(int i, int i1, int i2) {
            }
        }).setItemVisibleCount(5)
                .setSelectOptions(0)
                .setOutSideCancelable(false)
                .build();
        smokeOptions.setPicker(data);
    }

    /**
     * The chosen row text is written to drink_flag and shown as is.
     */
    private void initDrinkOptionsPicker() {
        final List<String> data = new ArrayList<>();
        data.add("不限");
        data.add("不喝酒");
        data.add("稍微喝一点酒");
        data.add("酒喝得很多");
        data.add("社交场合会喝酒");

        drinkOptions = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                drink_flag = data.get(options1);
                drink_flag_value.setText(drink_flag);
            }
        }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
            @Override
            public void onOptionsSelectChanged(int i, int i1, int i2) {
            }
        }).setItemVisibleCount(5)
                .setSelectOptions(0)
                .setOutSideCancelable(false)
                .build();
        drinkOptions.setPicker(data);
    }

    /**
     * The chosen row text is written to children_flag and shown as is.
     */
    private void initChildrenOptionsPicker() {
        final List<String> data = new ArrayList<>();
        data.add("不限");
        data.add("视情况而定");
        data.add("想要孩子");
        data.add("不想要孩子");
        data.add("以后再告诉你");

        childOptions = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                children_flag = data.get(options1);
                children_flag_value.setText(children_flag);
            }
        }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
            @Override
            public void onOptionsSelectChanged(int i, int i1, int i2) {
            }
        }).setItemVisibleCount(5)
                .setSelectOptions(0)
                .setOutSideCancelable(false)
                .build();
        childOptions.setPicker(data);
    }


    /**
     * Must run on the UI thread after initJsonData has filled the three aligned lists;
     * startParseProvinceData guarantees that order.
     */
    private void initLiveOptionsPicker() {
        liveOptions = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = options1Items.size() > 0 ? options1Items.get(options1).getPickerViewText() : "";

                String city = options2Items.size() > 0 && options2Items.get(options1).size() > 0
                        ? options2Items.get(options1).get(options2) : "";

                String area = options2Items.size() > 0 && options3Items.get(options1).size() > 0
                        && options3Items.get(options1).get(options2).size() > 0
                        ? options3Items.get(options1).get(options2).get(options3) : "";

                live_position = String.format("%s %s %s", tx, city, area);
                live_position_value.setText(live_position);
            }
        }).setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(18)
                .setOutSideCancelable(false)
                .build();
        // The picker reads the same list objects that initJsonData filled, so they must not be
        // changed afterwards.
        liveOptions.setPicker(options1Items, options2Items, options3Items);
    }

    /**
     * Parsing runs off the main thread. getActivity is checked because the fragment may be
     * detached by the time the parse finishes, and in that case no picker is built.
     */
    private void startParseProvinceData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //写子线程中的操作，解析省市区数据
                initJsonData();
                final Activity activity = getActivity();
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
        }).start();
    }

    /**
     * Reads province.json from assets and builds the three aligned levels. The lists are only
     * appended to, never cleared, so a second call would duplicate the city and area levels; the
     * only caller is startParseProvinceData.
     */
    private void initJsonData() {//解析数据

        //  获取assets目录下的json文件数据
        String JsonData = new GetJsonDataUtil().getJson(mContext, "province.json");

        ArrayList<JsonBean> jsonBean = parseData(JsonData);//用Gson 转成实体

        /**
         * 添加省份数据
         *
         * 注意：如果是添加的JavaBean实体，则实体类需要实现 IPickerViewData 接口，
         * PickerView会通过getPickerViewText方法获取字符串显示出来。
         */
        options1Items = jsonBean;

        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> cityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）

            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {//遍历该省份的所有城市
                String cityName = jsonBean.get(i).getCityList().get(c).getName();
                cityList.add(cityName);//添加城市
                ArrayList<String> city_AreaList = new ArrayList<>();//该城市的所有地区列表

                // Each city gets its own copy of its area list, so the picker data does not share
                // lists with the parsed beans.
                city_AreaList.addAll(jsonBean.get(i).getCityList().get(c).getArea());
                province_AreaList.add(city_AreaList);//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(cityList);

            /**
             * 添加地区数据
             */
            options3Items.add(province_AreaList);
        }
    }

    /**
     * Converts each array element to a JsonBean with Gson. Any exception, such as malformed JSON
     * or a non-object element that yields null, stops the loop and returns the beans parsed so
     * far, possibly none. That leaves the live-position picker with empty levels, which
     * onOptionsSelect guards against.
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


    /**
     * Shows a loading state and uploads the file by absolute path under the given style. The
     * dialog is dismissed on either result. On failure nothing else happens and cp_avatar is
     * unchanged.
     */
    public void uploadAliyunOss(File file, String style) {
        mManager.loading("上传中...");
        AliOssUtil.uploadFile(mContext, style, file.getAbsolutePath(), new AliOssUtil.IAliOSSUploadListener() {
            @Override
            public void onUploadResult(final boolean success, final String ret) {
                mManager.dismiss();

                if (success) {
                    // The field write and Glide load are posted to the main looper, so they run on
                    // the UI thread whichever thread delivers the callback.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The returned string becomes the avatar value that updateGuanPeiInfo
                            // checks and sends.
                            cp_avatar = ret;
                            Glide.with(mContext).load(ret).placeholder(R.color.colorImageGray).into(cp_avatar_value);
                        }
                    });
                }
            }

            @Override
            public void onUploadProgress(long currentSize, long totalSize) {

            }
        });
    }


    /**
     * Created in initWidget; it must exist before uploadAliyunOss or a save result uses it.
     */
    private StatusDialogManager mManager;

    // 请求6.0SD卡读写权限, 成功就调用selectPhoto()，失败就里面提示
    @PermissionSuccess(requestCode = 10002)
    private void selectPhoto() {
        // Opens the photo chooser; the chosen file comes back through onActivityResult to the
        // PhotoSelectListener set up in initWidget.
        mLqrPhotoSelectUtils.selectPhoto();
    }

    @PermissionFail(requestCode = 10002)
    private void showTip() {
        // Shown when the storage permission is denied; the avatar stays unchanged.
        Toast.makeText(getActivity().getApplicationContext(), "请设置相册权限", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Without this forwarding, neither annotated method for request code 10002 would run.
        PermissionGen.onRequestPermissionsResult(GuanpeiSettingFragment.this, requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is forwarded without filtering request codes; this is what lets
        // the photo selector deliver onFinish.
        mLqrPhotoSelectUtils.attachToActivityForResult(requestCode, resultCode, data);
    }
}
