/*
 * Builds the tools menu: a two-column grid with two entries, Speedtest and Port Check, shown
 * through ToolsItemAdapter. GridSpacingItemDecoration sets the gaps between cells, using a spacing
 * of 5dp that dpToPx converts to pixels. The order of the two add calls must match the position
 * switch in ToolsItemAdapter's click handler.
 */
package id.mimelio.sshtunnelmaker.ui.main.tools;

import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import id.mimelio.sshtunnelmaker.R;

import java.util.ArrayList;
import java.util.List;

public class ToolsMainFragment extends Fragment {

    private RecyclerView recyclerView;
    private ToolsItemAdapter adapter;
    private List<ToolsItem> toolsList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tools_main, container, false);
        initWidgets(rootView);
        toolsList.add(new ToolsItem("Speedtest", R.drawable.ic_dashboard));
        toolsList.add(new ToolsItem("Port Check", R.drawable.ic_diagram));
        adapter = new ToolsItemAdapter(toolsList);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        // The span count given here must equal the GridLayoutManager's 2, or the column math no
        // longer matches the real columns.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    private void initWidgets(View rootView) {
        recyclerView = rootView.findViewById(R.id.rvToolsList);
    }

    /* This class is required for GridRecyclerView decoration spacing */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            // With 2 columns, even positions fall in column 0 and odd positions in column 1.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With 2 columns and spacing 10, column 0 gets left 10 and right 5, and column 1
                // gets left 5 and right 10. The middle gap is then 5+5=10, equal to the outer
                // edges.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing, and every item gets bottom spacing, so each
                // gap between rows is spacing once.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // With 2 columns and spacing 10, column 0 gets left 0 and right 5, and column 1
                // gets left 5 and right 0. The outer edges stay flush and the inner gap is 10.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Rows after the first get top spacing, so no space sits above the first row.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /* Converting dp to pixel */
    private int dpToPx() {
        Resources resources = getResources();
        // Converts 5 dp to pixels and rounds; on a screen with density 2.0 this gives 10 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, resources.getDisplayMetrics()));
    }
}
