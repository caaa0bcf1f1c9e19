/*
 * Collects device and network details: telephony identifiers, Android ID, serial number, Wi-Fi
 * MAC, active network type, build fields and an emulator heuristic. The identifier getters turn
 * null into "" via orEmpty, and those using telephony, the serial or network interfaces also catch
 * exceptions such as a missing permission and return "". The network getters read the active
 * connection and treat no connection as "" or false, while the model, manufacturer and brand
 * getters return Build fields directly.
 */
package cn.evtelix.support.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备信息。读不到(无权限、系统限制)的项返回 ""
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
@SuppressWarnings("deprecation")
public class DeviceInfoUtils {

    // getSystemService may return null on devices without telephony; every caller's catch block
    // turns the resulting exception into "".
    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String orEmpty(String value) {
        return value != null ? value : "";
    }

    /** 运营商代码(MCC+MNC) */
    public static String getSimOperator(Context context) {
        try {
            // The operator code is the MCC followed by the MNC, five or six digits in total.
            return orEmpty(telephony(context).getSimOperator());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImei(Context context) {
        try {
            TelephonyManager tm = telephony(context);
            // From API 26 getImei is used, earlier getDeviceId; without the phone-state permission
            // a SecurityException lands in the catch.
            return orEmpty(Build.VERSION.SDK_INT >= 26 ? tm.getImei() : tm.getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImsi(Context context) {
        try {
            return orEmpty(telephony(context).getSubscriberId());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidDeviceId(Context context) {
        return orEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public static String getSerialNumber() {
        try {
            // From API 26 Build.getSerial needs a permission and throws without it; older versions
            // read the static Build.SERIAL field.
            return orEmpty(Build.VERSION.SDK_INT >= 26 ? Build.getSerial() : Build.SERIAL);
        } catch (Exception e) {
            return "";
        }
    }

    /** wlan0 的 MAC 地址 */
    public static String getMacAddress(Context context) {
        try {
            // Walks every interface and returns the first one named wlan0 that reports a hardware
            // address; others are skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (!"wlan0".equalsIgnoreCase(ni.getName()) || mac == null) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // Each byte becomes two uppercase hex digits joined by colons; a negative byte
                    // prints as its unsigned form, e.g. -1 gives FF.
                    sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both yield null, which getNet and
        // isNetworkConnected treat as offline.
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    /** 当前联网方式：WIFI / MOBILE 等，未联网为 "" */
    public static String getNet(Context context) {
        NetworkInfo info = activeNetwork(context);
        // getTypeName returns text such as "WIFI" or "MOBILE".
        return info != null && info.isConnected() ? info.getTypeName() : "";
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /** 模拟器特征：ranchu/goldfish 硬件或 qemu 管道文件 */
    public static boolean isEmulator(Context context) {
        // Matches emulator hardware names or qemu device nodes; a false result does not prove the
        // device is physical.
        String hardware = Build.HARDWARE.toLowerCase();
        return hardware.contains("ranchu") || hardware.contains("goldfish")
                || new File("/dev/qemu_pipe").exists() || new File("/dev/socket/qemud").exists();
    }
}
