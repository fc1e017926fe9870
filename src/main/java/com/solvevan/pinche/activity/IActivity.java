/*
 * Setup contract: the activities shown call initViews, then initEvents.
 */
package com.solvevan.pinche.activity;

public interface IActivity {
    public void initViews();
    public void initEvents();
}
