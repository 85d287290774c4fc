/*
 * Shows the available tutorials in a dialog and starts TutorialActivity with the tutorial the user
 * taps. onCreateView removes the dialog's own title bar and background, fetches the list from
 * TutorialManagement, shows the layout's popup header with a fixed title, and binds the list
 * through the inner TutorialListAdapter. Each row shows the TutorialType's toString text in a
 * recycled row view, with the check mark hidden.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.tutorials.TutorialActivity;
import com.dalnetix.drivesmart.tutorials.TutorialManagement;
import com.dalnetix.drivesmart.tutorials.TutorialType;

import java.util.List;

public class TutorialDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = "TutorialDialogFragment";

    private ListView listView;
    private TutorialListAdapter tutorialAdapter;
    private List<TutorialType> tutorialItems;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The window title bar is turned off because the layout's own ll_title row, made visible
        // below, serves as the header.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A transparent window background lets only the inflated layout's own drawing show around
        // the content.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        tutorialItems = TutorialManagement.getInstance(getActivity()).getTutorials();

        View gv = inflater.inflate(R.layout.fragment_selection_dialog, null);

        TextView title = (TextView) gv.findViewById(R.id.txt_title_popup);
        title.setText(R.string.tutorials_list_title);
        gv.findViewById(R.id.ll_title).setVisibility(View.VISIBLE);

        listView = (ListView) gv.findViewById(R.id.listView);

        // Load the list view.
        tutorialAdapter = new TutorialListAdapter(getActivity(), tutorialItems);
        listView.setAdapter(tutorialAdapter);
        listView.setOnItemClickListener(this);

        return gv;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent tutorial = new Intent(getActivity(), TutorialActivity.class);
        // The extra under "isMainTutorial" holds the tapped TutorialType object itself, not a
        // boolean.
        tutorial.putExtra("isMainTutorial", tutorialAdapter.getItem(position));
        tutorial.putExtra("FROM_SETTINGS", true);
        // The dialog is not dismissed here, so it stays open behind the started activity.
        getActivity().startActivity(tutorial);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    /**
     * The super constructor receives list_item_selection and R.id.name, but getView builds every
     * row itself and writes to R.id.text, so the base class's text-view ID is not used for
     * drawing.
     */
    public class TutorialListAdapter extends ArrayAdapter<TutorialType> {
        private LayoutInflater inflator = null;

        public TutorialListAdapter(Context context, List<TutorialType> data) {
            super(context, R.layout.list_item_selection, R.id.name, data);
            inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // A new row is inflated only when there is no recycled view. Its views are cached in a
            // ViewHolder through setTag, so reused rows skip findViewById.
            if (convertView == null) {

                convertView = inflator.inflate(R.layout.list_item_selection, null);

                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.text);
                holder.check = (ImageView) convertView.findViewById(R.id.check);
                // The check mark is hidden once, when a row is created. Nothing here shows it
                // again, so recycled rows also keep it hidden.
                holder.check.setVisibility(View.GONE);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Get the current item
            TutorialType selectionItem = getItem(position);

            holder.text.setText(selectionItem.toString());

            return convertView;
        }


        @Override
        public TutorialType getItem(int position) {
            return super.getItem(position);
        }

        public class ViewHolder {
            private TextView text;
            public ImageView check;
        }
    }
}
