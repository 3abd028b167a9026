/*
 * Hosts the home screen, where a radio-button bar switches between four tab fragments shown in one
 * container. On start it copies the saved token and mobile number from the "userinfo" preferences
 * into the UserInfoEntity singleton. It then builds the fragments in a list whose index matches
 * each button's child position, adds only the first tab, and registers the first two tabs as
 * observers of the shared GeneralObservable. Other tabs are added the first time they are picked
 * and are then shown or hidden. Two back presses within 1500 ms end the process, and so does
 * destroying the activity.
 */
package com.zenvafen.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenvafen.common.GeneralObservable;
import com.zenvafen.entity.UserInfoEntity;
import com.zenvafen.fragment.FragmentCarRental;
import com.zenvafen.fragment.FragmentDiscover;
import com.zenvafen.fragment.FragmentGpsLocation;
import com.zenvafen.fragment.FragmentMySetting;
import com.zenvafen.view.MyAlertDialog;
import com.sdu.didi.openapi.DiDiWebActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {
	private FragmentTransaction transaction;
	
	private RadioGroup radiogroup_home_menu;
	public  RadioButton radio_but_nearby,radio_but_carrental,radio_but_my;
	/**
	 * Index i must match child i of the radio group, because onCheckedChanged maps the checked
	 * button to a fragment by position; being static, the list is shared by every instance of the
	 * activity.
	 */
	private static List<Fragment> fragments = new ArrayList<Fragment>();
	private Context mContext;
	/**
	 * Time of the last back press in milliseconds; starting at 0 makes the first press always show
	 * the hint, since the current time minus 0 exceeds 1500.
	 */
	private long mLastTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fragments are not restored: initFragment adds the tabs afresh.
		super.onCreate(null);
		setContentView(R.layout.activity_main);
		
		mContext = this;
		
		SharedPreferences sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// The token is null when none is stored and the mobile is "" when none is stored; both
		// reach the singleton before init builds the tabs.
		UserInfoEntity.getInstance().setToken(sp.getString("token", null));
		UserInfoEntity.getInstance().setMobile(sp.getString("mobile", ""));
		
		// Must run before addAbserver, which reads entries 0 and 1 from the list that initFragment
		// fills.
		init();
		
		addAbserver();
		
		DiDiWebActivity.registerApp(mContext, "YOUR_DIDI_APP_ID", "YOUR_DIDI_SECRET");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Clears every observer on the shared observable, including the two tabs registered in
		// addAbserver.
		GeneralObservable.getInstance().deleteObservers();
		android.os.Process.killProcess(android.os.Process.myPid());

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The singleton must be Serializable to go into the bundle, and it is written only when
		// login has succeeded.
		if(UserInfoEntity.getInstance().isWheTherLoginSucceed()) {
			outState.putSerializable("userinfo", UserInfoEntity.getInstance());
			super.onSaveInstanceState(outState);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Replaces the singleton with the copy written by onSaveInstanceState; if the key is
		// absent, getSerializable returns null and setInstance receives that null.
		if(savedInstanceState != null) {
			UserInfoEntity info = (UserInfoEntity)savedInstanceState.getSerializable("userinfo");
			UserInfoEntity.setInstance(info);
		}
	}
	
	private void init(){
		radiogroup_home_menu = (RadioGroup)findViewById(R.id.radiogroup_home_menu);
		radio_but_nearby = (RadioButton)findViewById(R.id.radio_but_nearby);
		radio_but_carrental = (RadioButton)findViewById(R.id.radio_but_carrental);
		radio_but_my = (RadioButton)findViewById(R.id.radio_but_my);
		radiogroup_home_menu.setOnCheckedChangeListener(this);
		
		initFragment();
	}
	
	public void initFragment(){
		fragments.add(new FragmentGpsLocation());
		fragments.add(new FragmentCarRental());
		fragments.add(new FragmentDiscover());
		fragments.add(new FragmentMySetting());
		transaction = getSupportFragmentManager().beginTransaction();
		// Only the first tab is committed at startup; the other three are added lazily in
		// onCheckedChanged.
		transaction.add(R.id.frame_main_fragment, fragments.get(0)).commit();
	}
	
	private void addAbserver(){
		// The casts require these two fragment classes to implement Observer, otherwise a
		// ClassCastException is thrown here.
		GeneralObservable.getInstance().addObserver((Observer) fragments.get(0));
		GeneralObservable.getInstance().addObserver((Observer) fragments.get(1));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Fragment fragment;
		// Finds the position of the checked button among the group's children, e.g. checking the
		// second child gives i = 1 and picks FragmentCarRental, so the layout must list the
		// buttons in the same order as the fragments.
		int count = radiogroup_home_menu.getChildCount();
		for (int i = 0; i < count; i++) {
			if (radiogroup_home_menu.getChildAt(i).getId() == checkedId) {
				fragment = fragments.get(i);
				// An added fragment gets onResume called directly; otherwise a fresh transaction
				// adds it, since a transaction can be committed only once.
				if (fragment.isAdded()) {
					fragment.onResume();
				} else {
					transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.add(R.id.frame_main_fragment, fragment)
							.commit();
				}
				showTab(i);
				break;
			}
		}
	}
	

	/**
	 * Each fragment gets its own show or hide transaction, committed with commitAllowingStateLoss
	 * so a commit after state is saved does not throw; e.g. idx 2 shows FragmentDiscover and hides
	 * and pauses entries 0, 1 and 3.
	 */
	private void showTab(int idx) {
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			if (idx == i) {
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				transaction.show(fragment).commitAllowingStateLoss();
			} else {
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				transaction.hide(fragment).commitAllowingStateLoss();
				fragment.onPause();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is consumed and passed to ExitDialogShow; auto-repeats while the
		// key is held go to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			ExitDialogShow();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	private void ExitDialogShow() {
		// Example: a press at 10000 ms shows the hint and stores 10000; a press at 11200 gives
		// 1200, which is not over 1500, so the process ends, while one at 12000 gives 2000 and
		// shows the hint again.
		if(System.currentTimeMillis() - mLastTime > 1500) {
			mLastTime = System.currentTimeMillis();
			MyAlertDialog.showHintToast("再按一次返回键退出");
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
			finish();
		}
	}
}
