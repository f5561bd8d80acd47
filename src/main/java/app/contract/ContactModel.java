/*
 * Contact list access: the cached list, an asynchronous reload, and deletion by list position,
 * answered through ResponseCallback.
 */
package app.contract;

import core.net.ResponseCallback;

import java.util.List;
import java.util.Map;

public interface ContactModel {
    List<Map<String, String>> getContactList();

    void loadContacts(ResponseCallback<List<Map<String, String>>> callback);

    void deleteContact(int position, ResponseCallback<Void> callback);
}
