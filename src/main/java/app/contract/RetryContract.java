/*
 * Presenter calls for loading data with retry, between start and destroy.
 */
package app.contract;

public interface RetryContract {
    void start();

    void loadData();

    void enableRetry();

    void onDestroy();
}
