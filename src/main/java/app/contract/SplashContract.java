/*
 * Presenter side of the splash: lifecycle, full-screen choice and image file.
 */
package app.contract;

import java.io.File;

public interface SplashContract {
    void start();

    void onDestroy();

    boolean isFullScreen();

    File getSplashFile();
}
