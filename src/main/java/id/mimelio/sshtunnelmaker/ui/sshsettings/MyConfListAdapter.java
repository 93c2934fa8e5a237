/*
 * Supplies list rows for a list of configuration maps, showing each map's "name" value in the
 * title view of list_row.
 */
package id.mimelio.sshtunnelmaker.ui.sshsettings;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import id.mimelio.sshtunnelmaker.R;

import java.util.List;
import java.util.Map;

public class MyConfListAdapter extends ArrayAdapter<Map<String, Object>> {
    final Activity context;
    private List<Map<String,Object>> list;
    TextView txtTitle;
    public MyConfListAdapter(Activity context, List<Map<String,Object>> list) {
        super(context, R.layout.list_row, list);
        this.context = context;
        this.list=list;
    }
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A fresh row is inflated on every call; the recycled view argument is never reused.
        View rowView =inflater.inflate(R.layout.list_row, null, true);
        txtTitle = rowView.findViewById(R.id.title);
        // Each map must hold a non-null "name" entry, or toString throws a NullPointerException.
        txtTitle.setText(list.get(position).get("name").toString());
        return rowView;
    }
}
