/*
 * Base dashboard tile: every constructor inflates the layout given by the subclass's
 * getDashboardItemLayoutid, keeps the root in view, finds the component view stub in it and adds
 * the root as a child of this FrameLayout. The abstract method is called from the base
 * constructor, so an override must return a fixed resource id and must not read its own subclass
 * fields, which are still unset at that moment. setActionOntouch makes a click anywhere on the
 * tile run the given action.
 */
package com.welvera.android.domovea.ui.common.dashboard.view.abstr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.welvera.android.domovea.R;

/**
 * View used in the dashboard.
 */
public abstract class DashboardItemView extends FrameLayout {

	/** View stub allowing to inflate a layout when a component is binded to the dashboard item. */
	protected ViewStub componentpartViewStub;
	
    protected View view;
    
    protected Context context;

    public DashboardItemView(Context context) {
        super(context);

        initView(context, null);
    }

    public DashboardItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView(context, null);
    }

    public DashboardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context, null);
    }

    
    public ViewStub getComponentpartViewStub() {
        return componentpartViewStub;
    }

    private void initView(Context context, AttributeSet attrs) {
    	LayoutInflater infl = (LayoutInflater) context.getSystemService(
    			Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with no parent, so layout_ attributes on the XML root are not applied and
		// addView gives the root default FrameLayout parameters.
		view = infl.inflate(getDashboardItemLayoutid(), null);
		
		componentpartViewStub = (ViewStub) view.findViewById(R.id.component_viewstub);

		this.context = context;

        addView(view);
    }


    /**
     * Configure the runnable action whenever the view is tapped.
     * @param action
     */
    public void setActionOntouch(final Runnable action) {
    	
    	setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				 action.run();				
			}
		});
    }
    
    protected abstract int getDashboardItemLayoutid();

}
