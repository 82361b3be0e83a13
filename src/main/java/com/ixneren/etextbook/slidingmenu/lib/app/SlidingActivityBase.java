package com.ixneren.etextbook.slidingmenu.lib.app;

import android.view.View;
import android.view.ViewGroup;

import com.ixneren.etextbook.slidingmenu.lib.SlidingMenu;

/**
 * Contract for an activity that hosts a SlidingMenu. The three setBehindContentView overloads take
 * a layout resource id, a view, or a view with explicit layout params.
 */
public interface SlidingActivityBase {

    /** 获得 SlidingMenu
     * @return SlidingMenu
     */
    public SlidingMenu getSlidingMenu();

    /** 切换 Sliding 菜单显示内容
     *
     */
    public void toggle();

    /**显示内容视图
     *
     */
    public void showContent();

    /**显示 Behind 菜单
     *
     */
    public void showMenu();

    /** 显示 SecondaryBehind 菜单
     *
     */
    public void showSecondaryMenu();

    /** set if this activity enables Sliding with ActionBar.
     * @param userSlidingActionBar true if this activity enables sliding ActionBar.
     */
    void setSlidingActionBarEnabled(boolean userSlidingActionBar);

	public void setBehindContentView(int id);

	public void setBehindContentView(View v);

	public void setBehindContentView(View v, ViewGroup.LayoutParams params);
}
