package cn.evtelix.example;

import android.app.Application;
import android.content.Context;

import cn.evtelix.gamesdk.EvtelixPlaySdk;

/**
 * The game's Application: it hands its two calls to the SDK.
 */
public class ExampleApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        EvtelixPlaySdk.getInstance().attachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EvtelixPlaySdk.getInstance().initApplication(this);
    }
}
