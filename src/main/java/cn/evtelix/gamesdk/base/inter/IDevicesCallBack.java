package cn.evtelix.gamesdk.base.inter;

/**
 * IDevices 取设备标识时传入的回调；现有渠道模块不回调它 (oaid 由 MSA/OAID 库取得)
 */
public interface IDevicesCallBack {
}
