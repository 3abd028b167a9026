/*
 * Starts navigation from a start point to an end point, and all of the work happens inside the
 * constructor, so creating the object is what triggers navigation. If the external map app package
 * is installed, it receives a navigation URI. Otherwise, or if launching that app throws, initView
 * opens the in-app navigation activity with both points.
 */
package com.zenvafen.util.location;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.amap.api.navi.model.NaviLatLng;
import com.zenvafen.activity.NaviLocationActivity;
import com.zenvafen.util.SystemUtil;
import com.zenvafen.view.MyAlertDialog;

/**********************************************************
* @文件名称：NaviLocationInit.java
* @文件描述：导航初始化类
**********************************************************/
public class NaviLocationInit {
    private double myStartLatitude, myStartLongitude;
    private double myEndLatitude,myEndLongitude;
    private Context mContext;

    public NaviLocationInit(Context context, double myStartLatitude, double myStartLongitude, double myEndLatitude, double myEndLongitude) {
        this.mContext = context;
        this.myStartLatitude = myStartLatitude;
        this.myStartLongitude = myStartLongitude;
        this.myEndLatitude = myEndLatitude;
        this.myEndLongitude = myEndLongitude;
        if (SystemUtil.isAvilible(context,"com.autonavi.minimap")){//判断是否安装高德地图
            try{
            // Only the end latitude and longitude go into this URI; the start coordinates are used
            // only by the in-app fallback.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("androidamap://navi?sourceApplication="+"聚电桩"+"&lat=" +
                            myEndLatitude + "&lon=" + myEndLongitude + "&dev=0&style=2"));
            // Pinning the package makes only that app receive the intent, so no app chooser is
            // offered.
            intent.setPackage("com.autonavi.minimap");
            context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                // Any launch failure, such as no activity resolving the URI, drops through to the
                // in-app navigation screen instead of ending with nothing shown.
                initView();
            }
        }else {
            MyAlertDialog.showHintToast("使用高德地图，里程更方便");
            initView();
        }

    }
    private void initView() {
        NaviLatLng mNaviStart = new NaviLatLng(myStartLatitude, myStartLongitude);// 起点位置
        NaviLatLng mNaviEnd = new NaviLatLng(myEndLatitude, myEndLongitude);// 终点位置
        // The points travel as NaviLatLng extras under the keys naviStart and naviEnd, and
        // NaviLocationActivity has to read these same keys.
        Intent intent = new Intent(mContext, NaviLocationActivity.class);
        intent.putExtra("naviStart",mNaviStart);
        intent.putExtra("naviEnd",mNaviEnd);
        mContext.startActivity(intent);
    }

}
