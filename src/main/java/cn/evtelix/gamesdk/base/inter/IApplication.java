/*
 * Hooks for modules that must set up in the Application; attachBaseContext also receives the base
 * Context being attached.
 */
package cn.evtelix.gamesdk.base.inter;

import android.app.Application;
import android.content.Context;

/**
 * 需要在 Application 中初始化的模块
 */
public interface IApplication {

    void initApplication(Application application);

    void attachBaseContext(Application application, Context base);
}
