/*
 * Each device id has its own getter, which returns nothing and takes an IDevicesCallBack for the
 * result.
 */
package cn.evtelix.gamesdk.base.inter;

import android.content.Context;

/**
 * 由渠道模块提供设备标识
 */
public interface IDevices {

    void getOaid(Context context, IDevicesCallBack callBack);

    void getVaid(Context context, IDevicesCallBack callBack);

    void getAaid(Context context, IDevicesCallBack callBack);
}
