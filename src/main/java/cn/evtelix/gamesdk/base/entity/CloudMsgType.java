/*
 * Gives each message kind a fixed int code from 1 to 7; getType returns that code, which stays the
 * same even if the constants are reordered.
 */
package cn.evtelix.gamesdk.base.entity;

/**
 * 本地与云端聚合之间传递的消息类型
 */
public enum CloudMsgType {

    INIT(1),
    PLATFORM_LOGIN_SUCCESS(2),
    RE_LOGIN(3),
    REGISTER_REPORT(4),
    ROLE_CREATE(5),
    ROLE_LOGIN(6),
    ROLE_UPDATE(7);

    private final int type;

    CloudMsgType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
