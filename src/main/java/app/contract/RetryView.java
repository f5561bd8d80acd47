/*
 * Single callback that tells the screen its data has finished loading.
 */
package app.contract;

public interface RetryView {
    void onDataLoaded();
}
