package com.welvera.android.domovea.ui.common.automation.model;

import com.welvera.android.domovea.connector.common.CategoryEnum;

import java.util.List;

/**
 * The actions of a step that command objects of one category.
 */
public class StepCategoryModel {

	public CategoryEnum category;
	public List<StepActionModel> stepActionDtos;
}
