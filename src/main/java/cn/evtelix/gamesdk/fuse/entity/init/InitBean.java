/*
 * Parses the init response string into an InitBean. The required "union" object is split into
 * optional sub-configs, and the optional "evtelix" object yields the agreement and privacy URLs.
 * Values from "device_package_info" are copied into the shared ParamMap as a side effect. Empty
 * input returns null.
 */
package cn.evtelix.gamesdk.fuse.entity.init;

import android.text.TextUtils;

import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.network.model.ParamMap;
import cn.evtelix.support.JsonUtils;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *     desc  : 初始化控制参数
 * </pre>
 */
public class InitBean {


    /**
     * Each sub-config inside stays null when its key is absent from "union".
     */
    public InitUnion union;

    /**
     * The raw "evtelix" object, null when the key is missing.
     */
    public JSONObject evtelix;

    /**
     * Null when "device_package_info" is missing or not an object.
     */
    public JSONObject devicePackageInfo;
    /**
     * 用户协议地址
     */
    public String serviceAgreementUrl;
    /**
     * 用户隐私政策
     */
    public String privacyUrl;


    public static InitBean toInitBean(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        InitBean initBean = null;

        try {
            JSONObject jsonObject = new JSONObject(data);
            // A missing or non-object "union" throws before the bean exists, so the method returns
            // null.
            JSONObject union = jsonObject.getJSONObject("union");
            initBean = new InitBean();
            InitUnion initUnion = new InitUnion();
            // Each sub-config is read as a string under its key and handed to the matching toBean
            // parser.
            if (JsonUtils.hasJsonKey(union, "init_notice")) {
                String init_notice = union.getString("init_notice");
                initUnion.init_notice = InitNotice.toBean(init_notice);

            }
            if (JsonUtils.hasJsonKey(union, "init_update")) {
                String init_update = union.getString("init_update");
                initUnion.init_update = InitUpdate.toBean(init_update);
            }
            if (JsonUtils.hasJsonKey(union, "init_h5")) {
                String init_h5 = union.getString("init_h5");
                initUnion.init_h5 = InitH5.toBean(init_h5);
            }
            if (JsonUtils.hasJsonKey(union, "init_tf_sdk")) {
                String init_tf_sdk = union.getString("init_tf_sdk");
                initUnion.init_tf_sdk = InitTFSdk.toBean(init_tf_sdk);
            }
            // The JSON key is "real_name_switch" while the field is init_real_name_switch.
            if (JsonUtils.hasJsonKey(union, "real_name_switch")) {
                String init_real_name_switch = union.getString("real_name_switch");
                initUnion.init_real_name_switch = InitRealNameSwitch.toBean(init_real_name_switch);
            }
            initBean.union = initUnion;
            // The "evtelix" block is optional. Without it, both URLs stay null, and each URL is
            // also null if its own key is absent.
            if (JsonUtils.hasJsonKey(jsonObject, "evtelix")) {
                JSONObject evtelix = jsonObject.getJSONObject("evtelix");
                initBean.evtelix = evtelix;
                Logger.i(evtelix.toString());
                if (JsonUtils.hasJsonKey(initBean.evtelix, "service_agreement_url")) {
                    initBean.serviceAgreementUrl = initBean.evtelix.getString("service_agreement_url");
                }
                Logger.i(initBean.serviceAgreementUrl);

                if (JsonUtils.hasJsonKey(initBean.evtelix, "privacy_notice_url")) {
                    initBean.privacyUrl = initBean.evtelix.getString("privacy_notice_url");
                }
                Logger.i(initBean.privacyUrl);
            }
            // This inner try swallows any device_package_info failure. The three required keys are
            // written in order, so if material_id is missing, click_code and adv_id are already in
            // ParamMap. aid and form_id are optional.
            try {
                JSONObject devicePackageInfo = jsonObject.getJSONObject("device_package_info");
                initBean.devicePackageInfo = devicePackageInfo;
                ParamMap.put("click_code", devicePackageInfo.getString("click_code"));
                ParamMap.put("adv_id", devicePackageInfo.getString("adv_id"));
                ParamMap.put("material_id", devicePackageInfo.getString("material_id"));

                if (JsonUtils.hasJsonKey(devicePackageInfo, "aid")) {
                    ParamMap.put("aid", devicePackageInfo.getString("aid"));
                }
                if (JsonUtils.hasJsonKey(devicePackageInfo, "form_id")) {
                    ParamMap.put("form_id", devicePackageInfo.getString("form_id"));
                }
                Logger.i("device_package_info", new Gson().toJson(devicePackageInfo));
            } catch (Exception ignored) {
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return initBean;
    }

}
