/*
 * Reads package info from a channel string got by reflection from a static getChannel(Context) on
 * the named class, and splits it on underscores. A missing class or method, a failing call or an
 * empty string leaves params null and the source unavailable.
 */
package cn.evtelix.gamesdk.fuse.pkg.impl;

import android.content.Context;
import android.text.TextUtils;

import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.gamesdk.base.utils.ParamsUtils;
import cn.evtelix.gamesdk.fuse.pkg.base.PackageInfoBase;

/**
 * 广告投放 (ams) 分包信息：反射调用可选类 cn.evtelix.toufang.AmsUtils.getChannel(Context)，
 * 格式同 HumeInfo：formId_aid_formGroupId_cid，以 m 开头的段为物料id。类不存在时不可用。
 */
public class AmsInfo extends PackageInfoBase {

    private String[] params;

    public AmsInfo(Context context) {
        this(context, "cn.evtelix.toufang.AmsUtils");
    }

    protected AmsInfo(Context context, String className) {
        super(context);
        try {
            String channel = (String) Class.forName(className)
                    .getMethod("getChannel", Context.class).invoke(null, context);
            if (!TextUtils.isEmpty(channel)) {
                params = channel.split("_");
            }
        } catch (Exception e) {
            Logger.i("initChannel " + className + " not available");
        }
    }

    /**
     * A segment that is not a number becomes -1, the value PackageConfigInfo uses for a missing
     * number.
     */
    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public Integer getCid() {
        // Example: "12_a3_7" has three segments, so cid falls back to ParamsUtils, while formId is
        // 12, aid is a3 and formGroupId is 7.
        return params.length > 3 ? toInt(params[3]) : ParamsUtils.getCid(context);
    }

    @Override
    public Integer getFormId() {
        return toInt(params[0]);
    }

    @Override
    protected String getAid() {
        return params.length > 1 ? params[1] : "";
    }

    @Override
    public Integer getFormGroupId() {
        return params.length > 2 ? toInt(params[2]) : -1;
    }

    @Override
    public String getMaterialId() {
        // Every segment is scanned, so the first one starting with m wins wherever it sits, the
        // aid segment included.
        for (String param : params) {
            if (param.startsWith("m")) {
                return param;
            }
        }
        return "";
    }

    @Override
    protected boolean isSuccess() {
        return params != null;
    }
}
