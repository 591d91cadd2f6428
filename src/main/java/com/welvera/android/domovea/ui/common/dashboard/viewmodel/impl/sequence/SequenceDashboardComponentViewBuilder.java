/*
 * Builds the sequences dashboard tile, showing up to three upcoming sequence runs. The image-title
 * base builder gets its icon and title from the getters here. prepareBodypartForComponentView
 * inflates the body stub, which holds a "no sequences" label and three fixed occurrence rows, and
 * keeps those views in an OccurencesHolder. updateNextSequences then fills the rows from the
 * model, reading the model's sequences and sequenceOccurences lists in parallel by index.
 * updateModel swaps in a new model and redraws the same rows, so it needs the body to have been
 * inflated first.
 */
package com.welvera.android.domovea.ui.common.dashboard.viewmodel.impl.sequence;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Sequence;
import com.welvera.android.domovea.services.status.automation.SequenceOccurence;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardSequenceModel;
import com.welvera.android.domovea.ui.common.dashboard.viewmodel.impl.abstr.ImageTitleDashboardComponentViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;

import java.text.DateFormat;

public class SequenceDashboardComponentViewBuilder extends ImageTitleDashboardComponentViewBuilder {

    private static final String TAG = SequenceDashboardComponentViewBuilder.class.getSimpleName();
    
	/**
	 * Replaced by updateModel; updateNextSequences always reads the current value.
	 */
	private DashboardSequenceModel sequenceModel;

	/**
	 * Must match the three rows in the layout and the three ids in each lazy id array; a larger
	 * value would index past those arrays.
	 */
	private static final int MAX_OCCURENCES = 3;
	
	public SequenceDashboardComponentViewBuilder(DashboardSequenceModel sequenceAndOccurences, ViewBuilderArgs viewBuilderArgs) {
		super(sequenceAndOccurences, viewBuilderArgs);
		this.sequenceModel=sequenceAndOccurences;
	}
	
	@Override
	protected int getCategoryImageId() {
		return R.drawable.buttons_dash_prog;
	}

	@Override
	protected int getCategoryTitleid() {
		return R.string.sequences_key;
	}

	/**
	 * Null until the body stub is inflated; every update method dereferences it.
	 */
	private OccurencesHolder occurencesHolder;
	
	@Override
	protected void prepareBodypartForComponentView(View state) {
		// Handle state view
		if (state instanceof ViewStub) {
			ViewStub viewStub = (ViewStub) state;
			viewStub.setLayoutResource(R.layout.common_dashboard_viewmodel_impl_sequencesstatepartviewmodel);
			state = viewStub.inflate();
			
			// "Hook" the value views 
			occurencesHolder = new OccurencesHolder();
			// no element text
			occurencesHolder.noElementText  = (TextView)state.findViewById(R.id.no_sequences_text);
			// next occurences
			occurencesHolder.occurenceListHolder = new OccurenceHolder[MAX_OCCURENCES];
			// Row i is built from the i-th id of each id array, so the arrays and the holder array
			// share the same order.
			for (int i = 0; i < MAX_OCCURENCES; i++) {
				OccurenceHolder occurenceHolder = new OccurenceHolder();
				occurenceHolder.occurenceLayout = (LinearLayout) state.findViewById(getResourcesOccurencesLayout()[i]);
				occurenceHolder.occurenceDescText = (TextView) state.findViewById(getResourcesOccurencesDateText()[i]);	
				occurencesHolder.occurenceListHolder[i] = occurenceHolder;
			}
			
			// Init model state
			updateNextSequences();

		}
	}


	// Lazy loading Resources cache
	private static int[] resourcesOccurencesLayout = null;
	private static int[] resourcesOccurencesDateText = null;
	private static int[] resourcesOccurencesTitleText = null;

	
	/**
	 * Built on the first call and reused after that; the order of the ids fixes which layout row
	 * is row 0, 1 or 2.
	 */
	public static int[] getResourcesOccurencesLayout() {
		if (resourcesOccurencesLayout==null) {
			resourcesOccurencesLayout = new int[MAX_OCCURENCES];
			resourcesOccurencesLayout[0]= R.id.next_occurence_date_layout_1;
			resourcesOccurencesLayout[1]= R.id.next_occurence_date_layout_2;
			resourcesOccurencesLayout[2]= R.id.next_occurence_date_layout_3;
		}
		return resourcesOccurencesLayout;
	}
	
	public static int[] getResourcesOccurencesDateText() {
		if (resourcesOccurencesDateText==null) {
			resourcesOccurencesDateText = new int[MAX_OCCURENCES];
			resourcesOccurencesDateText[0]= R.id.next_occurence_date_text_1;
			resourcesOccurencesDateText[1]= R.id.next_occurence_date_text_2;
			resourcesOccurencesDateText[2]= R.id.next_occurence_date_text_3;
		}
		return resourcesOccurencesDateText;
	}
	
	// -- Simple Holder object to hold the single view stuff of a sequence next occurence STATE.
	protected static class OccurencesHolder {
		public TextView noElementText ;
    	public OccurenceHolder occurenceListHolder[];
	}
	protected static class OccurenceHolder {
		public LinearLayout occurenceLayout;
		public TextView occurenceDescText;
	}

	
	/**
	 * Must only be called after the body is inflated, since the redraw uses the holder.
	 */
	public void updateModel(DashboardSequenceModel model) {
		this.sequenceModel=model;
		updateNextSequences();
	}
	
	/**
	 * The default case covers three or more occurrences and shows only the first three; for
	 * example 5 occurrences fill rows 0 to 2 and hide the label. The sequences list must have at
	 * least as many entries as the rows that get filled.
	 */
	private void updateNextSequences() {
			// Display up to three next occurences or "nothing"
			switch(sequenceModel.sequenceOccurences.size()){
			case 0 : displayNoElementLabel(true); 
				hideOccurenceView(0); hideOccurenceView(1); hideOccurenceView(2);
				break;
			case 1 : displayNoElementLabel(false); 
				updateOccurenceView(0, sequenceModel.sequences.get(0), sequenceModel.sequenceOccurences.get(0)); 
				hideOccurenceView(1); hideOccurenceView(2);
				break;
			case 2 : displayNoElementLabel(false); 
				updateOccurenceView(0, sequenceModel.sequences.get(0), sequenceModel.sequenceOccurences.get(0));
				updateOccurenceView(1, sequenceModel.sequences.get(1), sequenceModel.sequenceOccurences.get(1));
				hideOccurenceView(2);
				break;
			default : displayNoElementLabel(false); 
				updateOccurenceView(0, sequenceModel.sequences.get(0), sequenceModel.sequenceOccurences.get(0));
				updateOccurenceView(1, sequenceModel.sequences.get(1), sequenceModel.sequenceOccurences.get(1));
				updateOccurenceView(2, sequenceModel.sequences.get(2), sequenceModel.sequenceOccurences.get(2));
				break;
			}
	}

	/**
	 * A null occurrence hides its row. Otherwise the text is the date, a space, the time, then two
	 * spaces and the sequence name; a null sequence leaves just the date and time and logs an
	 * error.
	 */
	private void updateOccurenceView(int idx, Sequence sequence, SequenceOccurence occurence) {
		if (occurence!=null) {
			// Update the datetime & title (hidden if null)
			OccurenceHolder occurenceHolder = occurencesHolder.occurenceListHolder[idx];
			occurenceHolder.occurenceLayout.setVisibility(View.VISIBLE);
			occurenceHolder.occurenceDescText.setVisibility(View.VISIBLE);
			// The formats come from the view's context on each update, so they follow the device
			// locale and its 12 or 24 hour setting.
			Context context = occurenceHolder.occurenceDescText.getContext();
			// Get formater, synchronized with device preferences (24h etc)
			DateFormat df = android.text.format.DateFormat.getDateFormat(context);
	        DateFormat tf = android.text.format.DateFormat.getTimeFormat(context);
	        // Update text views with formatted display 
	        String sequenceDesc = df.format(occurence.scheduledDate.getTime())+" "+tf.format(occurence.scheduledDate.getTime());
			if (sequence!=null) {
				sequenceDesc = sequenceDesc+"  " + sequence.objectName;
			} else {
				Log.e(TAG, " unhandled Sequence for occurence : "+occurence.identifier); 
			}
			occurenceHolder.occurenceDescText.setText(sequenceDesc);
			
		} else {
			hideOccurenceView(idx);
		}
	}
	
	/**
	 * Only the row layout goes GONE; updateOccurenceView sets both the layout and the text back to
	 * VISIBLE when the row is reused.
	 */
	private void hideOccurenceView(int idx) {
		occurencesHolder.occurenceListHolder[idx].occurenceLayout.setVisibility(View.GONE);
	}
	
	/**
	 * The label is GONE rather than INVISIBLE when hidden, so it takes no space next to the rows.
	 */
	private void displayNoElementLabel(boolean display){
		int v = View.GONE;
		if(display) {
			v = View.VISIBLE ;
		} 
		occurencesHolder.noElementText.setVisibility(v);
	}

}
