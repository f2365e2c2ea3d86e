/*
 * Base for simple screens that shows a custom action bar with the title from getDisplayName and an
 * up control. The system back button, the home menu item and the up control all route to
 * handleBackNavigation, which subclasses override to do work before calling through. A progress
 * bar, when the layout has one, can be shown or hidden.
 */
package com.selrator.activities;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrator.R;
import com.selrator.utils.ViewUtils;
import com.melmeza.utils.ScreenUtils;

import roboguice.inject.InjectView;

public abstract class SimpleBaseActivity extends BaseActivity {

	@InjectView(R.id.simple_activity_progress_bar)
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		customizeActionBar();
	}

	protected abstract String getDisplayName();

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			handleBackNavigation();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void handleBackNavigation() {
		// Calls the framework's onBackPressed directly, because this class's own override calls
		// back into this method and would recurse.
		super.onBackPressed();
		animateExit();
	}

	private void customizeActionBar() {
		final View customView = getLayoutInflater().inflate(R.layout.simple_custom_action_bar, null);

		TextView headerTitle = (TextView) customView.findViewById(R.id.header_label);
		headerTitle.setText(getDisplayName());

		customView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						ViewGroup.LayoutParams layoutParams = customView.getLayoutParams();
						// Stretches the custom bar to the full screen width after its first
						// layout, then removes the listener so the resize runs once.
						layoutParams.width = ScreenUtils.getScreenWidth(SimpleBaseActivity.this);
						customView.setLayoutParams(layoutParams);
						ViewUtils.removeOnGlobalLayoutListener(customView, this);
					}
				});

		ActionBar mActionBar = ScreenUtils.customizeActionBar(this, customView);
		// Hides the built-in home and up affordances; enableUp supplies the replacement control.
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayHomeAsUpEnabled(false);

		enableUp(customView);
	}

	private void enableUp(View customView) {
		ViewGroup actionbarUp = (ViewGroup) customView.findViewById(R.id.actionbar_up);
		actionbarUp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				handleBackNavigation();
			}
		});
	}

	@Override
	public void onBackPressed() {
		handleBackNavigation();
	}

	protected void enableLoadingIndicator() {
		// The null check lets subclasses use layouts that have no progress bar.
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	protected void disableLoadingIndicator() {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

}
