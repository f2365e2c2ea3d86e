/*
 * Runs fragment transactions on the given FragmentManager, but only while the activity reports
 * itself active. Adding registers the fragment with the bus before the commit, and removing
 * unregisters it before the remove is committed. Add and remove catch any Throwable, log it and
 * report it to Crittercism, while replace lets exceptions propagate and does no bus registration.
 */
package com.selrator.views.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.crittercism.app.Crittercism;
import com.selrator.activities.BaseActivity;
import com.selrator.fragments.BaseFragment;
import com.selrator.utils.Logger;

public class FragmentUtils {
	private final BaseActivity activity;
	private final FragmentManager fragmentManager;
	
	public FragmentUtils(BaseActivity baseActivity, FragmentManager fragmentManager) {
		this.activity = baseActivity;
		this.fragmentManager = fragmentManager;
	}
	
	public void removeFragment(BaseFragment fragment) {
		try{
			// The fragment must still be attached (getActivity non-null); a null or detached
			// fragment is skipped silently.
			if (activity.isActive() && fragment != null && fragment.getActivity() != null) {
				fragment.unregisterWithBus();
				fragmentManager.beginTransaction().remove(fragment).commit();
			}
		} catch (Throwable e) {
			Logger.e(e.toString());
			Crittercism.logHandledException(e);
		}
	}
	
	public void addFragment(BaseFragment fragment, int fragmentPlaceHolderId) {
		this.addFragment(fragment, fragmentPlaceHolderId, false);		
	}
	
	public void addFragment(BaseFragment fragment, int fragmentPlaceHolderId, boolean shouldAddToBackStack) {
		try{
			if (activity.isActive()) {
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.add(fragmentPlaceHolderId, fragment);
				if (shouldAddToBackStack) {									
					// The back stack entry is named after the fragment's simple class name, so
					// popping by name must use that same name.
					fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());
				}
				// Registration comes before commit, and it happens even though the commit only
				// schedules the transaction.
				fragment.registerWithBus();
				fragmentTransaction.commit();
			}
		} catch (Throwable e) {
			Logger.e(e.toString());
			Crittercism.logHandledException(e);
		}
	}
	
	/**
	 * Takes any Fragment, does not touch the bus and does not catch, so transaction errors reach
	 * the caller.
	 */
	public void replaceFragment(Fragment fragment, int fragmentPlaceHolderId) {
		if (activity.isActive()) {
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(fragmentPlaceHolderId, fragment);
			fragmentTransaction.commit();
		}
	}
}
