/*
 * Builds each row of a spinner, for both the closed view and the drop-down list, by inflating one
 * layout and filling it with the label and optional icon found at the row's position in two array
 * resources. The adapter's row count comes from the array passed to the constructor.
 */
package app.tasks.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.beltanex.simblocker.R;

public class BlockModeSpinnerAdapter extends ArrayAdapter<String> {

    public Context context;

    public BlockModeSpinnerAdapter(Context ctx, int txtViewResourceId, String[] objects) {

        super(ctx, txtViewResourceId, objects);

        context = ctx;

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, parent);
    }
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        return createItemView(pos, parent);
    }
    /**
     * A new row is inflated on every call because convertView is ignored. The label comes from the
     * resource array, not from the constructor's array, so both arrays need at least as many
     * entries as there are rows.
     */
    public View createItemView(int position, ViewGroup parent) {
        View itemView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.filter_tasks_spinnerlistitem, parent, false);
        final TextView txt = itemView.findViewById(R.id.filter_taksks_spinnerlisttext);
        txt.setText(context.getResources().getStringArray(R.array.filter_blockmodes)[position]);
        ImageView image = itemView.findViewById(R.id.filter_taksks_spinnerlisticon);

        // An icon entry that is not a resource reference yields -1, and the layout's default image
        // is kept. recycle releases the TypedArray once the id has been read.
        TypedArray icons = context.getResources().obtainTypedArray(R.array.filter_blockmodes_icons);
        if (icons.getResourceId(position, -1)!=-1) image.setImageResource(icons.getResourceId(position, -1));
        icons.recycle();

        return itemView;
    }
}
