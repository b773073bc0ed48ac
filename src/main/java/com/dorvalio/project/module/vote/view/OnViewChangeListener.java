/*
 * Callback interface with one method that takes an int view argument.
 */
package com.dorvalio.project.module.vote.view;

public interface OnViewChangeListener {
	public void OnViewChange(int view);
}
