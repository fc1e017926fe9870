/*
 * Event kinds passed to onSelect; the dialogs shown here send only SURE.
 */
package com.solvevan.pinche.dialog;

public enum IDialogEvent {
	
	SURE,CANCEL,CHOOSE;
}
