/*
 * Shows the result of one driving trip: three sub-scores as colored bars that fill over about a
 * second, the rounded global score, distance, date, an optional tip with like, dislike and share
 * controls, experience points with their rules and badges, and a route map on a second tab. The
 * trip either arrives through setTrip before the view is built, or, when none is found, the
 * fragment registers with FinishTripProcess and waits behind a progress dialog for a callback that
 * supplies the trip or an error. Experience points come from the in-memory TripPoints, else from
 * JSON cached on the trip, else from a web service request whose handle is kept in webservices so
 * onDetach can cancel it. Successful point responses go through manageTripPoints, which caches the
 * JSON on the trip and persists it so later displays need no request. fromNewSession decides
 * whether back goes home or back, and whether onResume refreshes the buttons and points.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnetix.dil.tex.sdk.alep.AlepService;
import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.Config;
import com.dalnetix.drivesmart.MainActivity;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.dil.DilManager;
import com.dalnetix.drivesmart.login.HowWorksActivity;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.model.Badge;
import com.dalnetix.drivesmart.model.Record;
import com.dalnetix.drivesmart.model.Rule;
import com.dalnetix.drivesmart.model.RuleItem;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.model.TripPoints;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.recorder.FinishTripProcess;
import com.dalnetix.drivesmart.security.Debugger;
import com.dalnetix.drivesmart.slidemenu.SlideMenuActivity;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.social.SocialNetwork;
import com.dalnetix.drivesmart.social.SocialNetworks;
import com.dalnetix.drivesmart.tagcommander.TagCommanderCTagManager;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.util.RouteViewHelper;
import com.dalnetix.drivesmart.util.UtilsBadges;
import com.dalnetix.drivesmart.util.UtilsDate;
import com.dalnetix.drivesmart.util.UtilsJSON;
import com.dalnetix.drivesmart.util.UtilsView;
import com.dalnetix.drivesmart.view.RulesView;
import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreFragment extends SlideMenuFragment implements View.OnClickListener, WebServiceRequest.WebServicesCallback, UtilsBadges.CheckNewAchievementsCallback, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener, FinishTripProcess.OnFinishTripProcessResponse {
	private static final String TAG = "ScoreFragment";

	static int badgesNotifications;
	/**
	 * Built by showPoints in the same order as the rules of tripPoints, so a list position maps
	 * straight to a rule and its badge in onItemClick.
	 */
	private List<RuleItem> ruleItems;

	private TextView txtExperiencePoints;
	private TextView tv_points;

	private View experiencePoints;
	private View experiencePointsLoading;
	private ProgressBar pb_xp;

	private ProgressBar pbAcceleration;
    private ProgressBar pbTurn;
    private ProgressBar pbBraking;

	private TextView txtScoreTurns;
    private TextView txtScoreBraking;
    private TextView txtScoreAcceleration;
    private TextView txtGlobalScore;
	
	private TextView subtxtScoreTurns;
    private TextView subtxtScoreBraking;
    private TextView subtxtScoreAcceleration;

	private TextView txtTurns100;
    private TextView txtBraking100;
    private TextView txtAcceleration100;

	private TextView txtDistance;
    private TextView tagDate;
    private TextView txtAnalysisTitle;
    private TextView txtHowDoes;
    private TextView txt_tips;

	private LinearLayout ll_rules_container;
	
	private ImageView iconTrash;
	private ImageView img_twitter;
	
    /**
     * Created once by updateRouteViewHelper and then only told about new trips; it is rebuilt when
     * onResume finds its map destroyed.
     */
    private RouteViewHelper routeViewHelper;

	private View analysis;
	private View route;
	private View experience;

	/**
	 * Null until setTrip, recoverObject or a FinishTripProcess callback supplies it; most display
	 * methods check it before use.
	 */
	private Trip trip;
    /**
     * Filled from a cached JSON string or a web service response; while it is null,
     * showInformation tries to obtain it.
     */
    private TripPoints tripPoints;
    private RulesView rulesView;
	
	private RadioButton radioBtnAnalysis;
	private RadioGroup radioGroup;
	private RadioButton rb_dislike;
	private RadioButton rb_like;
	private RelativeLayout rl_temporary;
	private RelativeLayout rl_tips;
	
	private boolean needsPointsUpdate;
	
    private View gv;
    
    /**
     * Holds only the most recent bar animation, the one onDetach cancels; each showInformation
     * call starts a new one.
     */
    private AnimScoreAsyncTask updateBarsTask;
    
    /**
     * Every outstanding request started here is added so that onDetach can cancel each one and
     * then empty the list.
     */
    private final List<WebServiceRequest> webservices = new ArrayList<WebServiceRequest>();
	/**
	 * True when the fragment had no trip at creation and waits for FinishTripProcess; it stays
	 * true after the trip arrives, so back always leads home in that case.
	 */
	private boolean fromNewSession;

    /**
     * Shared by showAlertError and onActivityCreated so a second alert or the progress dialog is
     * not shown while an alert is on screen.
     */
    private AlertDialog dialog;

    /**
     * Set only when waiting for a new trip; showInformation removes the pending runnable once data
     * is on screen.
     */
    private Handler dismissProgressHandler = null;
    private Runnable dismissProgressRunnable = null;

    /**
     * The trip is also passed to saveObject, which onCreateView pairs with recoverObject to get it
     * back.
     */
    public void setTrip(Trip trip) {
        this.trip = trip;
        saveObject(trip);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AdTracker.trackEvent("session_detail", "detail of a driving session");
        TagCommanderCTagManager.sharedTCDemoTagManager().clickEvent("Trip_screen::Trip_analysis::Trip_analysis_screen",
                "Pantalla_viaje::Analisis_viaje::Pantalla_analisis_viaje", "session_detail-up");

		Debugger.debug("RouteViewHelper", "Create Score Fragment");

        // Overwrites the field with whatever recoverObject returns for this state, so setTrip must
        // have stored the trip through saveObject for it to survive.
        trip = (Trip) recoverObject(savedInstanceState);

        needsPointsUpdate = !LoginManager.isUserLogged();

		getActivity().setTitle(R.string.general_session);
		
		// Para evitar el error: This Fragment already has a view hierarchy view it should be added as child of id android.R.id.content.
		if (inflater == null) {
			inflater = LayoutInflater.from(getActivity());
		}
		// gv is a field that outlives one view hierarchy, so the old tree is detached from its
		// parent before a new one is inflated.
		if (gv != null) {
			ViewGroup parent = (ViewGroup) gv.getParent();
			if (parent != null) {
				parent.removeView(gv);
			}
		}
        // If inflation throws, the user is sent home and null is returned, so none of the view
        // fields below are set.
        try {
            gv = inflater.inflate(R.layout.fragment_score, null);
        } catch (Exception e) {
            e.printStackTrace();
            Debugger.debug("RouteViewHelper", "Exception: "+e);

            switchToHome();
            gv = null;

            return gv;
        }
		Debugger.debug("RouteViewHelper", "Score Fragment ---> inflater done!");
		
		gv.findViewById(R.id.txtHowDoes).setOnClickListener(this);
		
        analysis = gv.findViewById(R.id.analysis);
        route = gv.findViewById(R.id.route);

		txtScoreTurns = (TextView) gv.findViewById(R.id.scoreTurns);
        txtScoreBraking = (TextView) gv.findViewById(R.id.scoreBraking);
        txtScoreAcceleration = (TextView) gv.findViewById(R.id.scoreAcceleration);
		txtGlobalScore = (TextView) gv.findViewById(R.id.txtScoreGlobal);
		
		subtxtScoreTurns = ((TextView) gv.findViewById(R.id.subtxtTurns));
		subtxtScoreBraking = ((TextView) gv.findViewById(R.id.subtxtBraking));
		subtxtScoreAcceleration = ((TextView) gv.findViewById(R.id.subtxtAcceleration));

        txtTurns100 = (TextView) gv.findViewById(R.id.txtTurns100);
        txtBraking100 = (TextView) gv.findViewById(R.id.txtBraking100);
        txtAcceleration100 = (TextView) gv.findViewById(R.id.txtAcceleration100);

        txtDistance = (TextView) gv.findViewById(R.id.txtDistance);
        txtAnalysisTitle = (TextView) gv.findViewById(R.id.txtAnalysisTitle);
        txtHowDoes = (TextView) gv.findViewById(R.id.txtHowDoes);

        pbAcceleration = (ProgressBar) gv.findViewById(R.id.progressBarAcceleration);
        pbTurn = (ProgressBar) gv.findViewById(R.id.progressBarTurn);
        pbBraking = (ProgressBar) gv.findViewById(R.id.progressBarBraking);
		
		pb_xp = (ProgressBar) gv.findViewById(R.id.pb_xp);
		txtExperiencePoints = (TextView) gv.findViewById(R.id.txtExperiencePoints);
        tv_points = (TextView) gv.findViewById(R.id.tv_points);

        ll_rules_container = (LinearLayout) gv.findViewById(R.id.ll_rules_container);
	
        tagDate = (TextView) gv.findViewById(R.id.tagDate);
		iconTrash = (ImageView) gv.findViewById(R.id.iconTrash);
		iconTrash.setOnClickListener(this);

		radioBtnAnalysis = (RadioButton) gv.findViewById(R.id.radioBtnAnalysis);
		// The analysis tab is checked before the listener is attached, so this initial check does
		// not run onCheckedChanged.
		radioBtnAnalysis.setChecked(true);
		radioGroup = (RadioGroup) gv.findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(this);
		
		rl_temporary = (RelativeLayout) gv.findViewById(R.id.rl_temporary);
		
		experiencePoints = gv.findViewById(R.id.experiencePoints);
		experiencePointsLoading = gv.findViewById(R.id.experiencePointsLoading);
		experience = gv.findViewById(R.id.experience);
		analysis = gv.findViewById(R.id.analysis);
		route = gv.findViewById(R.id.route);

		rl_tips = (RelativeLayout) gv.findViewById(R.id.rl_tips);
		txt_tips = (TextView) gv.findViewById(R.id.txt_tips);
		rb_dislike = (RadioButton) gv.findViewById(R.id.rb_dislike);
		rb_dislike.setOnClickListener(this);
		rb_like = (RadioButton) gv.findViewById(R.id.rb_like);
		rb_like.setOnClickListener(this);

		img_twitter = (ImageView) gv.findViewById(R.id.img_twitter);
		img_twitter.setOnClickListener(this);
		
		return gv;
    }
    
    /**
     * Counts from 0 to 100 with a 10 ms pause per step, about one second in all, and publishes
     * each value to the UI thread.
     */
    private class AnimScoreAsyncTask extends AsyncTask<Void, Integer, Void> {
    	@Override
    	protected Void doInBackground(Void... params) {
    		for (int i = 0; i <= 100; i++) {
    			try {
    				// An interrupted sleep is only logged; the loop goes on to the next step.
    				Thread.sleep(10L);
    			} catch (InterruptedException e) {
    				e.printStackTrace();
    			}
    			publishProgress(i);
    		}
    		return null;
    	}
    	
    	@Override
    	protected void onProgressUpdate(Integer... values) {
    		super.onProgressUpdate(values);
    		int i = values[0];
            // Each bar follows the counter only while it does not exceed that bar's score, so bars
            // with lower scores stop first; with a score of 72.6 the bar stops at 72.
            if (i <= trip.getScoreAcceleration()) {
            	pbAcceleration.setProgress(i);
            }
            if (i <= trip.getScoreTurns()) {
            	pbTurn.setProgress(i);
            }
            if (i <= trip.getScoreBraking()) {		            
            	pbBraking.setProgress(i);
            }
    	}
    	
    	@Override
    	protected void onPostExecute(Void result) {
    		super.onPostExecute(result);
    		// Sets the final values directly in case intermediate updates were skipped; the cast
    		// truncates, so 72.6 also ends at 72.
    		pbAcceleration.setProgress((int) trip.getScoreAcceleration());
    		pbTurn.setProgress((int) trip.getScoreTurns());
    		pbBraking.setProgress((int) trip.getScoreBraking());
    	}
    }

    /**
     * isTemporary comes from the trip's pending-DIL flag or from the pending-trip callback and
     * only adds the temporary banner; with a null trip just the banner and the timer cleanup run.
     */
    private void showInformation(boolean isTemporary) {
        if (trip != null) {
            applyStyleScore(txtScoreTurns, subtxtScoreTurns, txtTurns100, pbTurn, trip.getScoreTurns());
            applyStyleScore(txtScoreBraking, subtxtScoreBraking, txtBraking100, pbBraking, trip.getScoreBraking());
            applyStyleScore(txtScoreAcceleration, subtxtScoreAcceleration, txtAcceleration100, pbAcceleration, trip.getScoreAcceleration());

			String tipDescription = trip.getTipDescription();

			// Tips, feedback and share state are applied only when the app id is not
			// DriveSmart_DE; otherwise those views stay as inflated.
			if (!Config.APP_ID.equalsIgnoreCase("DriveSmart_DE")) {
				// A tip counts as absent when it is null, empty, or the literal text null, which
				// can come from JSON conversion.
				if (tipDescription == null || tipDescription.equalsIgnoreCase("null") || tipDescription.isEmpty()) {
					rl_tips.setVisibility(View.GONE);
				} else {
					rl_tips.setVisibility(View.VISIBLE);
					txt_tips.setText(trip.getTipDescription());
				}

				if (trip != null) {
					// Feedback status 2 marks dislike and 1 marks like; either locks both buttons
					// so feedback is sent at most once per displayed state.
					if (trip.getFeedBackStatus() == 2) {
						rb_dislike.setChecked(true);
						makeFeedbackNotClickable();
					} else if (trip.getFeedBackStatus() == 1) {
						rb_like.setChecked(true);
						makeFeedbackNotClickable();
					}

					// Share status 3 locks the share icon the same way a successful share does.
					if (trip.getFeedBackStatusShare() == 3) {
						makeShareNotClickable();
					}
				}
			}
            // %.0f rounds half up, so a global score of 84.5 shows as 85.
            txtGlobalScore.setText(String.format("%.0f", trip.getScoreGlobal()));

            txtDistance.setText(UtilsView.formatDistance(trip.getTotalDistance(), R.string.my_account_num_kms));
            tagDate.setText(UtilsDate.formatLong(trip.getStartDate()));

            UtilsView.underlineTextView(txtHowDoes);

            // Points already in memory are shown as a number only; the full rules list is rebuilt
            // by showPoints on the other two paths or from onResume.
            if (tripPoints != null) {
                experiencePointsLoading.setVisibility(View.INVISIBLE);

                experiencePoints.setVisibility(View.VISIBLE);

                txtExperiencePoints.setText(String.valueOf(tripPoints.getTripPoints()));
            } else {
                // JSON cached by manageTripPoints avoids a new request; a parse failure is only
                // logged and leaves the loading view in place.
                if ((trip.getExperiencePointsJSON() != null) && !trip.getExperiencePointsJSON().equalsIgnoreCase("null")) {
                    try {
                        JSONObject json = new JSONObject(trip.getExperiencePointsJSON());

                        tripPoints = UtilsJSON.getTripPointsFromJSON(json);

                        showPoints();
                    } catch (JSONException e) {
                        Debugger.error(TAG, "Error parsing experience points", e);
                    }
                } else {
                    // Falls back to a request, which getTripPoints only sends for logged-in users
                    // and for trips that are neither new nor pending DIL.
                    getTripPoints(trip);
                }
            }

            updateBarsTask = (AnimScoreAsyncTask) new AnimScoreAsyncTask().execute();

            updateRouteViewHelper();
        }

        if (isTemporary) {
            // The temporary banner replaces the points section, even if it was made visible just
            // above.
            rl_temporary.setVisibility(View.VISIBLE);
            experiencePoints.setVisibility(View.GONE);
        }

        // Data is now on screen, so the forced dismissal scheduled in onActivityCreated is
        // cancelled.
        if (dismissProgressHandler != null) dismissProgressHandler.removeCallbacks(dismissProgressRunnable);
    }

	private void updateRouteViewHelper() {
		// The helper is bound to gv and the map id, so it is created once per view and afterwards
		// only receives the new trip.
		if (routeViewHelper == null) {
			routeViewHelper = new RouteViewHelper(trip, this, gv, R.id.map);
		} else {
			routeViewHelper.updateTripOnMap(trip);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		forceOrientation(SlideMenuActivity.OrientationTypes.ORIENTATION_PORTRAIT);

		// A trip already known means an existing session; a pending-DIL trip is shown with the
		// temporary banner.
		if (trip != null) {
            fromNewSession = false;

            showInformation(trip.isPendingDIL());
        } else {
            fromNewSession = true;
            // Without a trip the screen depends on FinishTripProcess callbacks; onDestroy removes
            // this listener again.
            FinishTripProcess.addTripListener(this);
            // The progress dialog is not shown while an alert from showAlertError is still open.
            if ((dialog == null) || !dialog.isShowing()) {
                WebServicesUtil.showConnectingDialog(getActivity(), R.string.analyzing_trip_progress_popup);

                // Dismiss the progress dialog anyway if no result arrives in time
                dismissProgressHandler = new Handler();
                dismissProgressRunnable = new Runnable() {
                    @Override
                    public void run() {
                        Debugger.debug("ScoreFragment", "Force progress dialog to dismiss");
                        WebServicesUtil.hideConnectingDialog();
                    }
                };
                // After 50000 ms, that is 50 seconds, the progress dialog is hidden even if no
                // callback has arrived.
                dismissProgressHandler.postDelayed(dismissProgressRunnable, 50000L);
            }
        }
		
		// The delete icon is visible only in developer builds, yet still occupies its space
		// otherwise because it is made invisible rather than gone.
		if (Config.DEVELOPER_VERSION) {
			iconTrash.setVisibility(View.VISIBLE);
		} else {
			iconTrash.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();

		Debugger.debug("test", "-- onResume ScoreFragment--");

		// gv is null when inflation failed, so nothing is refreshed then.
		if (gv != null) {
			getActivity().setTitle(R.string.general_session);

			// onStop destroys the map through onDestroyView, so returning to the screen rebuilds
			// or updates the map here.
			if (routeViewHelper != null && routeViewHelper.isMapDestroyed()) {
				updateRouteViewHelper();
			}

			// When we come from a new trip, it's already updated...
			if (!fromNewSession) {
				updateUI();
			
				if (tripPoints != null) {
					showPoints();
				}
			}
		}
	}

    @Override
	public void onStop() {
		super.onStop();

		Debugger.debug("RouteViewHelper", "OnStop -- Score Fragment");

		// Calling onDestroyView here tears down the map on every stop; the isMapDestroyed check
		// there keeps the later framework call from doing it twice.
		onDestroyView();
	}

    @Override
	public void onDetach() {
		super.onDetach();

		// Cancelling stops further bar updates, and every open request is cancelled so no response
		// reaches a detached fragment.
		if (updateBarsTask != null) {
			updateBarsTask.cancel(true);
		}

		for (WebServiceRequest ws: webservices) {
			ws.cancelRequest();
		}

        webservices.clear();
	}

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Removal of the trip listener is wrapped so a failure there cannot break destruction;
            // it is only logged.
            FinishTripProcess.removeTripListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
	public void onDestroyView() {
		// Runs both from onStop and from the framework, and the isMapDestroyed check lets only the
		// first call destroy the map.
		if (routeViewHelper != null && !routeViewHelper.isMapDestroyed()) {
			Debugger.debug("RouteViewHelper", "onDestroyView -- Score Fragment");
		
			routeViewHelper.onDestroyView();
		}
		
		super.onDestroyView();
	}
	
	@Override
	public boolean onBackPressed() {
		/*
		 *  Al venir de iniciar trajecto y no tener logado el usuario hay que borrar el viaje ya que se ha
		 *  guardado y no se debe de guardar
		 */
		Debugger.debug("SlideMenuActivity", "SCORE FRAGMENT - onBackPressed");

		// The local copy is deleted whenever no user is logged in, for both new and existing
		// sessions.
		if (!LoginManager.isUserLogged() && trip != null) {
			Persistence.deleteTrip(trip);
		}
        // A new session has no earlier screen to return to in this flow, so it goes home; an
        // existing trip goes back to where it was opened.
        if (fromNewSession){
        	Debugger.debug("SlideMenuActivity", "SCORE FRAGMENT: FromNewSession --> GoToHome");

            switchToHome();
		} else {
			Debugger.debug("SlideMenuActivity", "SCORE FRAGMENT: NavigateBack");
        	
			navigateBack();
		}
		
		return false;
	}

    @Override
    protected void onRightButtonClicked() {
        // Guests get a save action that logs in and then saves the pending trip through
        // FinishTripProcess; logged users get the share screen for this trip.
        if (!LoginManager.isUserLogged()) {
	        AdTracker.trackEvent("session_save", "Save button clicked");

			LoginManager.checkLogin(new LoginManager.LoginCallback() {
				@Override
				public void onLogged() {
					Debugger.debug("ScoreFragment", "onLogged --> Guardamos el trip que ten\u00edamos pendiente!!");
					FinishTripProcess.getFinishTripInstance().saveTrip(trip);
				}
			});
		} else {
	    	ShareFragment f = new ShareFragment();

            f.setObjectToShare(trip);

			doAddFragment(f);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Deletion asks for confirmation first and then only starts the request; local removal
			// and leaving the screen wait for the response in onWebServiceResponse.
			case R.id.iconTrash:
				AdTracker.trackEvent("session_delete", "delete driving session");

				new AlertDialog.Builder(getActivity())
					.setTitle(R.string.my_sessions_delete_trip_title)
					.setMessage(R.string.my_sessions_delete_trip_message)
					.setNegativeButton(R.string.general_cancel_button, null)
					.setPositiveButton(R.string.general_delete_button, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							deleteTrip(trip);
						}
					})
				.show();
				break;

			case R.id.txtHowDoes:
				Intent info = new Intent(getActivity(), HowWorksActivity.class);
				startActivity(info);
				break;

			case R.id.rb_dislike:
				// Both buttons are locked at once so only one feedback action can be sent for this
				// trip from this screen.
				rb_dislike.setClickable(false);
				rb_like.setClickable(false);
				rb_dislike.setTextColor(getContext().getResources().getColor(R.color.red));

				DilManager.getDilManager(getContext()).sendFeedback(AlepService.Action.not_useful, trip);
				break;

			case R.id.rb_like:
				rb_dislike.setClickable(false);
				rb_like.setClickable(false);
				rb_like.setTextColor(getContext().getResources().getColor(R.color.green_light));

				DilManager.getDilManager(getContext()).sendFeedback(AlepService.Action.useful, trip);
				break;

			case R.id.img_twitter:
                // Sharing needs a tip, since the tip text is what is posted.
                if (trip != null && trip.getTipDescription() != null) {
                    SocialNetwork social = SocialNetworks.getSocialNetwork(SocialNetworks.Network.twitter, getActivity());

                    Debugger.debug(TAG, "IMG CLICKED! GO TO SHARE!!");

                    social.shareTip(trip.getTipDescription(), new SocialNetwork.ShareCallback() {
                        @Override
                        public void onShareSent() {
                            // After a successful share the DIL service is told with the share
                            // action and the icon is locked, matching share status 3 in
                            // showInformation.
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.share_alert_message_ok), Toast.LENGTH_SHORT).show();
                            DilManager.getDilManager(getContext()).sendFeedback(AlepService.Action.share, trip);

                            makeShareNotClickable();
                        }

                        @Override
                        public void onShareError(Exception e) {
                            // A message containing 403 gets its own error text; any other failure
                            // gets the generic one.
                            if (e.toString().contains("403")) {
                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.share_alert_message_ko_403), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.share_alert_message_ko), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onShareCancelled() {
                        }
                    });
                }
                break;
        }
	}

	/**
	 * Only called for status 1 or 2: status 2 colors dislike red, any other value colors like
	 * green.
	 */
	private void makeFeedbackNotClickable() {
		rb_dislike.setClickable(false);
		rb_like.setClickable(false);

		if (trip.getFeedBackStatus() == 2) {
			rb_dislike.setTextColor(getContext().getResources().getColor(R.color.red));
		} else {
			rb_like.setTextColor(getContext().getResources().getColor(R.color.green_light));
		}
	}

	private void makeShareNotClickable() {
		img_twitter.setClickable(false);
		img_twitter.setColorFilter(getResources().getColor(R.color.twitter_color));
	}

	/**
	 * Does nothing when the fragment is not added, since it needs the activity for the rules view
	 * and animations.
	 */
	@SuppressLint("DefaultLocale")
	private void showPoints() {
		if (isAdded()) {
			List<Badge> badges = Persistence.getBadges(tripPoints.getBadges());
			List<Rule> rules = tripPoints.getRules();

			ruleItems = new ArrayList<RuleItem>(rules.size());
			int badgeIndex = 0;
			
			// Only rules with id 0 take a badge, in order: with rule ids 5, 0, 0 and one badge,
			// the first id-0 rule gets badge 0 and the second gets none and logs index 1 with the
			// trip's JSON.
			for (Rule rule : rules) {
				RuleItem item = new RuleItem();

				item.setRule(rule);
				
				if (rule.getId() == 0) {
					if (badges != null && badges.size() > badgeIndex) {
						item.setBadge(badges.get(badgeIndex++));
					} else {
						// En algunas ocasiones, habrá mas XPs que badges y sino se crashea
						String msg = String.format("index:%d, json:%s", badgeIndex, trip.getExperiencePointsJSON());

						AdTracker.logError("badges index error", msg);
					}
				}
				
				ruleItems.add(item);
			}
			
			// The previous rules view is cleared before a new one is built, so repeated calls from
			// onResume do not stack rules in the container.
			if (rulesView != null) {
				rulesView.removeViews();
			}
			
			rulesView = new RulesView(getActivity(), ruleItems, ll_rules_container);
			
			pb_xp.setVisibility(View.GONE);
			// The integer formatter groups digits by the default locale, so 12345 points can show
			// as 12,345.
			txtExperiencePoints.setText(String.valueOf(NumberFormat.getIntegerInstance().format(tripPoints.getTripPoints())));
			txtExperiencePoints.setVisibility(View.VISIBLE);
			tv_points.setVisibility(View.VISIBLE);

			animateExperiencePointsLoaded();
		}
	}
	
	/**
	 * Swaps the loading view for the points view and fades it in; called at the end of showPoints.
	 */
	public void animateExperiencePointsLoaded() {
		Animation animationFadeIn = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
	
		experiencePointsLoading.setVisibility(View.INVISIBLE);
        experiencePoints.setVisibility(View.VISIBLE);

        experiencePoints.startAnimation(animationFadeIn);
    }
	
	private void deleteTrip(Trip trip) {
		// The request handle is kept so onDetach can cancel it; the result arrives as
		// RequestTypeDeleteTrip.
		webservices.add(WebServices.deleteTrip(trip, this));
    }
	
	private void getTripPoints(Trip trip) {
		if (LoginManager.isUserLogged()) {
			/*
			* The trip may still have no ID here (e.g. a temporary trip stored with ID=0),
			* so it is saved first to get one before requesting its points.
         	*/
			if (trip.getId() == 0) {
				trip.setId(Persistence.saveTrip(trip));
			}

			/*
			 * Points are not requested for a recently ended trip nor for a trip still
			 * pending DIL processing. Only 'getStoredTripsPoints' is launched here.
			 */
			if ((!fromNewSession) && (!trip.isPendingDIL())) {
				// Asks for the points of this single trip; the response type
				// RequestTypeGetStoredTripPoints skips the new-badge check in
				// onWebServiceResponse.
				webservices.add(WebServices.getStoredTripsPoints(new long[]{trip.getId()}, this));		            	           	 
			}
		}
	}	
	
	/**
	 * Shows the cancel-session dialog; only a confirmed cancel leaves for home, and both answers
	 * are tracked.
	 */
	private void actionCancelSession() {
		AdTracker.trackEvent("session_cancel", "cancel driving session");
		
		final SessionCancelDialogFragment dialog = new SessionCancelDialogFragment();
		SessionCancelDialogFragment.setDialogType(dialog);
		dialog.setListener(new SessionCancelDialogFragment.SessionCancelDialogListener() {
			@Override
			public void onCancelDialogResult(boolean sessionCancelled) {
				dialog.dismiss();
					
				if (sessionCancelled) {
					AdTracker.trackEvent("session_canceled", "driving session canceled");

					TagCommanderCTagManager.sharedTCDemoTagManager().executeEvent("Navigation","Axa_Drive::::Cancel_pop-up--Delete_your_session_button", "Axa_Drive::::Pop-up_cancelar--Boton_cancelar_sesion", "drive_main_cancel_delete");
					switchToHome();
				} else {
					AdTracker.trackEvent("session_not_canceled", "driving session not canceled");

					TagCommanderCTagManager.sharedTCDemoTagManager().executeEvent("Navigation","Axa_Drive::::Cancel_pop-up--Continue_tour_trip_button", "Axa_Drive::::Pop-up_cancelar--Boton_continuar_sesion", "drive_main_cancel_continue");
				}				
			}
		});
		
		FragmentManager fm = getActivity().getSupportFragmentManager();
	    dialog.show(fm, "fragment_sessioncanceldialog");
	}

	/**
	 * The right button depends on state: share for a trip not pending DIL, nothing for a logged
	 * user without a trip, and save for a guest without a trip, whose sliding menu is also locked.
	 */
	private void updateUI() {
		if (isAdded()) {
            if (trip != null) {
                if (!trip.isPendingDIL()) {
					enableRightButton(R.string.general_share_button);
				}

				// Enable slide menu
				enableSlidingMenu();
			} else {
				if (LoginManager.isUserLogged()) {
					disableRightButton();
			    } else {
					enableRightButton(R.string.general_save_button, 1);
			    }

			    // Disable slide menu and lock it
				disableSlidingMenu();
			}
		}
    }
	
	private void showToast(int messageId) {
		if (isAdded()) {
			Toast.makeText(getActivity(), getResources().getString(messageId), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onWebServiceResponse(WebServices.RequestType type, WebServices.ServiceError error, byte[] data, JSONObject json) {
        // The progress dialog is hidden for every response, success or error.
        WebServicesUtil.hideConnectingDialog();
		if (error == WebServices.ServiceError.ServiceErrorNone) {
			if ((type == WebServices.RequestType.RequestTypeGetTripPoints) || (type == WebServices.RequestType.RequestTypeGetStoredTripPoints)) {
				tripPoints = UtilsJSON.getTripPointsFromJSON(json);
                // Only a fresh points response checks for new badges; stored points were already
                // compared before.
                manageTripPoints(json, (type == WebServices.RequestType.RequestTypeGetTripPoints));
			} else if (type == WebServices.RequestType.RequestTypeDeleteTrip) {
				// The local copy is removed only after the server confirms the deletion.
				Persistence.deleteTrip(trip);

				switchToHome();
			}
		} else {
			// A failed delete only shows a toast; a trip that already exists is treated like a
			// failed save and closes the screen; other errors leave the screen unchanged.
			if (type == WebServices.RequestType.RequestTypeDeleteTrip) {
				showToast(R.string.alert_dialog_trip_not_deleted);
			} else if (error == WebServices.ServiceError.ServiceErrorTripAlreadyExists) {
                onNewTripErrorResponse(trip, R.string.general_trip_not_saved);
            }
		}
	}

    /**
     * When the JSON yields no points nothing changes, so the trip keeps its pending flags and the
     * loading view stays.
     */
    private void manageTripPoints(JSONObject json, boolean checkNewBadges) {
        tripPoints = UtilsJSON.getTripPointsFromJSON(json);

        if (tripPoints != null) {
            // Caching the raw JSON on the trip lets showInformation rebuild the points later
            // without a request.
            trip.setExperiencePointsJSON(json.toString());

            Debugger.debug("tripid", "TRIP ID onWebServiceResponse --> " + trip.getId());

            // Receiving points ends both pending states, and the update persists that together
            // with the points.
            trip.setPending(false);
            trip.setPendingDIL(false);

            // Update the stored trip so its points are stored together with it
            Persistence.updateTrip(trip);

            showPoints();

            if (checkNewBadges) {
                // Se comprueban las medallas conseguidas con las anteriormente guardadas por el usuario
                UtilsBadges.checkNewBadges(tripPoints, trip, this);
            }
        }
    }

	@Override
	public void onNewBadges(ArrayList<Badge> badges) {
		// The dialog needs the activity's fragment manager, so it is shown only while the fragment
		// is added.
		if (isAdded()) {
			FragmentManager fm = getActivity().getSupportFragmentManager();
		    NewAchievementDialogFragment newBadgeDialog = new NewAchievementDialogFragment();

            newBadgeDialog.setParams(badges, this);
		    newBadgeDialog.show(fm, "fragment_newbadgedialog");
		}
	}

    @Override
	public void onNewRecord(ArrayList<Record> records) {
		// Any failure while showing the records dialog is only logged.
		try {
			Debugger.debug("record","***** TOTAL --> " + records.size() + " RECORDS");

			if (( records != null)&&(records.size() > 0)){
				FragmentManager fm = getActivity().getSupportFragmentManager();
			    NewAchievementDialogFragment newBadgeDialog = new NewAchievementDialogFragment();
 
	            newBadgeDialog.setRecordParams(records, this);
			    newBadgeDialog.show(fm, "fragment_newbadgedialog");
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {        
        // For guests each tab switch puts the save button back.
        if (!LoginManager.isUserLogged()) {
        	enableRightButton(R.string.general_save_button, 1);
        }

		if (checkedId == R.id.radioBtnRoute) {
			AdTracker.trackEvent("session_route", "display session route page");

			TagCommanderCTagManager.sharedTCDemoTagManager().
                    clickEvent("Trip_screen::Trip_route::Trip_route_screen",
                            "Pantalla_viaje::Ruta_viaje::Pantalla_ruta_viaje", "session_route");
			
			analysis.setVisibility(View.GONE);
		    route.setVisibility(View.VISIBLE);
		    
		    txtAnalysisTitle.setTextColor(getResources().getColor(R.color.text_white));

            // The helper may not exist yet if no trip has been shown, so the route check is
            // skipped then.
            if (routeViewHelper != null) {
                routeViewHelper.checkRoutesAvailable();
            }
		} else if (checkedId == R.id.radioBtnAnalysis) {
			AdTracker.trackEvent("session_detail", "detail of a driving session");
			
			route.setVisibility(View.GONE);
		    analysis.setVisibility(View.VISIBLE);
		    // The analysis title is grey while its tab is active and white while the route tab is
		    // shown.
		    txtAnalysisTitle.setTextColor(getResources().getColor(R.color.grey));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Items whose rule id is not 0 carry no badge, as assigned in showPoints.
		Badge badge = ruleItems.get(position).getBadge();
		
		BadgeFragment f = new BadgeFragment();
        f.setBadge(badge);
        
        switchFragment(f);
	}

	@Override
	public void onNewTripResponse(Trip trip) {
        Debugger.debug("ScoreFragment", "onNewTripResponse --> " + trip.getId());

		// A new trip replaces the field and is shown in full, without the temporary banner;
		// fromNewSession stays true.
		this.trip = trip;

		showInformation(false);

		enableRightButton(R.string.general_share_button);

		showToast(R.string.general_trip_saved);
	}

	@Override
	public void onPendingToLogUser(final Trip trip) {
        try {
            Debugger.debug("ScoreFragment", "** ScoreFragment -- onPendingToLogUser trip --> " + trip.getId() + " **");
            this.trip = trip;

            // The work touches views, so it is posted to the UI thread; if that fails the view is
            // torn down instead.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Debugger.debug("ScoreFragment", "** ScoreFragment -- onPendingToLogUser inside UIthread **");

                    showInformation(trip.isPendingDIL());

                    enableRightButton(R.string.general_save_button, 1);
                    WebServicesUtil.hideConnectingDialog();
                    // The experience section is hidden because a guest's trip has no points to
                    // show.
                    experience.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            onDestroyView();
        }
	}
	
	@Override
	public void onNewTripErrorResponse(Trip trip, int error) {
        // The trip is kept so the screen still refers to it, and the alert closes the screen on
        // OK.
        this.trip = trip;

        WebServicesUtil.hideConnectingDialog();

        showAlertError(R.string.trip_error_title_popup, error, true);
	}

	@Override
	public void onGetTripPointsResponse(Trip trip, JSONObject json) {
		// The callback's trip replaces the field before its points are processed and checked for
		// new badges.
		this.trip = trip;
		manageTripPoints(json, true);
	}

	@Override
	public void onGetTripPointsErrorResponse(Trip trip, int error) {
        WebServicesUtil.hideConnectingDialog();
        this.trip = trip;

        showAlertError(R.string.trip_error_title_popup, error, true);
	}

    @Override
    public void onMainFinishError() {
        WebServicesUtil.hideConnectingDialog();
        ((MainActivity) getActivity()).mainCheck();
    }

    @Override
	public void onInvalidTrip(int error) {
        WebServicesUtil.hideConnectingDialog();
        showAlertError(R.string.trip_error_title_popup, error, true);
	}

	@Override
	public void onFinishError(int error) {
        WebServicesUtil.hideConnectingDialog();
        showAlertError(R.string.trip_error_title_popup, error, true);
	}

	@Override
	public void onFinishPendingTrip(final Trip trip, final int error) {
        // Used for a trip that finished but is still pending: it is shown with the temporary
        // banner, and only an error above -1 adds an alert that leaves the screen open.
        this.trip = trip;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Debugger.debug("ScoreFragment", "--- ScoreFragment --> onPendingFinishedTrip ---");

                showInformation(true);

                WebServicesUtil.hideConnectingDialog();

                if (error > -1) {
                    showAlertError(R.string.results_temporary_trip_title, error, false);
                }
            }
        });
    }

    /**
     * Reports whether the analysis tab is the selected one rather than the route tab.
     */
    public boolean isAnalysisChecked() {
        return radioBtnAnalysis.isChecked();
    }

    /**
     * Title and message are string resources; the dialog cannot be cancelled, so OK is the only
     * way out, which goes home when mustCloseScreen is set.
     */
    private void showAlertError(final int title, final int error, final boolean mustCloseScreen) {
        try {
            Debugger.debug("ScoreFragment", "ScoreFragment - showAlertError");

            WebServicesUtil.hideConnectingDialog();

            // While one alert is showing, later errors are dropped rather than stacked.
            if ((dialog == null) || !dialog.isShowing()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Hidden again on the UI thread just before the alert, in case it was
                        // shown between the call and this run.
                        WebServicesUtil.hideConnectingDialog();

                        dialog = new AlertDialog.Builder(getActivity())
                                .setTitle(title)
                                .setMessage(error)
                                .setCancelable(false)
                                .setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        if (mustCloseScreen) {
                                            switchToHome();
                                        } else {
                                            dialog.dismiss();
                                        }
                                    }
                                }).show();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Static and based on the application context, so createShareScoreView can use it without a
	 * fragment; the thresholds are checked from the top, so the first match wins.
	 */
	public static void applyStyleScore(TextView txtScore, TextView txtSubScore, TextView txtDivisor, ProgressBar progressbar, double score) {
		final Resources res = Application.getContext().getResources();

        int textColor;
        int barDrawable;
        int text;

		// Bands: 100 or more perfect, 85 excellent, 60 good, 35 ok, lower too hard; 84.9 falls in
		// the good orange band yet the text shows 85 after %.0f rounding.
		if (score >= 100) {
			textColor = R.color.green_light;
			barDrawable = R.drawable.progressbar_green;
			text = R.string.general_score_text_perfect;

		} else if (score >= 85) {
			textColor = R.color.green_light;
			barDrawable = R.drawable.progressbar_green;
			text = R.string.general_score_text_excellent;

		} else if (score >= 60) {
			textColor = R.color.orange;
			barDrawable = R.drawable.progressbar_orange;
			text = R.string.general_score_text_good;

		} else if (score >= 35) {	            	
			textColor = R.color.orange;
			barDrawable = R.drawable.progressbar_orange;
			text = R.string.general_score_text_ok;

		} else {
			textColor = R.color.pink;
			barDrawable = R.drawable.progressbar_pink;
			text = R.string.general_score_text_too_hard;
		}

		txtScore.setTextColor(res.getColor(textColor));
		txtScore.setText(String.format("%.0f", score));
		
		txtSubScore.setTextColor(res.getColor(textColor));
		txtSubScore.setTypeface(null, Typeface.ITALIC);
        txtSubScore.setText(text);

		txtDivisor.setTextColor(res.getColor(textColor));

		// Only the bar's drawable is set here; its progress is set by the animation or by the
		// caller.
		progressbar.setProgressDrawable(res.getDrawable(barDrawable));
	}

	/**
	 * Builds a standalone score view from the bars layout, for sharing a trip outside this screen.
	 */
	public static View createShareScoreView(Trip trip) {
		View gv = LayoutInflater.from(Application.getContext()).inflate(R.layout.fragment_score_bars, null);
		TextView txtScoreTurns = (TextView) gv.findViewById(R.id.scoreTurns);
        TextView txtScoreBraking = (TextView) gv.findViewById(R.id.scoreBraking);
        TextView txtScoreAcceleration = (TextView) gv.findViewById(R.id.scoreAcceleration);
        TextView txtGlobalScore = (TextView) gv.findViewById(R.id.txtScoreGlobal);
		
		TextView subtxtScoreTurns = ((TextView) gv.findViewById(R.id.subtxtTurns));
		TextView subtxtScoreBraking = ((TextView) gv.findViewById(R.id.subtxtBraking));
		TextView subtxtScoreAcceleration = ((TextView) gv.findViewById(R.id.subtxtAcceleration));

        TextView txtTurns100 = (TextView) gv.findViewById(R.id.txtTurns100);
        TextView txtBraking100 = (TextView) gv.findViewById(R.id.txtBraking100);
        TextView txtAcceleration100 = (TextView) gv.findViewById(R.id.txtAcceleration100);

        TextView txtDistance = (TextView) gv.findViewById(R.id.txtDistance);
        TextView tagDate = (TextView) gv.findViewById(R.id.tagDate);

        ProgressBar pbAcceleration = (ProgressBar) gv.findViewById(R.id.progressBarAcceleration);
        ProgressBar pbTurn = (ProgressBar) gv.findViewById(R.id.progressBarTurn);
        ProgressBar pbBraking = (ProgressBar) gv.findViewById(R.id.progressBarBraking);

        // Hide text available on the right mark
        gv.findViewById(R.id.info).setVisibility(View.GONE);

        applyStyleScore(txtScoreTurns, subtxtScoreTurns, txtTurns100, pbTurn, trip.getScoreTurns());
        applyStyleScore(txtScoreBraking, subtxtScoreBraking, txtBraking100, pbBraking, trip.getScoreBraking());
        applyStyleScore(txtScoreAcceleration, subtxtScoreAcceleration, txtAcceleration100, pbAcceleration, trip.getScoreAcceleration());

        txtGlobalScore.setText(String.format("%.0f", trip.getScoreGlobal()));

        txtDistance.setText(UtilsView.formatDistance(trip.getTotalDistance(), R.string.my_account_num_kms));
        tagDate.setText(UtilsDate.formatLong(trip.getStartDate()));

        // Bars are set straight to their truncated scores with no animation, since the view is
        // never shown live.
        pbAcceleration.setProgress((int) trip.getScoreAcceleration());
        pbTurn.setProgress((int) trip.getScoreTurns());
        pbBraking.setProgress((int) trip.getScoreBraking());

        return gv;
	}
}
