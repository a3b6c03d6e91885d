/*
 * Handles a tap on a row of a contact list shown in a dialog by acting on the row's type: place a
 * call, open the contact for editing, or add it to the whitelist or blacklist. For list additions
 * it first queries the phone rows for the item's contact id to choose between a contact entry and
 * a bare number entry. It then shows a toast with the outcome and closes the cursor and the store.
 * Every tap ends by hiding the dialog.
 */
package app.ui.fragment.listener;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.StaleDataException;
import android.database.sqlite.SQLiteException;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import app.database.BlacklistStore;
import app.database.WhitelistDb;
import app.model.ContactEntry;
import app.model.NumberEntry;
import app.setup.CustomToast;
import app.telecom.CallController;
import app.ui.adapter.ContactListAdapter;
import app.ui.item.ListItem;

import it.beltanex.simblocker.R;

public final class ContactItemClickListener implements AdapterView.OnItemClickListener {
  public ContactItemClickListener(ContactListAdapter adapter, Context context, Dialog dialog) {
    this.adapter = adapter;
    this.context = context;
    this.dialog = dialog;
  }

  /**
   * The adapter's getItem supplies the tapped row; the context must be an Activity whenever a type
   * 2 row is tapped, since it is cast to one there.
   */
  public final ContactListAdapter adapter;
  public final Context context;
  public final Dialog dialog;

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Only one of the type blocks below can run because type holds a single value; any other type
    // only hides the dialog.
    ListItem item = adapter.getItem(position);
    if (item.type == 1) {
      CallController.placeCall(context, item.number, item.simId);
    }
    if (item.type == 2) {
      Intent intent = new Intent("android.intent.action.EDIT");
      // Appends the numeric contact id to the Contacts content URI, so contact id 42 yields that
      // URI ending in /42.
      intent.setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, item.contactId));
      try {
        ((Activity)context).startActivityForResult(intent, 11882);
      } catch (ActivityNotFoundException e) {
        // no app can edit the contact
      }
    }
    if (item.type == 3) {
      Cursor cursor = null;

      try {
        // Looks up phone rows for this contact id; a query that throws leaves cursor null, which
        // the check below treats like a contact with no rows.
        cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = ?", new String[] { "" + item.contactId }, null);
      } catch (SQLiteException e) {
        Log.e("it.beltanex.LOG", "SQL Exception");
      } catch (SecurityException e) {
        Log.e("it.beltanex.LOG", "Security Exception");
      } catch (StaleDataException e) {
        Log.e("it.beltanex.LOG", "StaleDataException");
      }
      WhitelistDb whitelist = new WhitelistDb(context);
      whitelist.open();
      // Falls back to a number entry when no phone row exists or the id is not positive, so
      // callers not saved as contacts are stored by number.
      if ((cursor == null || !cursor.moveToNext() || item.contactId <= 0L)) {
        if (whitelist.findNumberEntry(item.number) == null) {
          // Stores only the digits, so +39 333-12 is saved as 3933312, under a placeholder name
          // taken from resources.
          whitelist.insertEntry(new NumberEntry(context.getString(R.string.blackwhite_number_namehint), item.number.replaceAll("[^0-9]", ""), true));
          CustomToast.makeText(context, R.string.blockedcalls_addedtowhitelist, Toast.LENGTH_SHORT).toast.show();
        } else {
          CustomToast.makeText(context, R.string.blockedcalls_alreadyinlist, Toast.LENGTH_SHORT).toast.show();
        }
      } else if (!whitelist.isContactWhitelisted(item.contactId)) {
        whitelist.insertEntry(new ContactEntry(item.contactId, true));
        CustomToast.makeText(context, R.string.blockedcalls_addedtowhitelist, Toast.LENGTH_SHORT).toast.show();
      } else {
        CustomToast.makeText(context, R.string.blockedcalls_alreadyinlist, Toast.LENGTH_SHORT).toast.show();
      }
      if (cursor != null) {
        cursor.close();
      }
      // The store's helper is closed after the cursor on every path through this block.
      whitelist.helper.close();
    }
    if (item.type == 4) {
      Cursor cursor = null;

      try {
        cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = ?", new String[] { "" + item.contactId }, null);
      } catch (SQLiteException e) {
        Log.e("it.beltanex.LOG", "SQL Exception");
      } catch (SecurityException e) {
        Log.e("it.beltanex.LOG", "Security Exception");
      } catch (StaleDataException e) {
        Log.e("it.beltanex.LOG", "StaleDataException");
      }
      BlacklistStore blacklist = new BlacklistStore(context);
      blacklist.open();
      // Same choice as the whitelist branch, made against the blacklist, with false instead of
      // true passed to the new entry.
      if ((cursor == null || !cursor.moveToNext()) || item.contactId <= 0L) {
        if (blacklist.isNumberBlocked(item.number)) {
          CustomToast.makeText(context, R.string.blockedcalls_alreadyinlist, Toast.LENGTH_SHORT).toast.show();
        } else {
          blacklist.addEntry(new NumberEntry(context.getString(R.string.blackwhite_number_namehint), item.number.replaceAll("[^0-9]", ""), false));
          CustomToast.makeText(context, R.string.blockedcalls_addedtoblacklist, Toast.LENGTH_SHORT).toast.show();
        }
      } else if (!blacklist.isContactBlocked(item.contactId)) {
        blacklist.addEntry(new ContactEntry(item.contactId, false));
        CustomToast.makeText(context, R.string.blockedcalls_addedtoblacklist, Toast.LENGTH_SHORT).toast.show();
      } else {
        CustomToast.makeText(context, R.string.blockedcalls_alreadyinlist, Toast.LENGTH_SHORT).toast.show();
      }
      if (cursor != null) {
        cursor.close();
      }
      blacklist.helper.close();
    }
    // Hides the dialog after every tap, including calls and edits; any exception from hiding is
    // swallowed.
    try {
      dialog.hide();
    } catch (Exception e) {
      // the dialog may already be gone
    }
  }
}
