/*
 * Routes the game's rewarded video requests to one ad platform module chosen for the current
 * channel. The constructor builds the platform modules and the channel's ordered platform list.
 * initApplication fetches ad position config, feeds each entry to setAdInfo, and then starts the
 * modules that need the Application. playVideo checks a server switch before calling loadVideo,
 * which picks the platform and wraps the game's callback so that rewards and clicks are also
 * reported through adLog. init and loginSuccess pass lifecycle events to every loaded module;
 * until initApplication runs, modules receive a null Application.
 */
package cn.evtelix.gamesdk.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import cn.evtelix.gamesdk.base.entity.AdType;
import cn.evtelix.gamesdk.base.entity.ChannelAdInfo;
import cn.evtelix.gamesdk.base.entity.FuseBackLoginInfo;
import cn.evtelix.gamesdk.base.entity.GameAdInfo;
import cn.evtelix.gamesdk.base.entity.PlatAdMap;
import cn.evtelix.gamesdk.base.entity.PlatCIdMap;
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
     * Maps an ad platform id to its module. A value is null when PlatAdGenerator could not load
     * the class, which is why the loops and lookups below check for null.
     */
    private HashMap<Integer, IAd> iAdHashMap = new HashMap<>();

    /**
     * Holds at most one key, the channelId given to the constructor. Index 0 of its list is the
     * default platform, and a channel with no case leaves this map empty.
     */
    private HashMap<Integer, List<Integer>> channelAdIds = new HashMap<>();

    /**
     * Ad position info from the server, keyed by adType; a later entry with the same adType
     * replaces the earlier one. Only the reward video entry is read in this class.
     */
    private Map<Integer, ChannelAdInfo> adInfoMap = new HashMap<>();

    private int channelId;

    /**
     * Set by initApplication and passed into each module's setAdInfo; it stays null before that
     * call.
     */
    private Application application;

    private int adId;

    /**
     * The wrapper built by the most recent playVideo call that reached loadVideo; each such call
     * replaces it.
     */
    private IAdServerLoadCallback loadCallback;

    /**
     * For the four channels in the first group, the list is CSJ then GDT, so CSJ is the default
     * and GDT is chosen only through the server's reward video entry. The two paired ids in the
     * later case share one mapping. A channelId with no case creates no module and no list, so
     * loadVideo and setAdInfo later stop at their mapping check.
     */
    public PlatAdSdkImpl(Context context, int channelId) {
        this.channelId = channelId;
        List<Integer> adIds = new ArrayList<>();
        switch (channelId) {
            case PlatCIdMap.Evtelix:
            case PlatCIdMap.BiliBili:
            case PlatCIdMap.SWHT:
            case PlatCIdMap.TapTap:
                iAdHashMap.put(PlatAdMap.CSJ, PlatAdGenerator.getAd(context, PlatAdMap.CSJ));
                iAdHashMap.put(PlatAdMap.GDT, PlatAdGenerator.getAd(context, PlatAdMap.GDT));
                adIds.add(PlatAdMap.CSJ);
                adIds.add(PlatAdMap.GDT);
                channelAdIds.put(channelId, adIds);
                break;
            case PlatCIdMap.Huawei:
                iAdHashMap.put(PlatAdMap.Huawei, PlatAdGenerator.getAd(context, PlatAdMap.Huawei));
                adIds.add(PlatAdMap.Huawei);
                channelAdIds.put(channelId, adIds);
                break;
            case PlatCIdMap.Honor:
                iAdHashMap.put(PlatAdMap.Honor, PlatAdGenerator.getAd(context, PlatAdMap.Honor));
                adIds.add(PlatAdMap.Honor);
                channelAdIds.put(channelId, adIds);
                break;
            case PlatCIdMap.Oppo:
            case PlatCIdMap.OppoAd:
                iAdHashMap.put(PlatAdMap.Oppo, PlatAdGenerator.getAd(context, PlatAdMap.Oppo));
                adIds.add(PlatAdMap.Oppo);
                channelAdIds.put(channelId, adIds);
                break;
            case PlatCIdMap.MI:
                iAdHashMap.put(PlatAdMap.MI, PlatAdGenerator.getAd(context, PlatAdMap.MI));
                adIds.add(PlatAdMap.MI);
                channelAdIds.put(channelId, adIds);
                break;
            case PlatCIdMap.Vivo:
                iAdHashMap.put(PlatAdMap.Vivo, PlatAdGenerator.getAd(context, PlatAdMap.Vivo));
                adIds.add(PlatAdMap.Vivo);
                channelAdIds.put(channelId, adIds);
                break;
            case PlatCIdMap.UC:
                iAdHashMap.put(PlatAdMap.UC, PlatAdGenerator.getAd(context, PlatAdMap.UC));
                adIds.add(PlatAdMap.UC);
                channelAdIds.put(channelId, adIds);
                break;
            case PlatCIdMap.M4399:
                iAdHashMap.put(PlatAdMap.M4399, PlatAdGenerator.getAd(context, PlatAdMap.M4399));
                adIds.add(PlatAdMap.M4399);
                channelAdIds.put(channelId, adIds);
                break;
            case PlatCIdMap.YYB:
                iAdHashMap.put(PlatAdMap.GDT, PlatAdGenerator.getAd(context, PlatAdMap.GDT));
                adIds.add(PlatAdMap.GDT);
                channelAdIds.put(channelId, adIds);
                break;
        }
    }

    public void initApplication(final Application application) {
        this.application = application;
        // request ad position info
        RequestFuse.getAdChannelConfig(application, new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo resultInfo) {
                try {
                    // A parse failure here, or in any entry, ends the try block, so the remaining
                    // entries and the initApplication loop below are skipped.
                    JSONObject jsonObject = new JSONObject(resultInfo.data);
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    Logger.d("setAdInfo: " + jsonArray);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        setAdInfo(jsonArray.getJSONObject(i));
                    }

                    // instanceof is false for null, so modules that failed to load are skipped
                    // without a separate check.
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
        // HashMap iteration has no set order, so modules are initialised in no particular
        // sequence; null entries are skipped.
        for (IAd ad : iAdHashMap.values()) {
            if (ad != null) {
                Logger.i("init by ad");
                ad.init(activity);
            }
        }
    }

    public void loginSuccess() {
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
                    // getInt throws JSONException when a key is missing or is not a number, and
                    // that case lands in the catch below.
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
                            // Inside these anonymous classes, the bare name loadCallback refers to
                            // the playVideo parameter, which shadows the field, so the field is
                            // reached through PlatAdSdkImpl.this. The wrapper turns the module
                            // callbacks, which carry a code and a reward amount, into the game's
                            // calls, which carry only the position id.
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
                                    if (loadCallback != null) {
                                        loadCallback.onAdReward(posId);
                                        // Action 0 is logged as a show. This log sits inside the
                                        // null check, so it is sent only when the game passed a
                                        // callback.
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
                                    // Action 1 is logged as a click. This call sits outside the
                                    // null check, so it is sent even when the game passed no
                                    // callback.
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
                            // The field is passed rather than the game's callback, so the chosen
                            // module reports through the wrapper and adLog.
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
        // Platform choice starts from the first id in the channel list, then switches to the
        // reward video entry's adChannel if that platform has a loaded module. Example: on a
        // channel mapped to [CSJ, GDT] with a stored entry whose adChannel equals PlatAdMap.GDT,
        // the GDT module plays; if adChannel is an id with no module, CSJ stays.
        List<Integer> list = channelAdIds.get(channelId);
        if (list == null || list.isEmpty()) {
            Logger.e("当前渠道映射失败");
            return;
        }
        Logger.e("adMap: " + iAdHashMap.toString());
        IAd ad = iAdHashMap.get(list.get(0));
        // This check runs before the override, so a null default module stops the load even when
        // the server entry names a platform whose module is loaded.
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
            // The missing info is replaced by one from an empty builder, so this path never hands
            // the module a null GameAdInfo.
            Logger.e("no ad config by server");
            gameAdInfo = new GameAdInfo.GameAdInfoBuilder().build();
        }
        if (ad != null) {
            // The module receives the Application, the game's info and the server position info
            // before it is asked to load. adInfo may be null when no reward video entry has been
            // stored.
            ad.setAdInfo(application, gameAdInfo, adInfo);
            ad.loadVideo(activity, loadCallback);
        }
    }

    /**
     * Called once per config list entry. An entry is stored only when adPositionId is non-empty
     * and both channelId and adType were present; the -1 defaults mark missing values, so an entry
     * whose adType is really -1 is dropped as well. After storing, the current reward video info
     * is pushed to the module that loadVideo would pick, so a list of N entries causes N pushes,
     * and the last push carries the final state.
     */
    public void setAdInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                String adPositionId = "";
                // The entry's ad platform, sent under the JSON key "channelId".
                int adChannel = -1;
                int adType = -1;
                if (JsonUtils.hasJsonKey(jsonObject, "adPositionId")) {
                    adPositionId = jsonObject.getString("adPositionId");
                }
                if (JsonUtils.hasJsonKey(jsonObject, "channelId")) {
                    adChannel = jsonObject.getInt("channelId");
                }
                if (JsonUtils.hasJsonKey(jsonObject, "adType")) {
                    adType = jsonObject.getInt("adType");
                }
                if (adType != -1 && adChannel != -1 && !TextUtils.isEmpty(adPositionId)) {
                    adInfoMap.put(adType, new ChannelAdInfo.ChannelAdInfoBuilder()
                            .adPositionId(adPositionId)
                            .adChannel(adChannel)
                            .adType(adType)
                            .build()
                    );
                }
                // Same mapping check and platform override as in loadVideo, but a null default
                // module only skips the push, with no toast.
                List<Integer> list = channelAdIds.get(this.channelId);
                if (list == null || list.isEmpty()) {
                    Logger.e("当前渠道映射失败");
                    return;
                }
                Logger.e("adMap: " + iAdHashMap.toString());
                IAd ad = iAdHashMap.get(list.get(0));
                if (ad != null) {
                    ChannelAdInfo adInfo = adInfoMap.get(AdType.REWARD_VIDEO.getType());
                    if (adInfo != null) {
                        // The override uses the stored reward-video adChannel, as loadVideo does.
                        if (iAdHashMap.get(adInfo.getAdChannel()) != null) {
                            ad = iAdHashMap.get(adInfo.getAdChannel());
                            Logger.i("loadVideo platform: " + adInfo.getAdChannel());
                        }
                    } else {
                        Logger.i("loadVideo platform: " + list.get(0));
                    }
                    if (ad != null) {
                        // No GameAdInfo is passed here. adInfo stays null until a reward-video
                        // entry has been stored.
                        ad.setAdInfo(application, null, adInfo);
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
        // Any action other than 0 is reported as a click.
        String type = "show";
        if (action != 0) {
            type = "click";
        }
        // Every field of gameAdInfo is read, so it must not be null. The user id is read from the
        // FuseBackLoginInfo singleton at the moment of sending.
        RequestFuse.adLog(context, type, reward, code, posId, gameAdInfo.getRoleId(),
                gameAdInfo.getRoleName(), gameAdInfo.getRoleLevel(),
                FuseBackLoginInfo.getInstance().userId,
                gameAdInfo.getServerId(), gameAdInfo.getCallbackUrl(),
                gameAdInfo.getExtension(), gameAdInfo.getSign(), callback);
    }
}
