/*
 * Lets the user pick a birthday, shows the matching constellation and zodiac animal with images,
 * and saves birthday and constellation to the server. Picking a date calls setTimeText, which
 * fills the fields that submit later validates and sends. The "type" extra chooses the mode.
 * "self" prefills from the user info held by App and relabels the button; after a successful save
 * it refreshes that cached info and finishes. Any other value, or none, continues to
 * LoginProfileActivity after saving.
 */
package com.elvelia.bottle.biz.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.elvelia.bottle.App;
import com.elvelia.bottle.BasicActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.bean.UserInfo;
import com.elvelia.bottle.utils.StringUtils;
import com.elvelia.bottle.utils.Year;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class LoginAgeActivity extends BasicActivity {
    @BindView(R.id.starImage)
    ImageView starImage;
    @BindView(R.id.animalImage)
    ImageView animalImage;

    @BindView(R.id.starName)
    TextView starName;
    @BindView(R.id.animalName)
    TextView animalName;
    @BindView(R.id.birthday)
    TextView birthday;

    @BindView(R.id.submit)
    Button submit;

    /**
     * Null when the intent has no "type" extra, which is why every comparison checks for null
     * first.
     */
    private String type = "";

    /**
     * Stays 0 until a date is chosen; submit checks birthdayValue first, so this initial 0 never
     * triggers the age message.
     */
    private int age = 0;

    private String birthdayValue = "";

    /**
     * Set together with birthdayValue in setTimeText and sent unchanged on submit.
     */
    private String constellation = "";

    private TimePickerView pvCustomLunar;

    /**
     * Keys must be the exact strings Year.getConstellation returns; a key not found here gives
     * Glide a null image URL.
     */
    public HashMap<String,String> starMap = new HashMap<String,String>() {
        {
            put("白羊座","https://static-images.example/12star-katong/1.jpg");
            put("处女座","https://static-images.example/12star-katong/2.jpg");
            put("金牛座","https://static-images.example/12star-katong/3.jpg");
            put("巨蟹座","https://static-images.example/12star-katong/4.jpg");
            put("摩羯座","https://static-images.example/12star-katong/5.jpg");
            put("射手座","https://static-images.example/12star-katong/6.jpg");
            put("狮子座","https://static-images.example/12star-katong/7.jpg");
            put("双鱼座","https://static-images.example/12star-katong/8.jpg");
            put("双子座","https://static-images.example/12star-katong/9.jpg");
            put("水瓶座","https://static-images.example/12star-katong/10.jpg");
            put("天秤座","https://static-images.example/12star-katong/11.jpg");
            put("天蝎座","https://static-images.example/12star-katong/12.jpg");
        }
    };

    /**
     * Looked up with the value of Year.getYear; the same exact-match rule as starMap applies.
     */
    public HashMap<String,String> animalMap = new HashMap<String,String>() {
        {
            put("狗", "https://static-images.example/12animals/1.jpg");
            put("猴", "https://static-images.example/12animals/2.jpg");
            put("虎", "https://static-images.example/12animals/3.jpg");
            put("鸡", "https://static-images.example/12animals/4.jpg");
            put("龙", "https://static-images.example/12animals/5.jpg");
            put("马", "https://static-images.example/12animals/6.jpg");
            put("牛", "https://static-images.example/12animals/7.jpg");
            put("蛇", "https://static-images.example/12animals/8.jpg");
            put("鼠", "https://static-images.example/12animals/9.jpg");
            put("兔", "https://static-images.example/12animals/10.jpg");
            put("羊", "https://static-images.example/12animals/11.jpg");
            put("猪", "https://static-images.example/12animals/12.jpg");
        }
    };

    /**
     * Minimum gap in milliseconds between two accepted submits; there is no in-flight flag, so
     * this is the only repeat guard.
     */
    long duration = 500;

    long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_age);
        setTitle("");

        ButterKnife.bind(this);

        type = getIntent().getStringExtra("type");

        // Built before the listeners, so the birthday click always has a picker to show.
        initLunarPicker();

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (birthdayValue.isEmpty()) {
                    Toast.makeText(mContext,"请选择生日",Toast.LENGTH_SHORT).show();
                    return;
                }

                // age comes from the picked date; a birthday giving 15 is rejected and 16 is
                // accepted.
                if (age  < 16) {
                    Toast.makeText(mContext,"年龄不能低于16岁",Toast.LENGTH_SHORT).show();
                    return;
                }

                // Runs after validation, so rejected clicks do not move lastClickTime.
                if ((System.currentTimeMillis() - lastClickTime) < duration) {
                    return;
                }

                lastClickTime = System.currentTimeMillis();

                RequestParams requestParams = new RequestParams();
                requestParams.put("birthday",birthdayValue);
                requestParams.put("constellation",constellation);

                updateUserInfo(requestParams);
            }
        });

        birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pvCustomLunar.show();
            }
        });

        // Empty models show only the gray placeholder until a date is set.
        Glide.with(this).load("").placeholder(R.color.colorImageGray).into(starImage);
        Glide.with(this).load("").placeholder(R.color.colorImageGray).into(animalImage);
        // Runs after the placeholder loads, so the prefilled images replace them.
        if (type != null && type.equals("self")) {
            initUserInfo();
        }
    }


    public void initUserInfo() {
        // If App holds no user info, only the button label changes and the fields stay empty.
        UserInfo userInfo = ((App)getApplication()).getUserInfo();
        submit.setText("保存");

        if (userInfo != null){
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // The stored birthday is read with the same yyyy-MM-dd pattern that setTimeText
            // writes.
            Date date = StringUtils.toDate(userInfo.getBirthday(),dateFormat);

            setTimeText(date);
        }
    }


    public void updateUserInfo(RequestParams requestParams) {

        // This try covers only starting the request; errors inside the callbacks go through
        // onFailure instead.
        try {
            AppApi.updateUserInfo(requestParams, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String s) {
                    try {
                        ResultBean<Boolean> resultBean = JSON.parseObject(s,new TypeReference<ResultBean<Boolean>>() {});
                        if (resultBean.getCode() != 0) {
                            Toast.makeText(mContext, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                            return ;
                        }

                        // fetchUserInfo's response arrives after finish(); it writes to the App
                        // object rather than this activity, so a successful reply still replaces
                        // the cached user info.
                        if (type != null && type.equals("self")) {
                            fetchUserInfo();
                            finish();
                            return ;
                        }
                        // This activity is not finished, so Back from LoginProfileActivity returns
                        // here.
                        Intent intent = new Intent(LoginAgeActivity.this, LoginProfileActivity.class);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(statusCode, headers, s, e);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                    Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            Log.i("updateUserInfo",e.getMessage());
        }

    }

    private void initLunarPicker() {

        // The picker opens on today and allows 1920-01-01 to 2100-12-31; Calendar months are
        // zero-based, so 0 is January and 11 is December.
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        startDate.set(1920,0,1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2100,11,31);
        pvCustomLunar = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                setTimeText(date);
            }
        }).setDate(selectedDate).setRangDate(startDate,endDate).setLayoutRes(R.layout.pickerview_custom_lunar, new CustomListener() {

            @Override
            public void customLayout(final View v) {
                final TextView tvFinish = (TextView) v.findViewById(R.id.tv_finish);
                tvFinish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // returnData delivers the shown date to onTimeSelect, which calls
                        // setTimeText; dismiss only closes the picker.
                        pvCustomLunar.returnData();
                        pvCustomLunar.dismiss();
                    }
                });

                CheckBox cbLunar = (CheckBox) v.findViewById(R.id.cb_lunar);


                //农历
                cbLunar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Flips the picker's current lunar state instead of reading isChecked, so
                        // the two stay in step only while this listener is the only thing changing
                        // them.
                        pvCustomLunar.setLunarCalendar(!pvCustomLunar.isLunarCalendar());
                        // Checked gives the year column 0.8 and the others 1.0; unchecked gives
                        // the year 1.0 and the others 1.1, so the year column takes a smaller
                        // share in lunar mode.
                        float weightY = isChecked ? 0.8f : 1.0f;
                        float weightM = !isChecked ? 1.1f : 1.0f;
                        setTimePickerChildWeight(v, weightY, weightM);
                    }

                    /**
                     * 设置年份列和其余各列的权重
                     * @param v
                     * @param weightY
                     * @param weightM
                     */
                    private void setTimePickerChildWeight(View v, float weightY, float weightM) {
                        // Child 0 of the timepicker layout is treated as the year column and every
                        // later child gets weightM; each child must carry
                        // LinearLayout.LayoutParams or the cast throws.
                        ViewGroup timepicker = (ViewGroup) v.findViewById(R.id.timepicker);
                        View yearView = timepicker.getChildAt(0);
                        LinearLayout.LayoutParams yearParams = (LinearLayout.LayoutParams) yearView.getLayoutParams();
                        yearParams.weight = weightY;
                        yearView.setLayoutParams(yearParams);
                        for (int i = 1; i < timepicker.getChildCount(); i++) {
                            View childAt = timepicker.getChildAt(i);
                            LinearLayout.LayoutParams monthParams = (LinearLayout.LayoutParams) childAt.getLayoutParams();
                            monthParams.weight = weightM;
                            childAt.setLayoutParams(monthParams);
                        }
                    }
                });

            }
        }).setType(new boolean[]{true, true, true, false, false, false}).isCenterLabel(false).setDividerColor(getResources().getColor(R.color.colorBg1)).build();

    }

    public void setTimeText(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // For 25 March 2000 this gives "2000-03-25", which is split into year 2000, month 3 and
        // day 25 for the lookups below.
        String dateValue = dateFormat.format(date);
        birthday.setText(dateValue);
        birthdayValue = dateValue;

        age = Year.getAgeByBirth(date);


        String [] dateList = dateValue.split("-");

        int year = Integer.parseInt(dateList[0]);
        // Month and day go to Year.getConstellation, and the year alone goes to Year.getYear.
        String star = Year.getConstellation(Integer.parseInt(dateList[1]),Integer.parseInt(dateList[2]));
        String animal = Year.getYear(year);

        starName.setText(star);
        animalName.setText(animal);

        // The displayed constellation string is what submit sends.
        constellation = star;

        Glide.with(this).load(starMap.get(star)).placeholder(R.color.colorImageGray).into(starImage);
        Glide.with(this).load(animalMap.get(animal)).placeholder(R.color.colorImageGray).into(animalImage);

    }


    public void fetchUserInfo() {

        RequestParams requestParams = new RequestParams();
        AppApi.getUserInfo(requestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String s) {
                try {
                    ResultBean<UserInfo> resultBean = JSON.parseObject(s,new TypeReference<ResultBean<UserInfo>>() {});
                    // A non-zero code is ignored silently and leaves App's user info unchanged.
                    if (resultBean.getCode() != 0) {
                        return ;
                    }

                    ((App)getApplication()).setUserInfo((resultBean.getData()));
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, s, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
