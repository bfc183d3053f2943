/*
 * Hosts the token and settings screens as two tabs of a TabHost, each backed by its own activity,
 * and switches tabs when the selection in the bottom radio group changes. The tab tags link the
 * two halves: onCreate registers the tabs under them and onCheckedChanged selects by the same
 * tags.
 */
package com.valmelin.mobiletoken;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;

/**
 * 主界面：令牌和设置两个标签页，由底部的单选按钮切换
 */
public class MainActivity extends TabActivity implements OnCheckedChangeListener {
	private static final String TAB_HOME = "home";
	private static final String TAB_SETTING = "setting";
	private TabHost tabHost;
	private RadioGroup menu_group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		tabHost = getTabHost();
		// The home tab is added first, so it is the tab shown at start.
		tabHost.addTab(tabHost.newTabSpec(TAB_HOME).setIndicator(TAB_HOME)
				.setContent(new Intent(this, HomeActivity.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_SETTING).setIndicator(TAB_SETTING)
				.setContent(new Intent(this, SettingActivity.class)));
		menu_group = (RadioGroup) findViewById(R.id.menu_group);
		menu_group.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Ids other than the two tab buttons are ignored, and the current tab stays as it is.
		switch (checkedId) {
		case R.id.tab_home:
			tabHost.setCurrentTabByTag(TAB_HOME);
			break;
		case R.id.tab_setting:
			tabHost.setCurrentTabByTag(TAB_SETTING);
			break;
		}
	}
}
