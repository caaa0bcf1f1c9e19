/*
 * Init options the game sets through setters. Unset fields default to false or 0, which means not
 * landscape, float position 0 and no privacy dialog before init.
 */
package cn.evtelix.gamesdk.base.entity;

/**
 * 游戏初始化参数
 */
public class GameInitInfo {

    // 是否横屏
    private boolean landscape;
    // 悬浮球初始位置
    private int floatPosition;
    // true 时先弹隐私协议，同意后再初始化
    private boolean requestPermissionEnable;

    public boolean isLandscape() {
        return landscape;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public int getFloatPosition() {
        return floatPosition;
    }

    public void setFloatPosition(int floatPosition) {
        this.floatPosition = floatPosition;
    }

    public boolean isRequestPermissionEnable() {
        return requestPermissionEnable;
    }

    public void setRequestPermissionEnable(boolean requestPermissionEnable) {
        this.requestPermissionEnable = requestPermissionEnable;
    }
}
