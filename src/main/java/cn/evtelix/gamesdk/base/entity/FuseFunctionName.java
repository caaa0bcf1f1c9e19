/*
 * Public static string constants, each equal to its own field name. They are grouped as SDK setup
 * and version queries, lifecycle callback names, account actions, ad and charge calls, role
 * reporting, and pages and settings. The fields are not final, so any code can reassign them at
 * runtime, and later reads then see the new value.
 */
package cn.evtelix.gamesdk.base.entity;

public class FuseFunctionName {

    /**
     * Each value repeats its field name exactly, including letter case, so initFuseSdk holds
     * "initFuseSdk".
     */
    public static String initFuseSdk = "initFuseSdk";
    public static String getCurrentFuseVersionCode = "getCurrentFuseVersionCode";
    public static String getCurrentFuseVersionName = "getCurrentFuseVersionName";
    public static String getCurrentChannelVersion = "getCurrentChannelVersion";

    /**
     * All but initApplication and initWelcomeActivity match Android Activity or Application
     * callback names.
     */
    public static String attachBaseContext = "attachBaseContext";
    public static String initApplication = "initApplication";
    public static String onWindowFocusChanged = "onWindowFocusChanged";
    public static String onStart = "onStart";
    public static String onResume = "onResume";
    public static String onPause = "onPause";
    public static String onStop = "onStop";
    public static String onDestroy = "onDestroy";
    public static String onActivityResult = "onActivityResult";
    public static String onCreate = "onCreate";
    public static String onRestart = "onRestart";
    public static String onNewIntent = "onNewIntent";
    public static String initWelcomeActivity = "initWelcomeActivity";
    public static String onConfigurationChanged = "onConfigurationChanged";

    public static String showPersonView = "showPersonView";

    public static String login = "login";
    public static String reLogin = "reLogin";
    public static String getCurrentUserId = "getCurrentUserId";
    public static String hasExitView = "hasExitView";

    public static String loadAdVideo = "loadAdVideo";
    public static String charge = "charge";
    public static String getAid = "getAid";
    public static String setUserAgreedAgreementCallBack = "setUserAgreedAgreementCallBack";
    public static String initChannelSdk = "initChannelSdk";

    public static String submitRoleInfo = "submitRoleInfo";
    public static String roleCreate = "roleCreate";
    public static String roleUpgrade = "roleUpgrade";
    public static String roleLogin = "roleLogin";
    public static String roleOnlineTime = "roleOnlineTime";
    public static String submitBehaviorStatsEvent = "submitBehaviorStatsEvent";


    public static String showExitView = "showExitView";
    public static String openRealNamePage = "openRealNamePage";
    public static String openBindPhonePage = "openBindPhonePage";
    public static String openGmPage = "openGmPage";
    public static String checkBindPhoneState = "checkBindPhoneState";
    public static String showPrivacyNoticeUrl = "showPrivacyNoticeUrl";
    public static String showServiceAgreementUrl = "showServiceAgreementUrl";

    /**
     * onRequestPermissionsResult also matches the Android Activity callback of that name, though
     * it sits apart from the lifecycle group above.
     */
    public static String onRequestPermissionsResult = "onRequestPermissionsResult";
    public static String getEvtelixPackageConfig = "getEvtelixPackageConfig";


    public static String getDeployId = "getDeployId";

    public static String testUcSwitchAccount = "testUcSwitchAccount";

}
