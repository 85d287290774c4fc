/*
 * Builds the signed-in user's profile screen from locally stored data: the profile, its points
 * record, trips sorted by date and badges. onCreateView reads all of it once, fills the views, and
 * decides from the number of trips whether to show nothing, a first score or a score graph. The
 * badge list is kept in a field so a grid tap can be mapped back to its Badge. Taps, the grid and
 * the right-hand "edit" button each switch to another fragment or activity, and editing goes ahead
 * only when a network connection is available.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.login.GraphicActivity;
import com.dalnetix.drivesmart.model.Badge;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.model.UserBadge;
import com.dalnetix.drivesmart.model.UserPoints;
import com.dalnetix.drivesmart.model.UserProfile;
import com.dalnetix.drivesmart.persistence.FileUtil;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.tagcommander.TagCommanderCTagManager;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.util.CombustionTypes;
import com.dalnetix.drivesmart.util.UtilsConnection;
import com.dalnetix.drivesmart.util.UtilsLanguage;
import com.dalnetix.drivesmart.util.UtilsView;
import com.dalnetix.drivesmart.view.BadgesListAdapter;
import com.dalnetix.drivesmart.widget.ExpandableHeightGridView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProfileFragment extends SlideMenuFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private final static String TAG = ProfileFragment.class.getSimpleName();

    private TextView txtFullName;

    private TextView txtAddress1;

    private TextView levelName;
    private TextView leveldescription;

    private ImageView imgAvatar;

    private TextView txtCar;

    private TextView txtExperiencePoints;

    private TextView txtDistance;

    private TextView txtSession;

    private TextView txtNumBadges;

    private TextView txtFriends;

    private BadgesListAdapter listAdapter;

    private ExpandableHeightGridView gridView;

    private View sessionsdata;
    private TextView txtFirstScore;
    private LinearLayout graphic;
    private TextView txt_last_trip;
    private List<Trip> trips;
    private View moreSessions;
    /**
     * All badges from persistence, in the same order as the adapter items built from it, so a grid
     * position indexes this list directly.
     */
    private List<Badge> badges;
    /**
     * The badges the user has earned; its size is the badge count shown, and it is passed to
     * Persistence.getBadges to build the full list.
     */
    private List<UserBadge> badgesReceived;

    /**
     * Points record taken from the stored profile; it supplies the level, distance, session count
     * and the values sent to tracking.
     */
    private UserPoints points;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().setTitle(R.string.my_account_title_bar);
        AdTracker.trackEvent("user_profile", "user profile page");

        TagCommanderCTagManager.sharedTCDemoTagManager().clickEvent("Friends::::Friend_profile", "Amigos::::Perfil_amigo", "friend_profile");

        View gv = inflater.inflate(R.layout.fragment_profile, null);

        gv.findViewById(R.id.buttonAddFriends).setOnClickListener(this);
        gv.findViewById(R.id.buttonAllBadges).setOnClickListener(this);
        gv.findViewById(R.id.info).setOnClickListener(this);

        imgAvatar = (ImageView) gv.findViewById(R.id.imgAvatar);
        txtFullName = (TextView) gv.findViewById(R.id.txtFullName);
        txtAddress1 = (TextView) gv.findViewById(R.id.txtLocation);
        txtCar = (TextView) gv.findViewById(R.id.txtCar);
        txtExperiencePoints = (TextView) gv.findViewById(R.id.txtExperiencePoints);
        txtDistance = (TextView) gv.findViewById(R.id.txtDistance);
        txtSession = (TextView) gv.findViewById(R.id.txtSession);
        txtFriends = (TextView) gv.findViewById(R.id.txtFriends);
        txtNumBadges = (TextView) gv.findViewById(R.id.txtNumBadges);
        gridView = (ExpandableHeightGridView) gv.findViewById(R.id.gridView);

        levelName = (TextView) gv.findViewById(R.id.levelname);
        leveldescription = (TextView) gv.findViewById(R.id.leveldescription);

        moreSessions = gv.findViewById(R.id.moreSessions);
        sessionsdata = gv.findViewById(R.id.sessionsdata);
        txtFirstScore = (TextView) gv.findViewById(R.id.txtFirstScore);
        graphic = (LinearLayout) gv.findViewById(R.id.graphicView);
        txt_last_trip = (TextView) gv.findViewById(R.id.txt_last_trip);

        gridView.setOnItemClickListener(this);

        sessionsdata.setOnClickListener(this);

        // The profile and its points are dereferenced without a null check, so this screen relies
        // on a stored profile being present; needsLogin returns true for it.
        UserProfile person = Persistence.getUserProfile();
        points = person.getUserPoints();

        trips = new ArrayList<Trip>();
        trips = Persistence.getTripsByDate();

        /* Badges retrieve */
        badgesReceived = Persistence.getUserBadges();
        badges = Persistence.getBadges(badgesReceived);
        // With no badges at all, no adapter is set, so the grid shows nothing and onItemClick
        // cannot fire.
        if (badges.size() != 0) {
            List<BadgesListAdapter.BadgeItem> items = new ArrayList<BadgesListAdapter.BadgeItem>();
            for (Badge badge : badges) {
                BadgesListAdapter.BadgeItem item = new BadgesListAdapter.BadgeItem();
                item.badge = badge;
                // A badge counts as unlocked when a stored user badge exists for its id; locked
                // items fall back to the badge_empty_medium drawable given to the adapter.
                item.unlocked = Persistence.getUserBadge(badge.getId()) != null;
                items.add(item);
            }

            listAdapter = new BadgesListAdapter(getActivity(), R.drawable.badge_empty_medium, R.layout.list_item_badge, items);
            gridView.setAdapter(listAdapter);
            gridView.setFocusable(false);
        }

        int friends = Application.getNotifications().getTotalFriends();
        int numBadges = badgesReceived.size();
        int sessions = points.getSessions();

        // Each count is passed together with its single-item and its many-items string resource,
        // so the helper can choose the wording from the number.
        UtilsView.setTextByNumber(getActivity(), txtFriends, R.string.my_account_one_friend, R.string.my_account_num_friends, friends);
        UtilsView.setTextByNumber(getActivity(), txtNumBadges, R.string.my_account_one_badge, R.string.my_account_num_badges, numBadges);
        UtilsView.setTextByNumber(getActivity(), txtSession, R.string.my_account_one_session, R.string.my_account_num_sessions, sessions);

        txtFullName.setText(person.getFullName());
        txtAddress1.setText(person.getAddressCity());

        // Integer formatting follows the default locale, so 12345 points show as "12,345" in an
        // English locale.
        txtExperiencePoints.setText(NumberFormat.getIntegerInstance().format(points.getPoints()));
        levelName.setText(UtilsLanguage.toUpperCase(points.getLevelName(), Locale.getDefault()));
        txtDistance.setText(UtilsView.formatDistance(points.getDistance(), R.string.my_account_num_kms));
        txtCar.setText(CombustionTypes.getText(person.getVehicleCombustion()));

        // A positive value is the number of points still needed; zero or less hides the
        // description. For example, 250 with a next level named "Expert" fills the template with
        // "250" and "expert".
        if (points.getNextLevel() > 0) {
            try {

                // Any exception here or in the formatting below is printed, and the description
                // keeps the text from the layout.
                String nextLevel = points.getNextLevelName().toLowerCase(Locale.getDefault());

                leveldescription.setText(getString(R.string.home_points_to_next_level, NumberFormat.getIntegerInstance().format(points.getNextLevel()), nextLevel));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            leveldescription.setVisibility(View.GONE);
        }

        // The avatar view changes only when a stored bitmap exists; otherwise the layout's image
        // stays.
        Bitmap avatar = FileUtil.getUserImageBitmap();

        if (avatar != null) {
            imgAvatar.setImageBitmap(avatar);
        }

        // With no trips, both the first-score text and the more-sessions area are hidden.
        if (trips.size() == 0) {

            txtFirstScore.setVisibility(View.GONE);
            moreSessions.setVisibility(View.GONE);

        }
        else if (trips.size() == 1) {

            txtFirstScore.setVisibility(View.VISIBLE);
            moreSessions.setVisibility(View.GONE);

            // The global score is cast to int, which truncates, so 87.9 is shown as 87.
            String text = getString(R.string.my_account_profile_first_score, (int) trips.get(0).getScoreGlobal());
            txtFirstScore.setText(text);
        }
        else {

            txtFirstScore.setVisibility(View.GONE);
            moreSessions.setVisibility(View.VISIBLE);

            // With two or more trips, the whole date-ordered list is drawn into the graphic
            // container.
            GraphicActivity.initGraph(trips, graphic, getActivity());
        }

        // Every metric is turned into a String by concatenation before being sent with the profile
        // tracking event.
        TagCommanderCTagManager.sharedTCDemoTagManager().clickProfileEvent("My_profile::::My_profile_screen", "Mi_perfil::::Pantalla_mi_perfil", "user_profile", friends + "", points.getPoints() + "",
                points.getNextLevel() + "", sessions + "", points.getDistance() + "", numBadges + "");

        return gv;
    }

    @Override
    protected boolean needsLogin() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Labels the right-hand button as "edit"; taps on it arrive in onRightButtonClicked.
        enableRightButton(R.string.general_edit_button);
    }

    @Override
    public void onClick(View v) {
        // The sessions area and the two buttons replace this fragment, while the info view opens
        // GraphicActivity on top of it.
        switch (v.getId()) {
        case R.id.buttonAddFriends:
            switchFragment(new FindFriendsFragment());
            break;
        case R.id.buttonAllBadges:
            AdTracker.trackEvent("account_badges_listall", "list all available badges");
            switchFragment(new BadgesFragment());
            break;
        case R.id.sessionsdata:
            switchFragment(new SessionsFragment());
            break;
        case R.id.info:
            AdTracker.trackEvent("session_detail_graph", "display detailed graph");
            Intent intent = new Intent(getActivity(), GraphicActivity.class);
            startActivity(intent);
            break;
        }
    }

    @Override
    protected void onRightButtonClicked() {
        // Without a network the user stays on the profile and sees the no-connection dialog, so
        // the edit screen is never opened offline.
        if (UtilsConnection.isNetworkAvailable(getActivity())) {
            AdTracker.trackEvent("account_edit", "edit account");
            switchFragment(new EditProfileFragment());
        }
        else {
            UtilsConnection.showNoConnectionDialog(getActivity());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The position indexes badges directly because the adapter items were built from this list
        // in the same order.
        Badge badge = badges.get(position);
        BadgeFragment f = new BadgeFragment();
        f.setBadge(badge);
        switchFragment(f);

    }

}
