// Stands in for the backend's account area (API.md 5.A): SMS code, login, session, user info, cancel.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class AccountApi {

    /** UserInfo string columns; the ones not derived below come from User.info, "" when unset. */
    private static final String[] INFO_COLUMNS = {"name", "avatar", "avatar_bg", "sign_content", "type",
            "role", "sex", "birthday", "constellation", "auth_type", "resource_type", "open_id",
            "province_code", "city_code", "area_code", "street_code", "hometown", "cp_avatar", "cp_say",
            "height", "weight", "live_position", "marry_type", "edu", "income", "house_type", "car_type",
            "smoke_flag", "drink_flag", "children_flag", "high_type", "school", "job", "charm", "rest_count",
            "end_time", "vip_show_flag", "visit_show_flag", "show_age_flag", "show_position_flag",
            "visit_count", "visit_total_count", "read_flag", "close_type", "close_content", "close_time",
            "marry_text", "history_id", "avatar_frame", "avatar_frame_time", "avatar_frame_count"};

    /** Columns update-user-info writes; the VIP ones only for members. */
    private static final List<String> EDITABLE = Arrays.asList("sex", "birthday", "constellation", "name",
            "avatar", "avatar_bg", "sign_content", "show_age_flag", "show_position_flag", "vip_show_flag",
            "visit_show_flag");
    private static final List<String> VIP_COLUMNS = Arrays.asList("vip_show_flag", "visit_show_flag");

    private AccountApi() {
    }

    static void register() {
        Api.register("account/account-read/mobile-sms-code", AccountApi::smsCode);
        Api.register("account/account-read/mobile-sms-code2", AccountApi::smsCode);
        Api.register("account/account-read/mobile-sms-login", AccountApi::login);
        Api.register("account/account-read/mobile-app-login", AccountApi::login);
        Api.register("account/account-read/report-basic-info", AccountApi::reportBasicInfo);
        Api.register("account/account-read/get-user-info", AccountApi::getUserInfo);
        Api.register("account/account-read/update-user-info", AccountApi::updateUserInfo);
        Api.register("cp-biz/cancel-user-account", AccountApi::cancelUserAccount);
    }

    private static Object smsCode(Req req) {
        String phone = req.param("phone").trim();
        if (!phone.matches("1\\d{10}")) {
            throw Api.fail("手机号不合法");
        }
        String code = Store.randomDigits(Sms.CODE_LENGTH);
        req.store().smsCodes.put(phone, code);
        Sms.send(phone, code);
        return null;
    }

    /** The code stays valid until a new one is asked for: the app replays it at every start. */
    private static Object login(Req req) {
        String phone = req.param("phone").trim();
        String code = req.param("code").trim();
        if (phone.isEmpty() || code.isEmpty()) {
            throw Api.fail("请输入手机号和验证码");
        }
        if (!code.equals(req.store().smsCodes.get(phone))) {
            throw Api.fail("验证码错误");
        }
        User u = req.store().userByPhone(phone);
        if (u == null) {
            u = req.store().createUser(phone);
            u.info.put("type", "1");
            for (String flag : Arrays.asList("show_age_flag", "show_position_flag", "vip_show_flag", "visit_show_flag")) {
                u.info.put(flag, "1");
            }
        }
        for (String field : Arrays.asList("apk_tag", "platform", "payload")) {
            if (req.has(field)) {
                u.device.put(field, req.param(field));
            }
        }
        u.touch();
        return Json.obj("actionType", u.profileComplete() ? "0" : "1", "skey", u.skey, "skeyName", Store.SKEY_NAME);
    }

    private static Object reportBasicInfo(Req req) {
        User u = req.userOrNull();
        if (u != null) {
            u.device.putAll(req.params());
            u.device.remove("sign");
        }
        return null;
    }

    private static Object getUserInfo(Req req) {
        User me = req.user();
        String uid = req.param("uid");
        User u = uid.isEmpty() ? me : req.store().user(uid);
        if (u == null) {
            throw Api.fail("用户不存在");
        }
        JSONObject o = userInfo(u, u == me);
        MeApi.badges(req, u, o);
        return o;
    }

    private static Object updateUserInfo(Req req) {
        User u = req.user();
        for (String column : EDITABLE) {
            if (!req.has(column)) {
                continue;
            }
            String v = req.param(column).trim();
            if (VIP_COLUMNS.contains(column) && !u.vip() && !u.superVip) {
                throw Api.fail(Api.VIP_REQUIRED, "开通会员后才能使用该特权");
            }
            if (column.equals("sex") && !v.equals("1") && !v.equals("2")) {
                throw Api.fail("请选择性别");
            }
            if (column.equals("name") && v.isEmpty()) {
                throw Api.fail("昵称不能为空");
            }
            if (column.equals("birthday") && birthday(v) == null) {
                throw Api.fail("生日格式不正确");
            }
            if (column.endsWith("_flag") && !v.equals("1") && !v.equals("0")) {
                throw Api.fail("设置值不正确");
            }
        }
        for (String column : EDITABLE) {
            if (req.has(column)) {
                u.info.put(column, req.param(column).trim());
            }
        }
        return true;
    }

    private static Object cancelUserAccount(Req req) {
        User u = req.user();
        if (!req.param("cancel_account").equals("2021cp")) {
            throw Api.fail("注销确认失败");
        }
        req.store().cancel(u);
        return true;
    }

    /** The UserInfo bean of u; the login account shows only to its owner, age and place as the owner's flags allow. */
    public static JSONObject userInfo(User u, boolean self) {
        JSONObject o = new JSONObject(true);
        o.put("id", u.id);
        for (String column : INFO_COLUMNS) {
            o.put(column, u.get(column));
        }
        o.put("age", age(u.get("birthday")));
        o.put("account_name", self ? u.phone : "");
        if (!self && u.get("show_age_flag").equals("0")) {
            o.put("age", "");
        }
        if (!self && u.get("show_position_flag").equals("0")) {
            for (String column : Arrays.asList("province_code", "city_code", "area_code", "street_code")) {
                o.put(column, "");
            }
        }
        o.put("create_time", Store.time(u.created));
        o.put("update_time", Store.time(u.updated));
        o.put("score", String.valueOf(u.score));
        o.put("limit_time", u.vip() ? Store.time(u.vipUntil) : "");
        o.put("is_vip", u.vip());
        o.put("hasVip", u.vip());
        o.put("is_super_vip", u.superVip);
        o.put("hasVipSuper", u.superVip);
        o.put("discount_flag", false);
        o.put("hasCpAsk", GuanPeiApi.hasCpAsk(u));
        o.put("has_charge", PayApi.charged(u) ? 1 : 0);
        o.put("new_unread_flag", false);
        o.put("blur_flag", false);
        o.put("has_load_frame", false);
        o.put("tag_list", ProfileApi.tagList(u.tags));
        o.put("tag_text", ProfileApi.tagText(u.tags));
        o.put("badge_auth_list", GuanPeiApi.badgeAuthList(u));
        o.put("all_badge", new JSONObject[0]);
        return o;
    }

    private static Date birthday(String v) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setLenient(false);
        try {
            Date d = f.parse(v);
            return d.after(new Date()) ? null : d;
        } catch (ParseException e) {
            return null;
        }
    }

    private static String age(String birthday) {
        Date d = birthday(birthday);
        if (d == null) {
            return "";
        }
        Calendar born = Calendar.getInstance();
        born.setTime(d);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH)
                < born.get(Calendar.MONTH) * 100 + born.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return String.valueOf(age);
    }
}
