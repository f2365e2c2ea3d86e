/*
 * Wraps an Android Dialog with its title, message, type, listeners and a lazily created key/value
 * map, so that a dialog's description can be serialized and later rebuilt. The dialog and the
 * three listeners are transient, so after deserialization they are null, and methods that call
 * into the dialog skip the call when it is null. update carries the id and the data of an older
 * DialogInfo over to this one, which is how DialogManager.showDialog(DialogInfo) moves state onto
 * a rebuilt dialog.
 */
package com.selrator.views.utils;

import android.app.Dialog;
import android.content.DialogInterface;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DialogInfo implements DialogInterface, Serializable {

	private static final long serialVersionUID = 1L;

	public enum DialogType {		
		OK_CANCEL,		
		CUSTOM
	}
	
	public interface DialogInfoId {
	}
	
	public DialogInfoId id;	
	/**
	 * Not serialized, so these are null after deserialization and must be assigned again before
	 * DialogManager rebuilds an OK_CANCEL dialog from this info.
	 */
	public transient DialogInterface.OnCancelListener cancelListener;	
	public transient DialogInterface.OnClickListener negativeListener;	
	public transient DialogInterface.OnClickListener positiveListener;	
	
	protected final String title;
	protected boolean cancellable = true;
	protected final String message;	
	protected boolean htmlMessage;
	
	protected final DialogType type;
	
	private transient final Dialog dialog;	
	
	private Map<String, Object> dataMap;
	

	/**
	 * Custom dialogs keep no title or message, so only the supplied dialog can show them;
	 * cancellable stays at its default of true.
	 */
	public DialogInfo(DialogInfoId id, Dialog dialog) {
		this.id = id;
		this.dialog = dialog;
		this.type = DialogType.CUSTOM;
		this.title = null;
		this.message = null;
	}
	
	public DialogInfo(String title, String message, DialogType type, Dialog dialog) {
		this.title = title;
		this.message = message;
		this.type = type;
		this.dialog = dialog;
	}
	
	public Dialog getDialog() {
		return dialog;
	}
	
	/**
	 * The flag is recorded even when there is no dialog; returning this lets the call be chained
	 * onto construction.
	 */
	public DialogInfo disableCancel() {
		cancellable = false;
		if (dialog != null) {			
			dialog.setCancelable(false);
		}
		return this;
	}
	
	@SuppressWarnings("unused")
	public void show() {
		if (dialog != null && !dialog.isShowing()) {			
			dialog.show();
		}
	}
	
	public boolean isShowing() {
		boolean result = false;
		if (dialog != null) {			
			result = dialog.isShowing();
		}
		return result;
	}

	@Override
	public void cancel() {
		if (dialog != null)
			dialog.cancel();
	}

	@Override
	public void dismiss() {
		// Unlike cancel, dismiss is only forwarded while the dialog is on screen.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
	
	public boolean requiresListeners() {
		// An OK_CANCEL dialog with no id reports false, as does every CUSTOM dialog.
		return type == DialogType.OK_CANCEL && id != null;
	}
	
	public boolean isCustomDialog() {
		return type == DialogType.CUSTOM;
	}
	

	/*
	 * Data setting / getting
	 */
	private Map<String, Object> getDataMap() {
		// Created on first write only, so an info that never held data serializes with a null map.
		if (dataMap == null) {
			dataMap = new HashMap<String, Object>();
		}
		
		return dataMap;
	}

	
	public void setData(Map<String, Object> dataMap) {
		if (dataMap != null) {			
			getDataMap().putAll(dataMap);
		}
	}
	
	public void setData(String key, Object data) {
		getDataMap().put(key, data);
	}
	
	@SuppressWarnings("unused")
	public Object getData(String key) {
		// Reads without creating the map, so a missing key and a never-used map both give null.
		return dataMap == null ? null : dataMap.get(key);
	}
	
	public void update(DialogInfo dialogInfo) {
		if (dialogInfo != null) {
			// The id is replaced even when the other info's id is null; its data is merged with
			// putAll, so matching keys are overwritten and other keys kept, and a null map is
			// skipped by setData.
			this.id = dialogInfo.id;			
			setData(dialogInfo.dataMap);
		}
	}
}
