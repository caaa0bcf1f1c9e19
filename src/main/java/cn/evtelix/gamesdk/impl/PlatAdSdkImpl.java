package cn.evtelix.gamesdk.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import cn.evtelix.gamesdk.base.entity.AdType;
import cn.evtelix.gamesdk.base.entity.ChannelAdInfo;
import cn.evtelix.gamesdk.base.entity.FuseBackLoginInfo;
import cn.evtelix.gamesdk.base.entity.GameAdInfo;
import cn.evtelix.gamesdk.base.entity.ResultInfo;
import cn.evtelix.gamesdk.base.inter.IAd;
import cn.evtelix.gamesdk.base.inter.IAdLoadCallback;
import cn.evtelix.gamesdk.base.inter.IAdServerLoadCallback;
import cn.evtelix.gamesdk.base.inter.IApplication;
import cn.evtelix.gamesdk.base.inter.IRequestCallback;
import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.network.RequestFuse;
import cn.evtelix.support.JsonUtils;
import cn.evtelix.support.jarvis.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * process channelNO and adNo
 */
public class PlatAdSdkImpl {

    /**
     * Maps ad id to instance. Values are null when a module failed to load, so every walk over
     * values must skip nulls.
     */
    private HashMap<Integer, IAd> iAdHashMap = new HashMap<>();

    /**
     * Maps channel id to ad ids in priority order. The first entry is the default ad for loadVideo
     * and setAdInfo. Only the constructor's channelId is ever used as a key.
     */
    private HashMap<Integer, List<Integer>> iAdMap = new HashMap<>();

    /**
     * Maps ad type to the server's ad position. A later entry with the same type replaces an
     * earlier one.
     */
    private Map<Integer, ChannelAdInfo> adInfoMap = new HashMap<>();

    private int channelId;

    private Application application;

    private int adId;

    private IAdServerLoadCallback loadCallback;

    /**
     * An unlisted channel id leaves both maps empty. Later loadVideo and setAdInfo calls then log
     * a mapping error and return.
     */
    public PlatAdSdkImpl(Context context, int channelId) {
        this.channelId = channelId;
        List<Integer> adIds = new ArrayList<>();
        switch (channelId) {
            case 1:
            case 241:
            case 249:
            case 335:
                iAdHashMap.put(15, PlatAdGenerator.getAd(context, 15));
                iAdHashMap.put(8, PlatAdGenerator.getAd(context, 8));
                // Order matters here: 15 is added first, so it is the default over 8.
                adIds.add(15);
                adIds.add(8);
                iAdMap.put(channelId, adIds);
                break;
            case 234:
                iAdHashMap.put(39, PlatAdGenerator.getAd(context, 39));
                adIds.add(39);
                iAdMap.put(channelId, adIds);
                break;
            case 338:
                iAdHashMap.put(45, PlatAdGenerator.getAd(context, 45));
                adIds.add(45);
                iAdMap.put(channelId, adIds);
                break;
            case 237:
            case 288:
                iAdHashMap.put(44, PlatAdGenerator.getAd(context, 44));
                adIds.add(44);
                iAdMap.put(channelId, adIds);
                break;
            case 246:
                iAdHashMap.put(41, PlatAdGenerator.getAd(context, 41));
                adIds.add(41);
                iAdMap.put(channelId, adIds);
                break;
            case 238:
                iAdHashMap.put(43, PlatAdGenerator.getAd(context, 43));
                adIds.add(43);
                iAdMap.put(channelId, adIds);
                break;
            case 244:
                iAdHashMap.put(40, PlatAdGenerator.getAd(context, 40));
                adIds.add(40);
                iAdMap.put(channelId, adIds);
                break;
            case 243:
                iAdHashMap.put(42, PlatAdGenerator.getAd(context, 42));
                adIds.add(42);
                iAdMap.put(channelId, adIds);
                break;
            case 245:
                iAdHashMap.put(8, PlatAdGenerator.getAd(context, 8));
                adIds.add(8);
                iAdMap.put(channelId, adIds);
                break;
        }
    }

    public void initApplication(final Application application) {
        // Stored before the request so that setAdInfo, which runs from the response, can pass it
        // on.
        this.application = application;
        // request ad position info
        RequestFuse.getAdChannelConfig(application, new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo resultInfo) {
                String json = resultInfo.data;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    Logger.d("setAdInfo: " + jsonArray);
                    // A malformed entry throws out of this loop, which also skips the
                    // initApplication pass below.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        setAdInfo(object);
                    }

                    // Modules get initApplication only after the ad config is parsed. Null entries
                    // fail instanceof, so no null check is needed.
                    for (IAd ad : iAdHashMap.values()) {
                        if (ad instanceof IApplication) {
                            Logger.i("initApplication by ad");
                            ((IApplication) ad).initApplication(application);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 初始化
     *
     * @param activity
     */
    public void init(Activity activity) {
        // Null entries are modules that failed to load. Skipping them lets the remaining modules
        // still initialise.
        for (IAd ad : iAdHashMap.values()) {
            if (ad != null) {
                Logger.i("init by ad");
                ad.init(activity);
            }
        }
    }

    public void loginSuccess() {
        // Null entries are skipped for the same reason as in init.
        for (IAd ad : iAdHashMap.values()) {
            if (ad != null) {
                Logger.i("loginSuccess by ad");
                ad.loginSuccess();
            }
        }
    }

    /**
     * The ad switch is fetched on every call. An enableAd other than 1 reports error -1. A
     * directReward of 1 sends reward and completion at once, with no ad shown and no adLog call. A
     * failed request or a missing key reports error -1 with the answer's message.
     */
    public void playVideo(final Activity activity, GameAdInfo adInfo, IAdLoadCallback loadCallback) {
        RequestFuse.adSwitchInfo(activity, new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo resultInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(resultInfo.data);
                    int enableAd = jsonObject.getInt("enableAd");
                    int directReward = jsonObject.getInt("directReward");
                    Logger.i("enableAd：" + enableAd);
                    Logger.i("directReward：" + directReward);
                    if (enableAd != 1) { // 广告关闭
                        if (loadCallback != null) {
                            loadCallback.onAdLoadError(-1, "当前暂不支持播放广告");
                        }
                    } else {
                        if (directReward == 1) { // 1 直接发放奖励
                            Logger.i("directReward");
                            if (loadCallback != null) {
                                loadCallback.onAdReward(adInfo.getPositionId());
                                loadCallback.onPlayComplete(adInfo.getPositionId());
                            }
                        } else {
                            // Kept in a field, so each playVideo call replaces the previous
                            // wrapper.
                            PlatAdSdkImpl.this.loadCallback = new IAdServerLoadCallback() {
                                @Override
                                public void onAdClose(String posId) {
                                    if (loadCallback != null) {
                                        loadCallback.onAdClose(posId);
                                    }
                                }

                                @Override
                                public void onAdLoadError(int code, String msg) {
                                    if (loadCallback != null) {
                                        loadCallback.onAdLoadError(code, msg);
                                    }
                                }

                                @Override
                                public void onAdReward(String posId, int code, int reward) {
                                    // A reward is logged as a show (action 0) only when the game
                                    // callback is set. Clicks below are logged either way.
                                    if (loadCallback != null) {
                                        loadCallback.onAdReward(posId);
                                        adLog(activity, adInfo, 0, code, reward, posId, new IRequestCallback() {
                                            @Override
                                            public void onResponse(ResultInfo resultInfo) {
                                                if (resultInfo.isSuccess()) {
                                                    Logger.i("ad log onAdReward success");
                                                } else {
                                                    Logger.e("ad log onAdReward error");
                                                }
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onAdClick(String positionId, int code, int reward) {
                                    if (loadCallback != null) {
                                        loadCallback.onAdClick(positionId);
                                    }
                                    adLog(activity, adInfo, 1, code, reward, positionId, new IRequestCallback() {
                                        @Override
                                        public void onResponse(ResultInfo resultInfo) {
                                            if (resultInfo.isSuccess()) {
                                                Logger.i("ad click log success");
                                            } else {
                                                Logger.e("ad click log error");
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onPlayComplete(String posId) {
                                    if (loadCallback != null) {
                                        loadCallback.onPlayComplete(posId);
                                    }
                                }
                            };
                            loadVideo(activity, adInfo, PlatAdSdkImpl.this.loadCallback);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (loadCallback != null) {
                        loadCallback.onAdLoadError(-1, resultInfo.msg);
                    }
                }
            }
        });

    }


    /**
     * 广告加载
     */
    public void loadVideo(Activity activity, GameAdInfo gameAdInfo, IAdServerLoadCallback loadCallback) {
        // The first ad id for the channel is the default. A server reward-video entry overrides it
        // only when its adChannel has a loaded instance.
        List<Integer> list = iAdMap.get(channelId);
        if (list == null || list.isEmpty()) {
            Logger.e("当前渠道映射失败");
            return;
        }
        Logger.e("adMap: " + iAdHashMap.toString());
        IAd ad = iAdHashMap.get(list.get(0));
        // This check runs before any override, so a null default ends the call even if the
        // configured platform did load.
        if (ad == null) {
            Logger.e("广告模块未初始化或当前渠道尚未支持广告加载");
            Toast.toastInfo(activity, "广告模块未初始化或当前渠道尚未支持广告加载");
            return;
        }

        ChannelAdInfo adInfo = adInfoMap.get(AdType.REWARD_VIDEO.getType());
        if (adInfo != null) {
            Logger.i("当前播放的广告位信息：" + adInfo);
            int platformId = adInfo.getAdChannel();
            if (iAdHashMap.get(platformId) != null) {
                ad = iAdHashMap.get(platformId);
                Logger.i("loadVideo platform: " + platformId);
            }
        } else {
            Logger.i("loadVideo platform: " + list.get(0));
        }

        // 加载广告
        if (gameAdInfo == null) {
            Logger.e("no ad config by server");
            gameAdInfo = new GameAdInfo.GameAdInfoBuilder().build();
        }
        if (ad != null) {
            ad.setAdInfo(application, gameAdInfo, adInfo);
            ad.loadVideo(activity, loadCallback);
        }
    }

    /**
     * Called once per entry of the server list. An entry is stored only when adPositionId is
     * non-empty and channelId and adType are both present; -1 marks a missing int. Each call then
     * pushes the current reward-video info to the chosen ad.
     */
    public void setAdInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                String adPositionId = "";
                // This local holds the entry's ad platform and shadows the field. this.channelId
                // below is the constructor's value.
                int channelId = -1;
                int adType = -1;
                if (JsonUtils.hasJsonKey(jsonObject, "adPositionId")) {
                    adPositionId = jsonObject.getString("adPositionId");
                }
                if (JsonUtils.hasJsonKey(jsonObject, "channelId")) {
                    channelId = jsonObject.getInt("channelId");
                }
                if (JsonUtils.hasJsonKey(jsonObject, "adType")) {
                    adType = jsonObject.getInt("adType");
                }
                if (adType != -1 && channelId != -1 && !TextUtils.isEmpty(adPositionId)) {
                    adInfoMap.put(adType, new ChannelAdInfo.GameAdInfoBuilder()
                            .adPositionId(adPositionId)
                            .adChannel(channelId)
                            .adType(adType)
                            .build()
                    );
                }
                List<Integer> list = iAdMap.get(this.channelId);
                if (list == null || list.isEmpty()) {
                    Logger.e("当前渠道映射失败");
                    return;
                }
                Logger.e("adMap: " + iAdHashMap.toString());
                IAd ad = iAdHashMap.get(list.get(0));
                if (ad != null) {
                    ChannelAdInfo _adInfo = adInfoMap.get(AdType.REWARD_VIDEO.getType());
                    if (_adInfo != null) {
                        // The override uses the stored reward-video adChannel, as loadVideo does.
                        if (iAdHashMap.get(_adInfo.getAdChannel()) != null) {
                            ad = iAdHashMap.get(_adInfo.getAdChannel());
                            Logger.i("loadVideo platform: " + _adInfo.getAdChannel());
                        }
                    } else {
                        Logger.i("loadVideo platform: " + list.get(0));
                    }
                    if (ad != null) {
                        // No GameAdInfo is passed here. _adInfo stays null until a reward-video
                        // entry has been stored.
                        ad.setAdInfo(application, null, _adInfo);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // action 0 show 1 click
    public void adLog(final Context context, GameAdInfo gameAdInfo, int action,
                      int code, int reward, String posId, IRequestCallback callback) {
        // An action of 0 logs "show"; any other value logs "click".
        String type = "show";
        if (action != 0) {
            type = "click";
        }
        RequestFuse.adLog(context, type, reward, code, posId, gameAdInfo.getRoleId(),
                gameAdInfo.getRoleName(), gameAdInfo.getRoleLevel(),
                FuseBackLoginInfo.getInstance().userId,
                gameAdInfo.getServerId(), gameAdInfo.getCallbackUrl(),
                gameAdInfo.getExtension(), gameAdInfo.getSign(), callback);
    }
}
