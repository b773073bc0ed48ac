/*
 * Base for pages with a title bar and a sliding left menu. onPostCreate attaches the menu and puts
 * a LeftMenuFragment in it, then lets Base1Activity run findViews and setListener. Subclasses call
 * doSetTop after setContentView, so that TopView can find the three bar views.
 */
package com.dorvalio.base;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvalio.chehua.LeftMenuFragment;
import com.dorvalio.frame.base.Base1Activity;
import com.dorvalio.project.module.R;
import com.slidingmenu.lib.SlidingMenu;

/**
 * 带顶栏和左侧菜单的页面基类。doSetTop() 在 setContentView 之后绑定顶栏；
 * slidingMenu.openLeft() 在页面上方打开左侧菜单（left_frame 的 menu_frame 里的 LeftMenuFragment）。
 */
public abstract class BaseTopBottomActivity extends Base1Activity {
	public TopView topView;
	public SlidingMenu slidingMenu;

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMenu(R.layout.left_frame);
		slidingMenu.attachToActivity(this);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new LeftMenuFragment()).commit();
		// The menu is built before super runs, so subclass findViews and setListener code can
		// already use slidingMenu.
		super.onPostCreate(savedInstanceState);
	}

	/** 绑定顶栏 */
	protected void doSetTop() {
		// If this is called from a subclass's findViews, the lookups below go through
		// Base1Activity's findViewById and mark the views as found.
		topView = new TopView();
	}

	/** 顶栏：左按钮、标题、右按钮 */
	public class TopView {
		public Button leftBtn, rightBtn;
		public TextView titleTx;

		/**
		 * It looks the views up in the activity's current content, so it needs a layout that
		 * contains the bar ids.
		 */
		TopView() {
			leftBtn = (Button) findViewById(R.id.axure_base_top_leftbtn);
			rightBtn = (Button) findViewById(R.id.axure_base_top_rightbtn);
			titleTx = (TextView) findViewById(R.id.axure_base_top_title);
		}

		/** 资源为 0 的按钮不显示 */
		public void setValue(int leftBtnRes, int rightBtnRes, String title) {
			setButton(leftBtn, leftBtnRes);
			setButton(rightBtn, rightBtnRes);
			titleTx.setText(title);
		}

		private void setButton(Button button, int res) {
			// INVISIBLE rather than GONE keeps the button's space in the layout.
			if (res == 0) {
				button.setVisibility(View.INVISIBLE);
			} else {
				button.setVisibility(View.VISIBLE);
				button.setBackgroundResource(res);
			}
		}
	}
}
