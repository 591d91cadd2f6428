package com.welvera.android.domovea.ui.common.automation.dataSource;

/**
 * How steps are shown: LIST is the day's timeline (a step row switches the whole step or opens
 * its detail), DETAIL is the detail of one step (each action row switches that action alone).
 */
public enum StepLevelMode {
	LIST,
	DETAIL
}
