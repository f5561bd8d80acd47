/*
 * Builds a ListView and passes taps and long presses to ContactListPresenter by list position. It
 * shows the contacts the presenter passes to showContacts by display name, and errors as toasts.
 */
package com.epoint.app.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.launch.ContactListPresenter;
import core.ui.tip.ToastUtil;
import ui.frame.page.ViewHost;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The contact list: tap opens a contact, long press offers delete and detail. */
public class MainContactFragment extends Fragment {
    public ContactListPresenter presenter;
    public ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        // These listeners use presenter, which is assigned below; that works because no click can
        // reach the list before onCreateView returns it.
        listView.setOnItemClickListener((parent, view, position, id) -> presenter.onItemClick(position));
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            presenter.showItemMenu(position);
            return true;
        });
        // The hosting activity must implement ViewHost, as FrmBaseActivity does, or this cast
        // throws.
        presenter = new ContactListPresenter((ViewHost) requireActivity(), this);
        presenter.refreshList();
        return listView;
    }

    public void showContacts(List<Map<String, String>> contacts) {
        // Names keep the list's order, so a row position is also the contact's index, which is
        // what the presenter receives.
        List<String> names = new ArrayList<>();
        for (Map<String, String> contact : contacts) {
            names.add(contact.get("displayname"));
        }
        listView.setAdapter(new ArrayAdapter<>(listView.getContext(), android.R.layout.simple_list_item_1, names));
    }

    public void showError(String message) {
        ToastUtil.show(message);
    }
}
