/*
 * Shows a message by passing it to ToastUtil as a short toast.
 */
package core.ui.tip;

public class MessageUtil {
    public static void show(String message) {
        ToastUtil.show(message);
    }
}
