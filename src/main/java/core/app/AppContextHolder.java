package core.app;

import android.app.Application;

/** The app's Application. It keeps itself so that code without a Context can reach the app. */
public class AppContextHolder extends Application {
    private static AppContextHolder application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }

    public static Application getApplication() {
        return application;
    }
}
