/*
 * Reads channel info by reflection on a HumeUtils class and splits the string on underscores into
 * positional fields. Index 0 is the form id, 1 the aid, 2 the form group id and 3 the cid; the
 * first part starting with "m" is the material id. If the class cannot be loaded, the string is
 * empty, or it equals "bytedance_hume", channel ends empty, params stays null and isSuccess
 * reports false. The getters other than game id and site read params, so their results only mean
 * something when isSuccess is true.
 */
package cn.evtelix.gamesdk.fuse.pkg.impl;

import android.content.Context;
import android.text.TextUtils;

import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.gamesdk.base.utils.ParamsUtils;
import cn.evtelix.gamesdk.fuse.pkg.base.PackageInfoBase;
import cn.evtelix.network.model.ParamMap;

import java.lang.reflect.Method;
import java.util.Objects;

public class HumeInfo extends PackageInfoBase {

    /**
     * An empty channel is what isSuccess treats as failure.
     */
    String channel = "";
    String []params;

    public HumeInfo(Context mContext) {
        super(mContext);
        Logger.i("initChannel channelInfo try from hume");
        try {
            // Reflection works even when the class is absent. A missing class or method, or a
            // non-String result, is caught and leaves channel empty.
            Class<?> humeUtilsClass = Class.forName("cn.evtelix.toufang.HumeUtils");
            Method method = humeUtilsClass.getMethod("getChannel", Context.class);
            channel = (String) method.invoke(null, mContext);
            Logger.i("hume channel", channel);
        } catch (Exception ignored) {
            Logger.e("initChannel not byteDance package");
        }

        if (!TextUtils.isEmpty(channel)) {
            if (!Objects.equals(channel, "bytedance_hume")) {
                Logger.i("initChannel channelInfo from hume");
                // For example, "12_34_5_678" gives params {"12", "34", "5", "678"}.
                params = channel.split("_");
            } else {
                Logger.i("initChannel channelInfo from hume is bytedance_hume");
                channel = "";
            }
        }
    }


    @Override
    public String getGameId() {
        return ParamsUtils.getGid(context);
    }

    @Override
    public String getGameSite() {
        return ParamsUtils.getGameSite(context);
    }

    @Override
    public Integer getCid() {
        int cid;
        // With the example above, cid is 678 and is also stored in ParamMap. With three or fewer
        // parts, the locally configured cid is used.
        if (params.length > 3) {
            ParamMap.put("cid", params[3]);
            cid = Integer.parseInt(params[3]);
            Logger.i("initChannel channelId FORM HUME: " + cid);
        } else {
            cid = ParamsUtils.getCid(context);
            Logger.i("initChannel channelId FORM Local: " + cid);
        }
        return cid;
    }

    @Override
    public Integer getFormId() {
        // An empty first segment, as in a channel starting with "_", yields -1.
        String formId = params[0];
        if (!TextUtils.isEmpty(formId)) {
            return Integer.parseInt(formId);
        }
        return -1;
    }

    @Override
    protected String getAid() {
        String aid = params.length > 1 ? params[1] : "";
        if (!TextUtils.isEmpty(aid)) {
            return aid;
        }
        return "";
    }

    @Override
    public Integer getFormGroupId() {
        int formGroupId = -1;
        // The raw text goes into ParamMap before parsing, so a non-numeric value stays there while
        // -1 is returned.
        if (params.length > 2) {
            ParamMap.put("form_group_id", params[2]);
            try {
                formGroupId = Integer.parseInt(params[2]);
                Logger.i("initChannel formGroupId FORM HUME: " + formGroupId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return formGroupId;
    }

    @Override
    public String getMaterialId() {
        // The first part starting with "m" wins, at any position, including index 0.
        for (String param : params) {
            if (param.startsWith("m")) {
                return param;
            }
        }
        return "";
    }

    @Override
    protected boolean isSuccess() {
        // 渠道信息为空或为 bytedance_hume 时视为获取失败
        return !TextUtils.isEmpty(channel) && !Objects.equals(channel, "bytedance_hume");
    }
}
