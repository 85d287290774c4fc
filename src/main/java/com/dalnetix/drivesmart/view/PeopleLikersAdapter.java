/*
 * Shows people two per row: row n holds friends 2n and 2n+1 from the backing list. Each name
 * carries its friend's user id as a view tag, and the adapter is the click listener for every
 * name, passing that id to the OnUserAdapterSelected callback. updateItems replaces the list and
 * refreshes the rows.
 */
package com.dalnetix.drivesmart.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.model.Friend;
import com.dalnetix.drivesmart.util.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

public class PeopleLikersAdapter extends BaseAdapter implements View.OnClickListener{
	
	
	/**
	 * Receives the user id of the name that was tapped.
	 */
	public interface OnUserAdapterSelected {
		void onUserAdapterSelected(String user_id);
	};
	
	private Context context = null;
	private final LayoutInflater inflater;	
	private final ImageDownloader imagedownloader;
	private OnUserAdapterSelected userSelectedListener;
	private List<Friend> friends;
	
	
	public PeopleLikersAdapter(Context context, List<Friend> friends, OnUserAdapterSelected userSelectedListener ){
		this.context = context;
		this.friends = friends;
		this.userSelectedListener = userSelectedListener;
		this.imagedownloader = new ImageDownloader();
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// An even count fills every row; an odd count needs one extra row for the last friend.
		// Example: 4 friends give 2 rows, 5 friends give 3, an empty list gives 0.
		return hasRightView() ? (friends.size()/2) : (friends.size()/2)+1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {		
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Inflates a fresh row on every call without using convertView, so no state from an
		// earlier row carries over.
		View v = inflater.inflate(R.layout.list_item_people_liker, null);
			
			LinearLayout ll_right_content = (LinearLayout)v.findViewById(R.id.ll_right_content);
			
			TextView txt_name_user1 = (TextView)v.findViewById(R.id.txt_name_user1);
			TextView txt_name_user2 = (TextView)v.findViewById(R.id.txt_name_user2);
			
			ImageView img_profile1 = (ImageView)v.findViewById(R.id.img_profile1);
			ImageView img_profile2 = (ImageView)v.findViewById(R.id.img_profile2);
			
			img_profile1.setImageResource(R.drawable.profile);
			img_profile2.setImageResource(R.drawable.profile);
			List<Friend> line_friends = getFriendByListPosition(position);
			// When the row has only one friend, the right half is made INVISIBLE, which keeps its
			// space so the left half keeps its width.
			if(line_friends.size()>0){
				Friend friend1 = line_friends.get(0);
				txt_name_user1.setText(friend1.getFullName());
				this.imagedownloader.download(friend1.getImageURL(), img_profile1);
				
				// The user id tag is read back in onClick.
				txt_name_user1.setTag(line_friends.get(0).getUserId());
				txt_name_user1.setOnClickListener(this);
				if(line_friends.size()>1){
					Friend friend2 = line_friends.get(1);
					txt_name_user2.setText(friend2.getFullName());
					this.imagedownloader.download(friend2.getImageURL(), img_profile2);
					txt_name_user2.setTag(line_friends.get(1).getUserId());
					txt_name_user2.setOnClickListener(this);
					ll_right_content.setVisibility(View.VISIBLE);
				}else{
					ll_right_content.setVisibility(View.INVISIBLE);
				}
			}
		return v;		
	}		
	
	
	/**
	 * True when the friend count is even, meaning the last row has both a left and a right person.
	 */
	private boolean hasRightView(){
		return friends.size()%2 == 0;
	}
	
	private boolean isLeftPosition(int position){
		return friends.size()%2 == 0;
	}
	private List<Friend> getFriendByListPosition(int position){
		List<Friend> pair_friends = new ArrayList<Friend>();
		// Example: row 2 maps to indexes 4 and 5; with 5 friends only index 4 exists, so the
		// returned list has one entry.
		int correctPosition = position*2;
		if(correctPosition < friends.size()){
			
			pair_friends.add(friends.get(correctPosition));
		}
		if(correctPosition+1 < friends.size()){
			
			pair_friends.add(friends.get(correctPosition+1));
		}
		
		return pair_friends;
	}
	
	public void updateItems(List<Friend> people) {
		this.friends = people;
		this.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		
		// The tag is cast to String, which holds because getView tags each clickable name with a
		// user id.
		userSelectedListener.onUserAdapterSelected((String)v.getTag());

	}

}
