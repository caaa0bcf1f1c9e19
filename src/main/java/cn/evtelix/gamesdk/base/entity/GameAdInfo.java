/*
 * Carries the role and ad slot data a game passes when it loads a rewarded video. The constructor
 * is private and there are no setters, so instances come only from GameAdInfoBuilder, which fills
 * fields through chained calls. Any field that is not set stays null, so code reading these
 * getters must handle null for each one.
 */
package cn.evtelix.gamesdk.base.entity;

/**
 * 游戏加载激励视频时传入的角色与广告位信息，通过 GameAdInfoBuilder 构建
 */
public class GameAdInfo {

    private String positionId;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    // 奖励发放回调地址
    private String callbackUrl;
    // 透传参数
    private String extension;
    private String sign;

    private GameAdInfo() {
    }

    public String getPositionId() {
        return positionId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public String getExtension() {
        return extension;
    }

    public String getSign() {
        return sign;
    }

    /**
     * Wraps one GameAdInfo created up front; each setter writes into that object and returns the
     * builder for chaining, and the last write to a field wins.
     */
    public static class GameAdInfoBuilder {
        private final GameAdInfo info = new GameAdInfo();

        public GameAdInfoBuilder positionId(String positionId) {
            info.positionId = positionId;
            return this;
        }

        public GameAdInfoBuilder roleId(String roleId) {
            info.roleId = roleId;
            return this;
        }

        public GameAdInfoBuilder roleName(String roleName) {
            info.roleName = roleName;
            return this;
        }

        public GameAdInfoBuilder roleLevel(String roleLevel) {
            info.roleLevel = roleLevel;
            return this;
        }

        public GameAdInfoBuilder serverId(String serverId) {
            info.serverId = serverId;
            return this;
        }

        public GameAdInfoBuilder callbackUrl(String callbackUrl) {
            info.callbackUrl = callbackUrl;
            return this;
        }

        public GameAdInfoBuilder extension(String extension) {
            info.extension = extension;
            return this;
        }

        public GameAdInfoBuilder sign(String sign) {
            info.sign = sign;
            return this;
        }

        /**
         * Hands out the same object on every call, not a copy, so reusing the builder after build
         * also changes a GameAdInfo that may already be in use.
         */
        public GameAdInfo build() {
            return info;
        }
    }
}
