/*
 * Shows a dialog announcing newly earned badges or records. Callers set a list with setParams or
 * setRecordParams before showing it, and onCreateView takes the lists from saved state when none
 * were set. Views are then filled from the badges when present, otherwise from the records. The
 * share button dismisses the dialog and asks the stored SlideMenuFragment to switch to a
 * ShareFragment for the first item. Only the two lists are saved, so a recreated dialog has no
 * fragment and its share tap just dismisses.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.model.Badge;
import com.dalnetix.drivesmart.model.Record;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.util.ImageDownloader;
import com.dalnetix.drivesmart.util.UtilsRecord;

import java.util.ArrayList;

/**
 * Class that shows a Dialog fragment and it contains the new achievement obtained by the user.
 *
 */
public class NewAchievementDialogFragment extends DialogFragment implements View.OnClickListener{
	
	
	//Badges
    private ArrayList<Badge> badges;
    /**
     * Only the first record is drawn as the main item; the whole list feeds the text for
     * acceleration, brake and turn records.
     */
    private ArrayList<Record> records;

	//Main badge
	private TextView txtTitle, txtComments, txtName, txtSub;
	private ImageView iconBadge;

	//Secondary badges
	private View badgeLeft, badgeRight;
	private TextView txtPlus;
	private ImageView iconBadgeLeft, iconBadgeRight;
	private TextView txtNameLeft, txtNameRight;
	
	
	private ImageDownloader imageDownloader;
	/**
	 * The screen that performs the share navigation; it is not saved with the instance state.
	 */
	private SlideMenuFragment fragment;

    /**
     * Both setters write the same fragment field. Because onCreateView checks badges first, badges
     * win when both lists are set.
     */
    public void setParams(ArrayList<Badge> badges, SlideMenuFragment fragment) {
        this.badges = badges;
		this.fragment = fragment;
    }

	public void setRecordParams(ArrayList<Record> records, SlideMenuFragment fragment) {
		this.records = records;
		this.fragment = fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// This must run before setData. A recreated dialog does not get setParams again, so its
		// badges and records come back from the saved state.
		recoverBadges(savedInstanceState);
		
		// Removes the dialog title bar, which must happen before the dialog's content is
		// installed.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		View gv = inflater.inflate(R.layout.fragment_new_badge, null);

		gv.findViewById(R.id.btnContinue).setOnClickListener(this);
        gv.findViewById(R.id.btnShare).setOnClickListener(this);

		//If the share option is not available, then remove the share button
		if (!getActivity().getResources().getBoolean(R.bool.can_share_records))
			gv.findViewById(R.id.btnShare).setVisibility(View.GONE);
		
		badgeLeft = gv.findViewById(R.id.badgeLeft);
		badgeRight = gv.findViewById(R.id.badgeRight);
		
		
		txtTitle = (TextView)gv.findViewById(R.id.txtTitle);
		txtComments = (TextView)gv.findViewById(R.id.txtComments);
		
		txtName = (TextView)gv.findViewById(R.id.txtName);
		txtSub = (TextView)gv.findViewById(R.id.txtSub);
		txtPlus = (TextView)gv.findViewById(R.id.txtPlus);
		
		txtNameLeft = (TextView)gv.findViewById(R.id.txtNameLeft);
		txtNameRight = (TextView)gv.findViewById(R.id.txtNameRight);
		
		
		this.iconBadge = (ImageView)gv.findViewById(R.id.iconBadge);
		this.iconBadgeLeft = (ImageView)gv.findViewById(R.id.iconBadgeLeft);
		this.iconBadgeRight = (ImageView)gv.findViewById(R.id.iconBadgeRight);
		
		// A single downloader serves all three badge images in setData.
		imageDownloader = new ImageDownloader();

        //Show badges if there are any, otherwise records
        if(badges != null)
		    setData();
		else if(records != null)
			setRecordsData();
		
		return gv;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// recoverBadges reads both lists back under the same keys.
		outState.putSerializable("savedObject", badges);
		outState.putSerializable("savedRecords", records);
	}
	
	
	/**
	 * Badges and records passed in through setParams or setRecordParams are kept. The saved copies
	 * are used only when none were set.
	 */
	protected void recoverBadges(Bundle savedInstanceState) {
		
		//Check if the badges are saved
		if (badges == null && savedInstanceState != null){
			// getSerializable returns a Serializable, so this cast is unchecked; a list that was
			// null when saved stays null.
			badges =  (ArrayList<Badge>)savedInstanceState.getSerializable("savedObject");
		}
		if (records == null && savedInstanceState != null){
			records =  (ArrayList<Record>)savedInstanceState.getSerializable("savedRecords");
		}
		
		
	}

    @Override
    public void onClick(View v) {

        int id = v.getId();

		//If the user has clicked on the dismiss button
		if (id == R.id.btnContinue) {
		    dismiss();

		//If the user has clicked on the share button
		} else if (id == R.id.btnShare) {
		    dismiss();

            //Share the first badge, or else the first record
            if (badges != null && badges.size() > 0) {

                Badge badge = badges.get(0);
                ShareFragment f = new ShareFragment();
                f.setObjectToShare(badge);
				// After recreation fragment is null, because only the lists are saved, so the tap
				// then only dismisses.
				if (fragment != null)
					fragment.switchFragment(f);
            }
			else if (records != null && records.size() > 0) {

				ShareFragment f = new ShareFragment();
				f.setObjectToShare(records.get(0));
				if (fragment != null)
					fragment.switchFragment(f);
			}
		}
		

		
	}

	/**
	 * Record layout: the main record's title and image plus built subtitle and description
	 * strings, with the badge name, the "more" line and both side slots hidden.
	 */
	private void setRecordsData() {

		//Obtain the record to show
		Record mainRecord = records.get(0);

		txtTitle.setText(mainRecord.getTitle());
		txtComments.setText(getStringFromRecords(STRING_SUBTITLE));

		txtName.setVisibility(View.GONE);
		txtPlus.setVisibility(View.GONE);
		badgeLeft.setVisibility(View.GONE);
		badgeRight.setVisibility(View.GONE);

		txtSub.setText(getStringFromRecords(STRING_DESCRIPTION));
		// getRecordImage supplies a drawable resource id, unlike badges, whose images are
		// downloaded by URL.
		iconBadge.setImageResource(mainRecord.getRecordImage());

	}


	/**
	 * Layout depends on list size. With 2 badges, badge 0 fills the main slot with its large
	 * image, badge 1 the left slot, the sub text and right slot are hidden and the one-more text
	 * is shown. With 4 or more, only the first three are drawn and the two-more text is used. An
	 * empty list leaves the views as inflated.
	 */
	private void setData(){
		if (badges != null && badges.size() > 0){

			
			Badge mainBadge = badges.get(0);
			txtTitle.setText(mainBadge.getPopupTitle());
			txtComments.setText(mainBadge.getPopupComments());
			
			 imageDownloader.download(mainBadge.getLargeImageURL(), iconBadge);
			 
			//Common text
			txtName.setText(mainBadge.getName());
			
			//Show the secondary badges, if any
			if (badges.size() > 1){
				
				Badge badgeLeftRecord =  badges.get(1);
				// With secondary badges, the sub text is hidden and the "more" line takes its
				// place.
				txtSub.setVisibility(View.GONE);
				
				imageDownloader.download(badgeLeftRecord.getSmallImageURL(), iconBadgeLeft);
				txtNameLeft.setText(badgeLeftRecord.getName());
				
				
				if (badges.size() >= 3){
					
					Badge badgeRightRecord =  badges.get(2);
					
					txtPlus.setText(getResources().getString(R.string.results_two_more_badges));
					
					imageDownloader.download(badgeRightRecord.getSmallImageURL(), iconBadgeRight);
					txtNameRight.setText(badgeRightRecord.getName());
					
				} else {
					txtPlus.setText(getResources().getString(R.string.results_one_more_badge));
					badgeRight.setVisibility(View.GONE);
				}
				
				
			} 
			else {
				
				txtPlus.setVisibility(View.GONE);
				badgeLeft.setVisibility(View.GONE);
				badgeRight.setVisibility(View.GONE);
			}
			
		}
		
		
	}


	/**
	 * Selectors for getStringFromRecords: subtitle text versus description text.
	 */
	private final static int STRING_SUBTITLE = 1;
	private final static int STRING_DESCRIPTION = 2;

	/**
	 * Returns "" when records is null or empty or typeString is neither constant.
	 */
	private String getStringFromRecords(int typeString){

		String returnString = "";

		if (records != null && records.size() > 0){

			//Get the main record
			Record mainRecord = records.get(0);

			switch (typeString){
				case STRING_DESCRIPTION:

					// Acceleration, brake and turn records get a sentence naming the event types
					// of all records, up to three. Any other type uses the main record's own text
					// resource.
					if (mainRecord.getRecordType() == Record.RecordTypes.RecordAcceleration ||
							mainRecord.getRecordType() == Record.RecordTypes.RecordBrake ||
							mainRecord.getRecordType() == Record.RecordTypes.RecordTurn){

						returnString = getAccelerationBrakeTurnString(R.string.record_pop_up_message_1_score,
								R.string.record_pop_up_message_2_score,
								R.string.record_pop_up_message_3_score);
					} else {
						returnString = getActivity().getResources().getString(mainRecord.getText());
					}

					break;
				case STRING_SUBTITLE:

					if (mainRecord.getRecordType() == Record.RecordTypes.RecordAcceleration ||
							mainRecord.getRecordType() == Record.RecordTypes.RecordBrake ||
							mainRecord.getRecordType() == Record.RecordTypes.RecordTurn){

						returnString = getAccelerationBrakeTurnString(R.string.record_pop_up_subtitle_1_score,
								R.string.record_pop_up_subtitle_2_score,
								R.string.record_pop_up_subtitle_3_score);
					} else {
						returnString = getActivity().getResources().getString(mainRecord.getSubtitle());
					}

					break;
			}
		}

		return returnString;
	}

	/**
	 * The three ids are format strings for one, two and three records. Unused slots get "" as
	 * arguments, and String.format ignores arguments a pattern does not reference.
	 */
	private String getAccelerationBrakeTurnString(int id1, int id2, int id3){

		String finalString = "";
		if (records != null){

			// For example, 2 records give id2 formatted with the event type names of records 0 and
			// 1 plus an empty third argument. A size of 0 or more than 3 matches no branch, and ""
			// is returned.
			if (records.size() == 1) {

				Record recordExcess = records.get(0);
				finalString = getActivity().getResources().getString(id1,
						UtilsRecord.getEventTypeNameFromTypeRecord(getActivity(), recordExcess.getRecordType()),
						"","");

			} else if (records.size() == 2){

				Record recordExcess1 = records.get(0);
				Record recordExcess2 = records.get(1);
				finalString = getActivity().getResources().getString(id2,
						UtilsRecord.getEventTypeNameFromTypeRecord(getActivity(), recordExcess1.getRecordType()),
						UtilsRecord.getEventTypeNameFromTypeRecord(getActivity(), recordExcess2.getRecordType()),
						"");

			} else if (records.size() == 3){

				Record recordExcess1 = records.get(0);
				Record recordExcess2 = records.get(1);
				Record recordExcess3 = records.get(2);
				finalString = getActivity().getResources().getString(id3,
						UtilsRecord.getEventTypeNameFromTypeRecord(getActivity(), recordExcess1.getRecordType()),
						UtilsRecord.getEventTypeNameFromTypeRecord(getActivity(), recordExcess2.getRecordType()),
						UtilsRecord.getEventTypeNameFromTypeRecord(getActivity(), recordExcess3.getRecordType()));
			}
		}

		return finalString;
	}


}
