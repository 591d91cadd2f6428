package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.abstr;

import android.widget.ImageView;

import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.ui.common.devices.tools.IconUtils;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;

/**
 * Builder for viewmodel to display objects with a name, a description and an icon.<br />
 * 
 * 
 */
public abstract class ResourceDataObjectViewBuilder<T extends DataObject> extends StandardModelViewBuilder<T> {

	private String descriptionCache;

	/**
	 * Field initializers run after super(...) returns, so the workers and the resolver read here
	 * have already been copied from the builder arguments.
	 */
	private IconUtils iconUtils = new IconUtils(this.imageWorker, this.resourceWorker, this.resourceIdByNameResolver);

	/**
	 * Constructor
	 * 
	 * @param interactiveObject
	 *        the object managed by this view model
	 * @param builderArgs
	 *        the arguments for this builder
	 */
	public ResourceDataObjectViewBuilder(T interactiveObject, ViewBuilderArgs builderArgs) {
		super(interactiveObject, builderArgs);
	}


	/**
	 * Loads the data object associated icon into an imageview
	 * 
	 * @param view
	 *        the view where to load the icon
	 */
	protected void loadDataObjectIcon(ImageView view) {
		this.iconUtils.asyncloadDataObjectIcon(this.dataObject, view);
	}

	/**
	 * The description is computed once per builder from directParents. A null result is not
	 * cached, so it is asked for again on each call.
	 */
	protected String getDescription() {
		if (this.descriptionCache == null) {
			this.descriptionCache = this.dataObject.getDescription(directParents);
		}
		return this.descriptionCache;
	}

}
