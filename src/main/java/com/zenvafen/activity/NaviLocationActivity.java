/*
 * Runs driving navigation between two points taken from the starting intent. onCreate reads the
 * points, binds the map view and registers a listener on the AMapNavi instance. The listener then
 * steps through init success, route planning and the start of GPS navigation. Resume, pause and
 * destroy are forwarded to the view. On destroy, navigation is stopped, the listener removed and
 * the navigator destroyed.
 */
package com.zenvafen.activity;

import android.os.Bundle;

import com.amap.api.maps.AMapException;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.NaviSetting;
import com.amap.api.navi.SimpleNaviListener;
import com.amap.api.navi.enums.NaviType;
import com.amap.api.navi.enums.PathPlanningStrategy;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.NaviLatLng;
import com.zenvafen.view.ExceptionUtil;

import java.util.Collections;

/**
 * 驾车导航：从起点（naviStart）到终点（naviEnd）
 */
public class NaviLocationActivity extends MyBaseActivity {
	private AMapNaviView mAMapNaviView;
	private AMapNavi mAMapNavi;
	private NaviLatLng mNaviStart, mNaviEnd;

	/**
	 * Each callback starts the next step. A failed plan only shows a message and leaves the screen
	 * open with no route.
	 */
	private SimpleNaviListener naviListener = new SimpleNaviListener() {
		@Override
		public void onInitNaviSuccess() {
			mAMapNavi.calculateDriveRoute(Collections.singletonList(mNaviStart), Collections.singletonList(mNaviEnd),
					null, PathPlanningStrategy.DRIVING_DEFAULT);
		}

		@Override
		public void onCalculateRouteSuccess(AMapCalcRouteResult result) {
			// NaviType.GPS follows the device position rather than running a simulated drive.
			mAMapNavi.startNavi(NaviType.GPS);
		}

		@Override
		public void onCalculateRouteFailure(AMapCalcRouteResult result) {
			ExceptionUtil.showResultMessage("路线规划失败", NaviLocationActivity.this);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 用户打开导航即同意高德导航的隐私条款
		NaviSetting.updatePrivacyShow(this, true, true);
		NaviSetting.updatePrivacyAgree(this, true);
		setContentView(R.layout.activity_gps_navi);
		mNaviStart = getIntent().getParcelableExtra("naviStart");
		mNaviEnd = getIntent().getParcelableExtra("naviEnd");
		mAMapNaviView = (AMapNaviView) findViewById(R.id.navi_view);
		mAMapNaviView.onCreate(savedInstanceState);
		try {
			mAMapNavi = AMapNavi.getInstance(getApplicationContext());
			mAMapNavi.addAMapNaviListener(naviListener);
			mAMapNavi.setUseInnerVoice(true);
		} catch (AMapException e) {
			// After this failure mAMapNavi stays null, and onDestroy checks for that before
			// cleanup.
			ExceptionUtil.showResultMessage("导航初始化失败", this);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAMapNaviView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mAMapNaviView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAMapNaviView.onDestroy();
		// Skipped when init failed. The view's onDestroy above still runs in that case.
		if (mAMapNavi != null) {
			mAMapNavi.stopNavi();
			mAMapNavi.removeAMapNaviListener(naviListener);
			AMapNavi.destroy();
		}
	}
}
