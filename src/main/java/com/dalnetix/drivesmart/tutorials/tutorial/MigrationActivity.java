/*
 * Shows a full-screen migration notice whose layout depends on the integer "MigrationVersion"
 * intent extra. onCreate inflates the layout, then passes that value to layoutLogic, which sets
 * the buttons, and to applyCustomFont, which sets the title texts and typeface. Version 3 also
 * sets backButtonDisabled, which onBackPressed later reads, so that notice can't be left with the
 * back key.
 */
package com.dalnetix.drivesmart.tutorials.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalnetix.drivesmart.de.R;

public class MigrationActivity extends Activity {
    /**
     * Set only by layoutLogic for version 3; stays false otherwise, so back works as usual.
     */
    private boolean backButtonDisabled = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.activity_migration);
        

        // Consume all touch events so the content cannot be scrolled.
        ScrollView myScroll = (ScrollView)findViewById(com.dalnetix.drivesmart.de.R.id.scrollView2);
        myScroll .setOnTouchListener(new View.OnTouchListener() {           
            @Override
            public boolean onTouch(View v, MotionEvent event)   {return true;}});
	
	// Any value other than 1, 2 or 3 matches no branch below, so the layout's own texts and
	// visibility are kept.
	int migrationVersion = this.getIntent().getExtras().getInt("MigrationVersion");
        layoutLogic(migrationVersion);

        applyCustomFont(migrationVersion);


        final ImageView view = (ImageView) findViewById(com.dalnetix.drivesmart.de.R.id.popup_imageView);
        final  Button button = (Button) findViewById(com.dalnetix.drivesmart.de.R.id.popup_button_download);
        final  Button  closeButton = (Button) findViewById(com.dalnetix.drivesmart.de.R.id.popup_close);

        // The download button opens a browser view intent and leaves this activity open; close
        // finishes it.
        button.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse("https://download.example/app")));
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                finish();
            }
        });

	}

    // 1: coming soon, 2: download available, 3: blocked.
    private void layoutLogic(int migrationVersion)
    {
        final  Button button = (Button) findViewById(com.dalnetix.drivesmart.de.R.id.popup_button_download);
        final  Button  closeButton = (Button) findViewById(com.dalnetix.drivesmart.de.R.id.popup_close);
        // The branches don't overlap, so at most one applies. Version 1 hides and disables the
        // download button, so only close remains.
        if (migrationVersion == 1)
        {
            button.setText(com.dalnetix.drivesmart.de.R.string.popup_coming_soon);
            button.setEnabled(false);
            button.setVisibility(View.INVISIBLE);
        }

        if (migrationVersion == 2)
        {
            button.setText(com.dalnetix.drivesmart.de.R.string.popup_button_download);
        }
        // Version 3 hides both buttons and blocks back, so this screen offers no way out.
        if (migrationVersion == 3)
        {
            button.setVisibility(View.INVISIBLE);
            closeButton.setVisibility(View.INVISIBLE);
            backButtonDisabled = true;
        }

    }

    private void applyCustomFont(int migrationVersion)
    {

        final String fontPath = "fonts/MyriadPro-Regular.otf";
        final TextView popup_title = (TextView) findViewById(com.dalnetix.drivesmart.de.R.id.popup_title);
        final  TextView popup_subtitle = (TextView) findViewById(com.dalnetix.drivesmart.de.R.id.popup_subtitle);
        // Version 3 swaps in the block texts; other versions keep the layout's title and subtitle.
        if (migrationVersion == 3)
        {
            popup_title.setText(com.dalnetix.drivesmart.de.R.string.popup_title_block);
            popup_subtitle.setText(com.dalnetix.drivesmart.de.R.string.popup_subtitle_block);
        }
        // The asset font is loaded on every call and applied to both texts, whatever the version.
        Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);
        popup_title.setTypeface(tf);
        popup_subtitle.setTypeface(tf);
    }


    @Override
    public void onBackPressed()
    {
        if(backButtonDisabled == false)
        {
            super.onBackPressed();
        }
    }
}
