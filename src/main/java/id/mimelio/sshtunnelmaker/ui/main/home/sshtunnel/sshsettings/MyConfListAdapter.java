/*
 * Shows each saved configuration as a row that holds only its "name" entry, drawn from the list of
 * maps the caller passes in.
 */
package id.mimelio.sshtunnelmaker.ui.main.home.sshtunnel.sshsettings;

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
    private List<Map<String, Object>> list;
    TextView txtTitle;

    final Activity context;

    MyConfListAdapter(Activity context, List<Map<String, Object>> list) {
        super(context, R.layout.list_row, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // Each call inflates a new row for the given position.
        View rowView = inflater.inflate(R.layout.list_row, null, true);

        txtTitle = rowView.findViewById(R.id.txtTitle);
        // The map at this position must hold a non-null "name"; its toString becomes the row
        // title.
        txtTitle.setText(list.get(position).get("name").toString());
        return rowView;
    }
}
