/*
 * Constants holding the core SDK version name, version code and server interface version.
 */
package cn.evtelix.gamesdk.base;

public class CoreVersion {
  // 核心SDK的版本号
  public static final String HL_VERSION_NAME = "3.5.0.240815";
  public static final int HL_VERSION_CODE = 320240815;
  // 服务器接口版本号
  public static final String SERVER_VERSION = "1.0.0";
}
