/*
 * Reacts to the contact list's item taps and item menu, and reloads the list. Positions index into
 * the contact list cached by the repository that the constructor creates. A tap, or the menu's
 * detail entry, opens the detail screen with that entry's "userguid". A successful delete calls
 * refreshList, which asks the repository to reload and then hands the updated list to the
 * fragment.
 */
package app.launch;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.epoint.app.view.ContactDetailActivity;
import com.epoint.app.view.MainContactFragment;
import com.epoint.arcface.R;
import com.google.gson.JsonObject;

import app.contract.ContactModel;
import app.model.ContactRepository;
import core.net.ResponseCallback;
import core.ui.tip.MessageUtil;
import ui.frame.page.ViewHost;
import ui.widget.dialog.DialogUtil;

import java.util.Map;

/**
 * 通讯录列表的展示与操作
 */

public class ContactListPresenter {
    public final ViewHost host;
    public final MainContactFragment fragment;
    public final ContactModel model;

    public ContactListPresenter(ViewHost host, MainContactFragment fragment) {
        this.host = host;
        this.fragment = fragment;
        // The repository is built from the host's context once, and every later lookup by position
        // reads from its cached list.
        model = new ContactRepository(host.getContext());
    }


    /**
     * position must be a valid index into the cached list. It is used directly, with no bounds
     * check.
     */
    public void onItemClick(int position) {
        Map<String, String> item = model.getContactList().get(position);
        ContactDetailActivity.go(host.getContext(), item.get("userguid"));
    }

    public void showItemMenu(int position) {
        Context context = host.getContext();
        // The menu has two entries in a fixed order, so which 0 means delete and which 1 means
        // show detail; reordering the array changes the actions.
        DialogUtil.showListDialog(context, "", true, new String[]{
                        context.getString(R.string.delete),
                        context.getString(com.epoint.workplatform.dzjy.jnztb.R.string.contact_show_detail)},
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // 删除操作
                            model.deleteContact(position, new ResponseCallback() {
                                @Override
                                public void onResponse(Object object) {
                                    // The list is only reloaded after the server confirms the
                                    // delete; on failure the error text is shown and the list
                                    // stays as it was.
                                    refreshList();
                                }

                                @Override
                                public void onFailure(int errorCode, String errorMsg, JsonObject errorData) {
                                    MessageUtil.show(errorMsg);
                                }
                            });
                        } else if (which == 1) {// 查看详情
                            // The entry is read again at click time, so position must still refer
                            // to the same contact as when the menu was opened.
                            String user_guid = model.getContactList().get(position).get("userguid");
                            ContactDetailActivity.go(context, user_guid);
                        }
                    }
                });
    }

    public void refreshList() {
        model.loadContacts(new ResponseCallback() {
            @Override
            public void onResponse(Object object) {
                // The fragment is given the repository's list after the load completes, not the
                // callback's object.
                fragment.showContacts(model.getContactList());
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject errorData) {
                // An empty or null server message falls back to the generic data-error string, so
                // the fragment always receives some text.
                String message = TextUtils.isEmpty(errorMsg) ? host.getContext().getString(R.string.toast_data_get_error) : errorMsg;
                fragment.showError(message);
            }
        });
    }

    public void reset() {

    }
}
