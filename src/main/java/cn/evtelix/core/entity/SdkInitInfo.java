/*
 * Holds the two init settings the account layer keeps from the game: screen orientation and float
 * button position. Both default to false and 0 until set.
 */
package cn.evtelix.core.entity;

/**
 * 自有账号体系的初始化参数 (来自游戏的 GameInitInfo)
 */
public class SdkInitInfo {

    private boolean landscape;
    private int floatPosition;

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
}
