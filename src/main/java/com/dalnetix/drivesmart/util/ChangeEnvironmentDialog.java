package com.dalnetix.drivesmart.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnetix.drivesmart.Config;
import com.dalnetix.drivesmart.de.R;
import com.dalnetix.drivesmart.webservices.WebServices;

/**
 * Developer dialog (layout change_environment_layout) that shows the environment and the server
 * the app works with. In a developer build another server URL can be set: it replaces
 * Config.SERVER_URL and the web services send every later request to it, until the app restarts.
 */
public class ChangeEnvironmentDialog extends AlertDialog {

	public ChangeEnvironmentDialog(Fragment fragment) {
		super(fragment.getActivity());
		final Context appContext = fragment.getActivity().getApplicationContext();

		View view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.change_environment_layout, null);
		((TextView) view.findViewById(R.id.txt_environment)).setText(Config.ENVIRONMENT + "\n" + Config.SERVER_URL);
		final EditText editEnvironment = (EditText) view.findViewById(R.id.edit_environment);
		editEnvironment.setText(Config.SERVER_URL);
		setView(view);

		setButton(BUTTON_NEGATIVE, appContext.getString(android.R.string.cancel), (OnClickListener) null);
		if (Config.DEVELOPER_VERSION) {
			setButton(BUTTON_POSITIVE, appContext.getString(android.R.string.ok), new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Config.SERVER_URL = editEnvironment.getText().toString().trim();
					WebServices.initialize(appContext, Config.SERVER_URL);
				}
			});
		} else {
			view.findViewById(R.id.rl_env).setVisibility(View.GONE);
		}
	}
}
