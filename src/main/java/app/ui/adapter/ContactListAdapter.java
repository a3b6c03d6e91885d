/*
 * Puts the action items into plain one-line rows, where ArrayAdapter shows each item's toString().
 */
package app.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import app.ui.item.ListItem;

import java.util.List;

/**
 * The actions of the contact dialog.
 */
public class ContactListAdapter extends ArrayAdapter<ListItem> {
    public ContactListAdapter(Context context, List<ListItem> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
