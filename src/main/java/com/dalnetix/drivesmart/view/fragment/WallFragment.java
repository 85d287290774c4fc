/*
 * Shows a profile wall, either the logged-in user's or a friend's, as a LoadMoreListView whose
 * header views act as the tabs. onCreateView picks the layout from whether a friend profile is
 * present and public. onViewCreated then builds the headers, loads profile data from Persistence
 * or the friend profile, fills it in and requests the first news-feed page. The radio buttons swap
 * headers in onCheckedChanged, while paging and pull-to-refresh both go through
 * getWebserviceNewsFeed, and onWebServiceResponse appends each page to events. The static
 * CURRENT_TAB records the visible tab, so news-feed pages reach the adapter and further pages are
 * requested only while the wall tab shows.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.Config;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.login.GraphicActivity;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.model.Badge;
import com.dalnetix.drivesmart.model.FriendProfile;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.model.UserBadge;
import com.dalnetix.drivesmart.model.UserPoints;
import com.dalnetix.drivesmart.model.UserProfile;
import com.dalnetix.drivesmart.model.community.Event;
import com.dalnetix.drivesmart.persistence.FileUtil;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.security.Debugger;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.tagcommander.TagCommanderCTagManager;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.util.CombustionTypes;
import com.dalnetix.drivesmart.util.ImageDownloader;
import com.dalnetix.drivesmart.util.LoadMoreListView;
import com.dalnetix.drivesmart.util.UtilsConnection;
import com.dalnetix.drivesmart.util.UtilsJSON;
import com.dalnetix.drivesmart.util.UtilsLanguage;
import com.dalnetix.drivesmart.util.UtilsView;
import com.dalnetix.drivesmart.view.BadgesListAdapter;
import com.dalnetix.drivesmart.view.SessionsView;
import com.dalnetix.drivesmart.view.WallAdapter;
import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;
import com.dalnetix.drivesmart.widget.ExpandableHeightGridView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class WallFragment extends SlideMenuFragment implements View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, WebServiceRequest.WebServicesCallback, LoadMoreListView.OnLoadMoreListener, OnRefreshListener, SessionsView.OnSessionsViewCallback {

	/**
	 * Relationship values compared with friendProfile.getRelationship() in manageMainButton and
	 * manageMainButtonClick; any other value leaves the button as inflated, and clicking it does
	 * nothing.
	 */
	public static final int PROFILE_TYPE_NO_FRIEND = 0;
	public static final int PROFILE_TYPE_FRIEND_REQUESTED = 1;
	public static final int PROFILE_TYPE_FRIEND = 2;

	/**
	 * Tab values stored in CURRENT_TAB; onResume and onCheckedChanged map the radio buttons onto
	 * them.
	 */
	public static final int MY_WALL_TAB_WALL = 0;
    public static final int MY_WALL_TAB_SESSIONS = 1;
	public static final int MY_WALL_TAB_BADGES = 2;

	/**
	 * View ids passed first to WebServices.getNewsFeed: 2 for the logged-in user's wall, 3 for a
	 * friend's wall together with that friend's user id.
	 */
	public static final int WALL_ID_VIEW = 2;
	public static final int WALL_FRIEND_ID_VIEW = 3;

    /**
     * Static, so it is shared by every WallFragment instance. onResume sets it back to the tab
     * checked in the resumed instance.
     */
    public static int CURRENT_TAB = 0; //My wall tab

	private static final String TAG = WallFragment.class.getSimpleName();
	private View mainView;
	private ImageView imgAvatar;
	private TextView txtFullName, txtAddress1, txtCar, txtExperiencePoints, txtDistance, txtSession, txtFriends, levelName, leveldescription, txtFirstScore;
	private TextView txtNumBadges;
	private TextView txt_last_trip;
	private TextView txt_empty;
	private RadioButton radioBtnSessions, radioBtnGlobal;
	/**
	 * Zero-based news-feed page index; onLoadMore increments it before each further request and
	 * onRefreshStarted resets it to 0.
	 */
	private int current_index_page = 0;
	// Get user data
	private UserProfile person;
	private UserPoints points;
	private int friends, numBadges, sessions;
	private FriendProfile friendProfile;
	private List<Trip> trips;

	private ExpandableHeightGridView gridView;
	private BadgesListAdapter listAdapter;
	private Button buttonAddFriends, buttonAllBadges;
	private List<UserBadge> badgesReceived;

	// Masters list
	private LoadMoreListView list;
	private List<Badge> badges;
	private LayoutInflater inflater;
	private ViewGroup gv;

	// Headers
	private View tabsView;
	private View tabSessionsView;
	private View badgesView;
	private View sessionsdata;
	private View emptyView;
	private View emptySeparatorView;
	private View progressWallView;
	private LinearLayout ll_graphicView;
	private LinearLayout graphic;
	private View moreSessions;

	private View globalSessionsView;
	private WallAdapter wallAdapter;
	private PullToRefreshLayout mPullToRefreshLayout;
	/**
	 * Holds every loaded news-feed page in order; onRefreshStarted replaces it with a new list so
	 * paging restarts from page 0.
	 */
	private List<Event> events;
    /**
     * Set false once a page shorter than 5 events arrives; onLoadMore then stops requesting pages
     * until a refresh sets it back to true.
     */
    private boolean canGetMoreEvents = true;
    private SessionsView sessionsView;

	/**
	 * Decided in onCreateView: true when no friend profile was set or recovered, which makes the
	 * later methods read data from Persistence instead of friendProfile.
	 */
	private boolean isMyProfile = true;

	/**
	 * Has to be called before the view is created; otherwise onCreateView finds no friend profile,
	 * unless one is recovered from saved state, and builds the logged-in user's wall.
	 */
	public void setFriendProfile(FriendProfile friend) {
		this.friendProfile = friend;
		this.saveObject(this.friendProfile);
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		getActivity().setTitle(R.string.my_account_title_bar);
		this.inflater = inflater;
        AdTracker.trackEvent("user_profile", "user profile page");
		TagCommanderCTagManager.sharedTCDemoTagManager().clickEvent("Friends::::Friend_profile", "Amigos::::Perfil_amigo", "friend_profile");
		
		// After recreation the field starts out null, so the profile is taken back from the saved
		// state through recoverObject.
		if (friendProfile == null && savedInstanceState != null) {
			friendProfile = (FriendProfile) this.recoverObject(savedInstanceState);
		}
		if (friendProfile == null) {
            isMyProfile = true;
        } else {
            isMyProfile = false;
	    	friendProfile = (FriendProfile) this.recoverObject(savedInstanceState);
        }
        // A friend whose profile isn't public gets only the private layout with name, avatar and
        // friendship button; the list, tabs and news feed are never created, and onViewCreated
        // repeats this test so it skips building them.
        if (isMyProfile || (!isMyProfile && friendProfile.isPublic())) {
            // Create normal view
            gv = (ViewGroup) inflater.inflate(R.layout.fragment_my_wall, null);
            list = (LoadMoreListView) gv.findViewById(R.id.list);

            events = new ArrayList<Event>();
            current_index_page = 0;
        } else {
            // Create view private
            gv = createPrivateView();
        }

		return gv;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		// createNormalView needs gv and list, which onCreateView set for this same branch, so it
		// can only run after onCreateView.
		if (isMyProfile || friendProfile.isPublic()) {
			// ========== BUILD VIEW AND SETUP ==================
            gv = createNormalView();
		}
	}

	/**
	 * Create View For Friend Private Profile
	 */
	private ViewGroup createPrivateView() {
        // Reads friendProfile without a null check; only reached for a friend whose profile isn't
        // public.
        ViewGroup gv = (ViewGroup) inflater.inflate(R.layout.fragment_private_wall, null);

		// ===== Create Header Private WALL ========
		txtFullName = (TextView) gv.findViewById(R.id.txtFullName);
		txtFullName.setText(friendProfile.getFullName());
		imgAvatar = (ImageView) gv.findViewById(R.id.imgAvatar);
		new ImageDownloader().download(friendProfile.getImageURL(), imgAvatar);
		buttonAddFriends = (Button) gv.findViewById(R.id.buttonAddFriends);
		buttonAddFriends.setOnClickListener(this);
		manageMainButton();

        return gv;
	}

	/**
	 * Create Normal View For Logged User and Friend Public Profiles
	 */
	private ViewGroup createNormalView() {
	    // ========== BUILD VIEW AND SETUP ==================
        // Build Main View
        buildMainView();
        // Build Tabs View
        buildTabsView();
        // Build Graphic View
        buildGraphicView();
        // Build Badges
        buildBadgesView();
        // Build Empty View
        buildEmptyView();
        // Build Empty View Separator
        buildEmptySeparatorView();
        // Build Progress View
        buildProgressWallView();
        // Build Sessions switcher only for My wall
        if (isMyProfile) {
            // Build Sessions Header Switcher
            buildSessionsSwitcherView();
            // Build global info (sessions and badges)
            new GetSessionsListAsync().execute();
        }
        // Get information data
        getInformationData();
        // ========== SET DATA ======================
        // Set Data Already Loaded
        setData();
        // Only the main, tabs, separator and progress headers start in the list; the graph,
        // badges, empty and sessions headers are added later by onCheckedChanged, and the progress
        // header is removed by the first web-service response.
        list.addHeaderView(mainView);

        list.addHeaderView(tabsView);

        list.addHeaderView(emptySeparatorView);
        list.addHeaderView(progressWallView);

        // The adapter shows wall events only; they reach it through updateEvents from
        // onCheckedChanged and onWebServiceResponse.
        wallAdapter = new WallAdapter(getActivity(), this);
        list.setAdapter(wallAdapter);
        list.setOnLoadMoreListener(this);

        // Pull To Refresh
        mPullToRefreshLayout = new PullToRefreshLayout(getActivity());
        // Wraps gv in the pull-to-refresh layout with only the list pullable; a pull calls
        // onRefreshStarted through the listener.
        ActionBarPullToRefresh.from(getActivity())
            // Mark the list as pullable
            .insertLayoutInto(gv)
            .theseChildrenArePullable(R.id.list)
            .listener(this)
            .setup(mPullToRefreshLayout);

        // Get news feed from webservice
        getWebserviceNewsFeed();

        return gv;
    }

	/**
	 * Fills the fields that setData reads, so createNormalView runs it before setData. For the
	 * logged-in user everything comes from Persistence, plus the friend total from the
	 * notifications; for a friend it all comes from friendProfile. The badge count is the number
	 * of received badges for the own profile but the size of the badge list resolved from the
	 * friend's badges otherwise.
	 */
	private void getInformationData() {
		trips = new ArrayList<Trip>();

        if (isMyProfile) {
			person = Persistence.getUserProfile();
			points = person.getUserPoints();
			trips = Persistence.getTripsByDate();
			badgesReceived = Persistence.getUserBadges();
			badges = Persistence.getBadges(badgesReceived);
			friends = Application.getNotifications().getTotalFriends();
			numBadges = badgesReceived.size();
			sessions = points.getSessions();
		} else {
			badges = Persistence.getBadges(friendProfile.getBadges());
			points = friendProfile.getUserPoints();
			friends = friendProfile.getFriends();
			numBadges = badges.size();
			sessions = points.getSessions();
			trips = friendProfile.getTrips();
		}
	}

	/**
	 * Build View
	 */
	private void buildMainView() {
		// Inflated without a parent because createNormalView adds it to the list as a header.
		mainView = inflater.inflate(R.layout.my_wall_main_content_layout, null);

		// ===== Header items ========
		imgAvatar = (ImageView) mainView.findViewById(R.id.imgAvatar);
		txtFullName = (TextView) mainView.findViewById(R.id.txtFullName);
		txtAddress1 = (TextView) mainView.findViewById(R.id.txtLocation);

		// ===== Content items ========
		txtCar = (TextView) mainView.findViewById(R.id.txtCar);
		txtExperiencePoints = (TextView) mainView.findViewById(R.id.txtExperiencePoints);
		txtDistance = (TextView) mainView.findViewById(R.id.txtDistance);
		txtSession = (TextView) mainView.findViewById(R.id.txtSession);

		// ===== Footer items ========
		txtFriends = (TextView) mainView.findViewById(R.id.txtFriends);
		levelName = (TextView) mainView.findViewById(R.id.levelname);
		leveldescription = (TextView) mainView.findViewById(R.id.leveldescription);
		buttonAddFriends = (Button) mainView.findViewById(R.id.buttonAddFriends);

		// One listener for both kinds of profile; onClick branches on isMyProfile to decide what
		// the button does.
		buttonAddFriends.setOnClickListener(this);
	}

	private void buildTabsView() {
		tabsView = inflater.inflate(R.layout.my_wall_tabs_layout, null);
		// This group and the sessions switcher's group share this listener, so onCheckedChanged
		// receives checked ids from both.
		RadioGroup radioGroup = (RadioGroup) tabsView.findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(this);
		radioBtnSessions = (RadioButton) tabsView.findViewById(R.id.radioBtnSessions);
	}

	private void buildGraphicView() {
		ll_graphicView = (LinearLayout) inflater.inflate(R.layout.my_wall_graphic_layout, null);
		// On the first build getInformationData hasn't run yet, so trips is still null and no
		// graph is drawn here; setData draws the sessions graph into the inner graphic layout
		// instead.
		if (trips != null) {
			GraphicActivity.initGraph(trips, ll_graphicView, getActivity());
		}
		// Tapping the info view opens GraphicActivity through onClick.
		ll_graphicView.findViewById(R.id.info).setOnClickListener(this);
		this.moreSessions = ll_graphicView.findViewById(R.id.moreSessions);
		this.txtFirstScore = (TextView) ll_graphicView.findViewById(R.id.txtFirstScore);
		this.graphic = (LinearLayout) ll_graphicView.findViewById(R.id.graphicView);
		this.txt_last_trip = (TextView) ll_graphicView.findViewById(R.id.txt_last_trip);
	}

	private void buildBadgesView() {
		badgesView = inflater.inflate(R.layout.my_wall_badges_layout, null);

		txtNumBadges = (TextView) badgesView.findViewById(R.id.txtNumBadges);
		gridView = (ExpandableHeightGridView) badgesView.findViewById(R.id.gridView);
		buttonAllBadges = (Button) badgesView.findViewById(R.id.buttonAllBadges);
		buttonAllBadges.setOnClickListener(this);

		// The list of all badges is offered only on the own profile.
		if (!isMyProfile) {
			buttonAllBadges.setVisibility(View.GONE);
		}

		gridView.setOnItemClickListener(this);
	}

    private void buildSessionsSwitcherView() {
        tabSessionsView = inflater.inflate(R.layout.my_wall_sessions_tabs_layout, null);
        RadioGroup radioGroup = (RadioGroup) tabSessionsView.findViewById(R.id.radioGroupSessions);
        radioGroup.setOnCheckedChangeListener(this);
        radioBtnGlobal = (RadioButton) tabSessionsView.findViewById(R.id.radioBtnGlobal);
    }

	private void buildSessionsListView() {
        // Called from GetSessionsListAsync's background work; this fragment is passed as the
        // callback, and onSessionsLoaded picks up the finished header.
        sessionsView = new SessionsView(this, inflater, this);
    }

	private void buildEmptyView() {
		emptyView = inflater.inflate(R.layout.my_wall_empty_layout, null);
		this.txt_empty = (TextView) emptyView.findViewById(R.id.txt_empty);
	}

	private void buildEmptySeparatorView() {
		emptySeparatorView = inflater.inflate(R.layout.my_wall_empty_separator_layout, null);
	}

	private void buildProgressWallView() {
		progressWallView = inflater.inflate(R.layout.progress_wall_events_layout, null);
	}

	/**
	 * Set data
	 */
	private void setData() {
		// Set main data
        UtilsView.setTextByNumber(getActivity(), txtFriends, R.string.my_account_one_friend, R.string.my_account_num_friends, friends);
		// Each count is passed with a one-item string resource and a many-items string resource.
		UtilsView.setTextByNumber(getActivity(), txtNumBadges, R.string.my_account_one_badge, R.string.my_account_num_badges, numBadges);
		UtilsView.setTextByNumber(getActivity(), txtSession, R.string.my_account_one_session, R.string.my_account_num_sessions, sessions);
		// Set first tab data
		txtFullName.setText(isMyProfile ? person.getFullName() : friendProfile.getFullName());
		txtAddress1.setText(isMyProfile ? person.getAddressCity() : friendProfile.getAddressCity());
		// Formatted with the default locale's integer grouping, e.g. 12345 shows as 12,345 in an
		// English locale.
		txtExperiencePoints.setText(NumberFormat.getIntegerInstance().format(points.getPoints()));
		levelName.setText(UtilsLanguage.toUpperCase(points.getLevelName(), Locale.getDefault()));
		txtDistance.setText(UtilsView.formatDistance(points.getDistance(), R.string.my_account_num_kms));
		txtCar.setText(CombustionTypes.getText(isMyProfile ? person.getVehicleCombustion() : friendProfile.getVehicleCombustion()));

		// Set badges data
		if (badges.size() != 0) {
			// Grid items follow the order of badges, which lets onItemClick index badges by the
			// clicked position. A badge counts as unlocked when Persistence returns a user badge
			// with the same id.
			List<BadgesListAdapter.BadgeItem> items = new ArrayList<BadgesListAdapter.BadgeItem>();
			for (Badge badge : badges) {
				BadgesListAdapter.BadgeItem item = new BadgesListAdapter.BadgeItem();
				item.badge = badge;
				item.unlocked = Persistence.getUserBadge(badge.getId()) != null;
				items.add(item);
			}
			listAdapter = new BadgesListAdapter(getActivity(), R.drawable.badge_empty_medium, R.layout.list_item_badge, items, isMyProfile);
			gridView.setAdapter(listAdapter);
			gridView.setFocusable(false);
		}

		// Set next level
		if ((points != null) && (points.getNextLevel() > 0)) {
			try {
				if (points.getNextLevelName() != null) {
					String nextLevel = points.getNextLevelName().toLowerCase(Locale.getDefault());
					if (Config.APP_ID.equalsIgnoreCase("DriveSmart_DE")) {
                        nextLevel = points.getNextLevelName();
                    }
					leveldescription.setText(getString(R.string.home_points_to_next_level, NumberFormat.getIntegerInstance().format(points.getNextLevel()), nextLevel));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			leveldescription.setVisibility(View.GONE);
		}

		// The own avatar comes from the locally stored bitmap and, when there is none, the
		// layout's image stays; a friend's avatar is downloaded and the friendship button set from
		// the relationship.
		if (isMyProfile) {
			Bitmap avatar = FileUtil.getUserImageBitmap();
			if (avatar != null) {
				imgAvatar.setImageBitmap(avatar);
			}
		} else {
			new ImageDownloader().download(friendProfile.getImageURL(), imgAvatar);
			manageMainButton();
		}

		// Set first score or sessions graph
		if (trips.size() == 0) {
			txtFirstScore.setVisibility(View.GONE);
			moreSessions.setVisibility(View.GONE);
		} else if (trips.size() == 1) {
			txtFirstScore.setVisibility(View.VISIBLE);
			moreSessions.setVisibility(View.GONE);
			String text = getString(R.string.my_account_profile_first_score, (int) trips.get(0).getScoreGlobal());
			txtFirstScore.setText(text);
		} else {
			txtFirstScore.setVisibility(View.GONE);
			moreSessions.setVisibility(View.VISIBLE);
			GraphicActivity.initGraph(trips, graphic, getActivity());
		}

		// Reports the profile figures to the tag manager as strings, built by concatenating each
		// value onto an empty string.
		TagCommanderCTagManager.sharedTCDemoTagManager().clickProfileEvent("My_profile::::My_profile_screen", "Mi_perfil::::Pantalla_mi_perfil", "user_profile", "" + friends,  "" + points.getPoints(),  "" + points.getNextLevel(),  "" + sessions,  "" + points.getDistance(),  "" + numBadges);
	}

	private void manageMainButton() {

		switch (friendProfile.getRelationship()) {

		case PROFILE_TYPE_NO_FRIEND:
			buttonAddFriends.setText(R.string.find_friends_button_send_request);
			buttonAddFriends.setBackgroundResource(R.drawable.btn_add_friend);
			break;

		case PROFILE_TYPE_FRIEND_REQUESTED:
			buttonAddFriends.setText(R.string.find_friends_button_request_sent);
			buttonAddFriends.setBackgroundResource(R.drawable.btn_req_sent);
			// Made unclickable once a request was sent; manageMainButtonClick also ignores this
			// case.
			buttonAddFriends.setClickable(false);
			break;

		case PROFILE_TYPE_FRIEND:
			buttonAddFriends.setText(R.string.friends_button_unfriend);
			buttonAddFriends.setBackgroundResource(R.drawable.btn_req_sent);
			break;
		}
	}

	@Override
	protected boolean needsLogin() {
		return true;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (isMyProfile) {
			enableRightButton(R.string.general_edit_button);
		} else {
			disableRightButton();
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id; the add-friends button opens the invite screen on the own profile
		// and changes the friendship on a friend's.
		int id = v.getId();
		if (id == R.id.buttonAddFriends) {
			if (isMyProfile) {
				switchFragment(new InviteFriendsFragment());
			} else {
				manageMainButtonClick();
			}

		} else if (id == R.id.buttonAllBadges) {

            AdTracker.trackEvent("account_badges_listall", "list all available badges");

			switchFragment(new BadgesFragment());

		} else if (id == R.id.info) {

            AdTracker.trackEvent("session_detail_graph", "display detailed graph");
            startActivity(new Intent(getActivity(), GraphicActivity.class));

		} else if (id == R.id.sessionsdata) {

			switchFragment(new SessionsFragment());
		}
	}

	private void manageMainButtonClick() {
		switch (friendProfile.getRelationship()) {

		case PROFILE_TYPE_NO_FRIEND:

			// The request is sent and the screen navigates back at once, without waiting; the
			// later response hides the connecting dialog, and an error shows the default alert.
			WebServicesUtil.showConnectingDialog(getActivity(), R.string.message_connecting_connecting);
			WebServices.sendFriendRequest(friendProfile, this);
			navigateBack();
			break;

		case PROFILE_TYPE_FRIEND_REQUESTED:
			// Can't do anything
			break;

		case PROFILE_TYPE_FRIEND:
			unfriend();
			break;
		}
	}

	private void unfriend() {

		// Unfriending happens only after the user confirms; the negative button just closes the
		// dialog. A successful response makes onWebServiceResponse navigate back.
		new AlertDialog.Builder(getActivity())
		.setMessage(R.string.friends_unfriend_confirm_message)
		.setNegativeButton(android.R.string.no, null)
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				WebServicesUtil.showConnectingDialog(getActivity(), R.string.message_connecting_connecting);
				WebServices.unfriend(friendProfile, WallFragment.this);
			}
		}).show();
	}

	@Override
	protected void onRightButtonClicked() {
		// Editing the profile needs a network connection; without one a no-connection dialog shows
		// instead.
		if (UtilsConnection.isNetworkAvailable(getActivity())) {

            AdTracker.trackEvent("account_edit", "edit account");

			switchFragment(new EditProfileFragment());
		} else {
			UtilsConnection.showNoConnectionDialog(getActivity());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The position maps straight onto badges because setData builds the grid items in the same
		// order.
		Badge badge = badges.get(position);
		BadgeFragment f = new BadgeFragment();
		f.setBadge(badge);
		switchFragment(f);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		try {
            // Every swappable header is removed first and only the checked one re-added, so none
            // is in the list twice. The sessions switcher stays while the sessions tab is checked,
            // so switching between global and evolution keeps it above the content.
            if (radioBtnSessions != null && !radioBtnSessions.isChecked() && tabSessionsView != null) {
                list.removeHeaderView(tabSessionsView);
            }
            if (globalSessionsView != null) {
                list.removeHeaderView(globalSessionsView);
            }
			list.removeHeaderView(ll_graphicView);
			list.removeHeaderView(badgesView);
			list.removeHeaderView(emptyView);
			list.removeHeaderView(emptySeparatorView);
			list.removeHeaderView(progressWallView);

			// Example: choosing badges removes the graph, empty, separator and progress headers,
			// adds badgesView and gives the adapter an empty list; the loaded events stay in
			// events, so going back to the wall shows them again without a new request.
			switch (checkedId) {
                case R.id.radioBtnGlobal:
                    updateGlobalTab();
                    break;
                case R.id.radioBtnEvolution:
					updateEvolutionTab();
                    break;
				case R.id.radioBtnWall:
                    CURRENT_TAB = MY_WALL_TAB_WALL;
					// Show Wall Events
					list.addHeaderView(emptySeparatorView);
					if (canGetMoreEvents) {
						list.cancelOnLoadMoreComplete();
					}
					// With no loaded events the wall shows the no-results header instead of an
					// empty list.
					if (events.size() == 0) {
						txt_empty.setText(getActivity().getResources().getString(R.string.community_newsfeed_no_results));
						list.addHeaderView(emptyView);
					}

					wallAdapter.updateEvents(events);
					break;
				case R.id.radioBtnSessions:
					CURRENT_TAB = MY_WALL_TAB_SESSIONS;
                    // Show header Sessions
                    if (tabSessionsView != null) {
                        list.addHeaderView(tabSessionsView);
                    }
                    // Ends any pending load-more state; onLoadMore also refuses to fetch while
                    // this tab shows.
                    list.onLoadMoreComplete();
					// Clear data
					wallAdapter.updateEvents(new ArrayList<Event>());
                    // Update view with new item
                    if (radioBtnGlobal != null && radioBtnGlobal.isChecked()) {
                        updateGlobalTab();
                    } else {
						updateEvolutionTab();
                    }
					break;
				case R.id.radioBtnBadges:
					CURRENT_TAB = MY_WALL_TAB_BADGES;
					list.onLoadMoreComplete();
					list.addHeaderView(badgesView);
					wallAdapter.updateEvents(new ArrayList<Event>());
					break;
			}
		} catch (Exception e) {
			// An exception while swapping headers is only printed, and the list keeps the headers
			// it had at that point.
			e.printStackTrace();
		}
	}

    private void updateGlobalTab() {
        // Add headers Sessions
        if (globalSessionsView != null) {
            // A repaint (after a deletion) hands on the same view, which must not be a header twice.
            list.removeHeaderView(globalSessionsView);
            list.addHeaderView(globalSessionsView);
        }
    }

	/**
	 * Shows the sessions graph header, or the empty header with the no-sessions message when there
	 * are no trips.
	 */
	private void updateEvolutionTab() {
		// Add headers Sessions
		if (trips.size() == 0) {
			txt_empty.setText(getActivity().getResources().getString(R.string.community_newsfeed_no_sessions));
			list.addHeaderView(emptyView);
		} else {
			list.addHeaderView(ll_graphicView);
		}
	}

	@Override
	public void onWebServiceResponse(WebServices.RequestType type, WebServices.ServiceError error, byte[] rawData, JSONObject json) {

		// These steps run for every request type and result: the dialog is hidden, pull-to-refresh
		// ends and the progress header goes before the result is examined.
		WebServicesUtil.hideConnectingDialog();

		if (mPullToRefreshLayout != null) {
			mPullToRefreshLayout.setRefreshComplete();
		}

		if (list != null) {
			list.removeHeaderView(progressWallView);
		}

		if (error == WebServices.ServiceError.ServiceErrorNone) {
			if (type == WebServices.RequestType.RequestTypeGetNewsFeed) {
				// Stop refresh
				list.onLoadMoreComplete();
				// Events are parsed relative to the wall's owner: the logged-in user's id or the
				// friend's id.
				String idProfile;
				if (isMyProfile) {
					idProfile = LoginManager.getUserId();
				} else {
					idProfile = friendProfile.getUserId();
				}
				List<Event> page = UtilsJSON.getEventsListFromJSON(json, idProfile);
				events.addAll(page);
				// A short page (fewer than the 5 asked for) marks the end of the feed.
				canGetMoreEvents = (page.size() < 5) ? false : true;
				Debugger.debug("community", "canGetMoreEvents --> " + canGetMoreEvents);
				// The page always goes into events, but the adapter is updated only on the wall
				// tab; on other tabs the adapter stays empty and switching back to the wall shows
				// the events.
				if (CURRENT_TAB == MY_WALL_TAB_WALL) {
					wallAdapter.updateEvents(events, false);
				}
				if (events.size() == 0) {
					txt_empty.setText(getActivity().getResources().getString(R.string.community_newsfeed_no_results));
					list.addHeaderView(emptyView);
				}
			} else if(type == WebServices.RequestType.RequestTypeUnfriend) {
				navigateBack();
			}
		} else {
			// Any error, for any request type, shows the default error alert.
			WebServicesUtil.showAlertWithDefaultErrorMessage(getActivity(), error);
		}
	}

    @Override
    public void onResume() {
        super.onResume();
        // Defaults to the wall, then follows the main radio group if the view exists; the sessions
        // switcher is not consulted.
        CURRENT_TAB = MY_WALL_TAB_WALL;
        if (tabsView != null) {
            int checked = ((RadioGroup) tabsView.findViewById(R.id.radioGroup)).getCheckedRadioButtonId();
            if (checked == R.id.radioBtnSessions) {
                CURRENT_TAB = MY_WALL_TAB_SESSIONS;
            } else if (checked == R.id.radioBtnBadges) {
                CURRENT_TAB = MY_WALL_TAB_BADGES;
            }
        }
    }

	@Override
	public void onLoadMore() {
		// Example: after a page of 3 events canGetMoreEvents is false, so reaching the list's end
		// only completes the load-more state; with more pages on the wall tab, the index goes from
		// 0 to 1 and page 1 is requested.
		if (!canGetMoreEvents || CURRENT_TAB != MY_WALL_TAB_WALL) {
			Debugger.debug("community", "-- LoadMore FINISH! --");
			list.onLoadMoreComplete();
		} else {
			Debugger.debug("community", "-- LoadMore --");
			current_index_page++;
			getWebserviceNewsFeed();
		}
	}

	@Override
	public void onRefreshStarted(View view) {
		// Clears the empty header, resets paging and replaces events; the adapter keeps its old
		// events until the first response passes the new list on the wall tab.
		list.removeHeaderView(emptyView);
		WebServicesUtil.showConnectingDialog(getActivity(), R.string.message_connecting_wall);

		canGetMoreEvents = true;
		current_index_page = 0;
		events = new ArrayList<Event>();
		getWebserviceNewsFeed();
	}

	/**
	 * Reads current_index_page, so callers set the index before calling.
	 */
	private void getWebserviceNewsFeed() {
		if (isMyProfile) {
				WebServices.getNewsFeed(WALL_ID_VIEW, current_index_page, this);
		} else {
			WebServices.getNewsFeed(WALL_FRIEND_ID_VIEW, current_index_page, friendProfile.getUserId(), this);
		}
	}

    // ==================== SessionsView Callback ================================

    @Override
    public void onSessionsLoaded() {
        // Keeps the header built by SessionsView; it shows now only when the sessions tab with the
        // global option is visible, otherwise on the next switch to that option.
        globalSessionsView = sessionsView.getSessionsView();
        if (CURRENT_TAB == MY_WALL_TAB_SESSIONS && radioBtnGlobal != null && radioBtnGlobal.isChecked()) {
            updateGlobalTab();
        }
    }

    // ==================== Async Task ================================

    private class GetSessionsListAsync extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // Builds the SessionsView off the main thread; the fragment learns of the result
            // through onSessionsLoaded rather than through this task's return value.
            buildSessionsListView();
            return true;
        }
    }
}
