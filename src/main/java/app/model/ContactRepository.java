/*
 * Fetches the contact list from the server and keeps the last one in memory; it also deletes or
 * fetches single contacts by userguid. deleteContact turns a list position into a userguid through
 * contactList, so positions only mean something once loadContacts has answered.
 */
package app.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import app.contract.ContactModel;
import core.net.HttpUtil;
import core.net.ResponseCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The contacts on the server. Each contact is a map with userguid, displayname, mobile and ouname. */
public class ContactRepository implements ContactModel {
    public final Context context;
    /**
     * Volatile because loadContacts writes it from a background thread while getContactList and
     * deleteContact read it on the caller's thread.
     */
    public volatile List<Map<String, String>> contactList = new ArrayList<>();

    public ContactRepository(Context context) {
        this.context = context;
    }

    @Override
    public List<Map<String, String>> getContactList() {
        return contactList;
    }

    @Override
    public void loadContacts(ResponseCallback<List<Map<String, String>>> callback) {
        // The assignment is also the job's value, so the callback gets the same list that
        // getContactList returns afterwards.
        HttpUtil.run(() -> contactList = new Gson().fromJson(HttpUtil.request(context, "contacts", new JsonObject()).get("list"),
                new TypeToken<List<Map<String, String>>>() {
                }.getType()), callback);
    }

    @Override
    public void deleteContact(int position, ResponseCallback<Void> callback) {
        JsonObject params = new JsonObject();
        // Read before the request starts, so a position outside the list throws here on the
        // caller's thread rather than reaching the callback.
        params.addProperty("userguid", contactList.get(position).get("userguid"));
        HttpUtil.run(() -> {
            HttpUtil.request(context, "contact/delete", params);
            return null;
        }, callback);
    }

    public void getContact(String userguid, ResponseCallback<JsonObject> callback) {
        JsonObject params = new JsonObject();
        params.addProperty("userguid", userguid);
        HttpUtil.run(() -> HttpUtil.request(context, "contact", params), callback);
    }
}
