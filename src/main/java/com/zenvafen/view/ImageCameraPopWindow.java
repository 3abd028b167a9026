/*
 * Bottom-anchored popup offering a camera capture or a gallery pick. Each choice starts the
 * matching system activity for a result from the hosting Activity, which must handle TAKE_PICTURE
 * and CHOOSE_PICTURE in onActivityResult. Every button, and a tap on the root layout, dismisses
 * the popup.
 */
package com.zenvafen.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zenvafen.activity.R;

public class ImageCameraPopWindow extends PopupWindow implements View.OnClickListener  {

    private static final int CHOOSE_MAP_ADDRESS = 4 ;
    /**
     * Request codes the host activity receives back in onActivityResult to tell a photo taken from
     * a photo picked.
     */
    public static final int TAKE_PICTURE  = 1;   //拍照的key值
    public static final int CHOOSE_PICTURE  = 2;  //选择照片的key值
    
    /**
     * Must be an Activity, since openCamera and openPhoto cast it to start activities for a
     * result.
     */
    private Context context;
    private LinearLayout linearPopup;
    public ImageCameraPopWindow(Context context){
        this.context = context;
    	View viewPop = LayoutInflater.from(context).inflate(R.layout.image_camera_pop_window, null);
    	linearPopup = (LinearLayout)viewPop.findViewById(R.id.ll_popup);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable and outside-touchable lets a back press or a tap outside the popup
        // dismiss it.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setContentView(viewPop);
        
        // The root layout also routes to onClick, so tapping it dismisses the popup the same way
        // cancel does.
        RelativeLayout Parent = (RelativeLayout) viewPop.findViewById(R.id.parent);
        Parent.setOnClickListener(this);
        Button Camera = (Button) viewPop.findViewById(R.id.item_popupwindows_camera);
        Camera.setOnClickListener(this);
		Button Photo = (Button) viewPop.findViewById(R.id.item_popupwindows_Photo);
		Photo.setOnClickListener(this);
		Button Cancel = (Button) viewPop.findViewById(R.id.item_popupwindows_cancel);
		Cancel.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		// Each case first starts the chosen intent, if any, then dismisses and stops any animation
		// running on the button panel.
		switch (v.getId()) {
		case R.id.parent:
		case R.id.item_popupwindows_cancel:
			this.dismiss();					
			linearPopup.clearAnimation();
			break;
		case R.id.item_popupwindows_camera:
			openCamera();
			dismiss();
			linearPopup.clearAnimation();
			break;
		case R.id.item_popupwindows_Photo:
			openPhoto();
			dismiss();
			linearPopup.clearAnimation();
			break;
		}
	}
	/**
	 * 打开相机
	 */
	private void openCamera(){
	    // No output URI is set, so the camera app is expected to return only a small bitmap in the
	    // result intent's data extra rather than a full-size file.
	    Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    ((Activity) context).startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}
	
	private void openPhoto(){
		Intent intentIamge = new Intent(Intent.ACTION_PICK, null);
		// Limits the pick to images in shared external storage; the chosen item's content URI
		// comes back as the result intent's data.
		intentIamge.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
		((Activity) context).startActivityForResult(intentIamge, CHOOSE_PICTURE);
	}

	/**
	 * 显示到底部
	 * @param parent
	 */
	public void show(View parent) {
		// BOTTOM gravity with zero offsets places the popup flush with the bottom of the window
		// that holds parent.
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}
}
