/*
 * Picks and inflates a camera grid layout sized to the camera count, and stores its camera views
 * in a holder set as the view's tag; render reads that tag back, so it works only on views
 * returned by inflate.
 */
package com.welvera.android.domovea.ui.tablet.cameras;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.common.support.tools.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

public class CameraGridViewBuilder {

	public static View inflate (ViewStub vs, int nbCamera){
		CameraGridPositioningEnum camPositioning;
		// Only 2 and 3 have their own positioning; any other count, including 0, 1 or more than 3,
		// uses the shared one.
		switch(nbCamera){
			case 2 : camPositioning = CameraGridPositioningEnum.CAMERA_GRID_POSITIONING_2_CAMERAS; break;
			case 3 : camPositioning = CameraGridPositioningEnum.CAMERA_GRID_POSITIONING_3_CAMERAS; break;
			default: camPositioning = CameraGridPositioningEnum.CAMERA_GRID_POSITIONING_OTHERS_CAMERAS; break;
		}
		
		String layoutName = "tablet_cameras_viewmodel_impl"+
				 "_tools_"+camPositioning.getValue()+"cameras";
		 
		int layoutId = ResourceHelper.getLayoutIdByName(layoutName,vs.getContext());
		 
		// A layout id of 0 is treated as meaning no layout has that name, so the method stops
		// instead of inflating a stub with no layout set.
		if(layoutId == 0) throw new IllegalStateException("Can't render view with : "+
				 camPositioning+" camera(s). You need to define the layout : "+layoutName);
		 
		vs.setLayoutResource(layoutId);
		 
		View view = vs.inflate();
		 
		CameraViewHolder holder = new CameraViewHolder();
		 
		// Collects views named camera_1 up to camera_N in order, where N is the positioning's
		// value; if it were 2, camera_1 and camera_2 would be collected.
		for (int i=0; i<camPositioning.getValue(); i++){
			holder.cameras.add((CameraBasicControlView)view.findViewById(
			ResourceHelper.getRessourceIdByName("camera_"+(i+1),view.getContext())));
		}
		 
		view.setTag(holder);
		 
		return view;
	}
	
	public void render (View v, List<DataObject> camerasToDisplay){
		CameraViewHolder cameraHolder = (CameraViewHolder) v.getTag();
		for (int i=0; i<cameraHolder.cameras.size(); i++){
			CameraBasicControlView cameraView = cameraHolder.cameras.get(i);
			// Slots beyond the list are made invisible rather than gone, so the grid keeps its
			// shape.
			if(i >= camerasToDisplay.size()){
				cameraView.setVisibility(View.INVISIBLE);
				continue;
			}
			
			if(!RightsUtils.hasSnapshotRight(camerasToDisplay.get(i))){
				cameraView.disableButtons();
			}
			
			cameraView.setVisibility(View.VISIBLE);
		}
	}
	
	protected static class CameraViewHolder{
		 public List<CameraBasicControlView> cameras;
		 
		 public CameraViewHolder(){
			 this.cameras = new ArrayList<CameraBasicControlView>();
		 }
	}
}
