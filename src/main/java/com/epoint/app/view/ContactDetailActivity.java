/*
 * Shows one contact as formatted text. go starts the screen with the contact's userguid as an
 * extra. onCreate fetches that contact through ContactRepository and fills a plain TextView with
 * its displayname, mobile and ouname, or shows the error message.
 */
package com.epoint.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.epoint.workplatform.dzjy.jnztb.R;
import com.google.gson.JsonObject;

import app.model.ContactRepository;
import core.net.ResponseCallback;
import ui.frame.page.FrmBaseActivity;

/** One contact's fields, as the server has them. */
public class ContactDetailActivity extends FrmBaseActivity {

    public static void go(Context context, String userguid) {
        context.startActivity(new Intent(context, ContactDetailActivity.class).putExtra("userguid", userguid));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView detailView = new TextView(this);
        setContentView(detailView);
        // The callback runs on the main thread, so it can set the view's text directly.
        new ContactRepository(this).getContact(getIntent().getStringExtra("userguid"), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject contact) {
                detailView.setText(getString(R.string.contact_detail, contact.get("displayname").getAsString(),
                        contact.get("mobile").getAsString(), contact.get("ouname").getAsString()));
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject errorData) {
                showMessage(errorMsg);
            }
        });
    }
}
