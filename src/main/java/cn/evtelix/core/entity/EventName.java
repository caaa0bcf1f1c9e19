/*
 * Names the login and registration tracking events; each constant carries the string sent as the
 * event name.
 */
package cn.evtelix.core.entity;

/**
 * 登录注册埋点事件名
 */
public enum EventName {

    // 手机号登录
    PHONE_LOGIN("phone_login"),
    // 新用户注册
    REG_1("reg_1"),
    // 老用户登录，未注册
    REG_0("reg_0"),
    // 账号注册后登录
    REGISTER_LOGIN("register_login");

    private final String name;

    EventName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
