/*
 * Unchecked IllegalStateException subtype with no fields, message or behaviour.
 */
package com.welvera.android.domovea.ui.common.multienergy.data.dto;

public class EnergyLoadingCancelledException extends IllegalStateException { }
