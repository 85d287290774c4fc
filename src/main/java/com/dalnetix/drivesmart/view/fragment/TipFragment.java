/*
 * Shows one tip's title, body text and image, after reporting a click event for that tip to the
 * tag manager. A caller creates the fragment and hands it a tip through setTip, and onCreateView
 * takes the tip back from recoverObject before filling three views from the tip's resource IDs.
 * When the title or content resource ID is zero, the tip's ID is shown as the text instead.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.model.Tip;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.tagcommander.TagCommanderCTagManager;
import com.dalnetix.drivesmart.util.UtilsLanguage;

import java.util.Locale;

/**
 * Fragment that shows the info of a Tip
 */
public class TipFragment extends SlideMenuFragment {

    private static final String TAG = TipFragment.class.getSimpleName();

    private TextView txtHeader;
    private TextView txtContent;
    private ImageView imgImage;

    private Tip tip;

    public void setTip(Tip tip) {
        this.tip = tip;
        // Besides keeping the tip in the field, it is passed to saveObject, which is how
        // onCreateView gets it back through recoverObject.
        saveObject(tip);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The field set by setTip is overwritten here with whatever recoverObject returns for this
        // saved state.
        tip = (Tip) recoverObject(savedInstanceState);

        // Both labels fill the #Tip_name# placeholder. The first always uses the tip ID. The
        // second uses the localized title, or the ID when the title resource ID is 0. For example,
        // ID "speed" with no title gives "Driving_tips::::speed" and
        // "Consejos_conduccion::::speed".
        TagCommanderCTagManager.sharedTCDemoTagManager().clickEvent(
                "Driving_tips::::#Tip_name#".replace("#Tip_name#", tip.getId()),
                "Consejos_conduccion::::#Tip_name#".replace("#Tip_name#",
                        tip.getTitleResourceId() != 0 ? getString(tip.getTitleResourceId()) : tip.getId()), "tips_detail");

        getActivity().setTitle(R.string.tips_title_bar);

        View gv = inflater.inflate(R.layout.fragment_tip, null);

        txtHeader = (TextView) gv.findViewById(R.id.txtHeader);
        txtContent = (TextView) gv.findViewById(R.id.txtContent);
        imgImage = (ImageView) gv.findViewById(R.id.imgImage);

        // Load the info
        if (tip != null) {

            if (tip.getTitleResourceId() != 0) {
                // The title is upper-cased with the device's default locale; the ID fallback on
                // the other branch keeps its original case.
                txtHeader.setText(UtilsLanguage.toUpperCase(getString(tip.getTitleResourceId()), Locale.getDefault()));
            } else {
                txtHeader.setText(tip.getId());
            }

            if (tip.getContentResourceId() != 0) {
                txtContent.setText(tip.getContentResourceId());
            } else {
                txtContent.setText(tip.getId());
            }

            if (tip.getImageResourceId() != 0) {
                imgImage.setImageResource(tip.getImageResourceId());
            } else {
                // A null bitmap clears the image view, so a tip without an image resource shows no
                // picture.
                imgImage.setImageBitmap(null);
            }
        }

        return gv;

    }
}
