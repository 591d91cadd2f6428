package com.welvera.android.domovea.ui.common.support.activity.actionbar;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.services.ServicesContext;

/**
 * Implementation de base de {@link ActionBarHelper}.
 * <p>
 * Contient les Methodes communes aux versions et implementations.
 * 
 */
public class ActionBarHelperBase extends ActionBarHelper {

    /**
     * Constructeur.
     * 
     * @param activity
     */
    protected ActionBarHelperBase(ActionBarActivity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must happen before the activity's content is set, because Android refuses window feature
        // requests after that. ActionBarActivity catches the refusal.
        mActivity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        // Utilisation du custom ActionBar (android 2.0)
        mActivity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, mActivity.getActionBarLayoutId());

        // Every activity that reaches post-create becomes the current activity in the shared
        // ServicesContext.
        ServicesContext.getInstance().currentActivity = mActivity; // update
                                                                   // currentActivity

        setupActionBar();
    }

    @Override
    public void onTitleChanged(CharSequence title, int color) {
        // The title view is absent until the custom title layout is installed, so updates before
        // that are ignored.
        TextView t = (TextView) mActivity.findViewById(R.id.title);
        if (t != null) {
            t.setText(title);
        }
    }

    /**
     * Cherche la fausse barre d'action compatible 2.0.
     * 
     * @return La barre d'action, ou null si absente.
     */
    private ViewGroup getCustomActionBar() {
        return (ViewGroup) mActivity.findViewById(R.id.actionbar_compat);
    }

    /**
     * Branchement de la barre d'actions avec les données de mActivity.
     */
    private void setupActionBar() {
        // Setup ActionBar
        ViewGroup actionBar = getCustomActionBar();
        // A layout without the bar gets no setup here. The enable and refresh methods below do
        // nothing when the bar is absent.
        if (actionBar != null) {
            drawLeftButton(actionBar);
            // Setup Title
            TextView titleText = (TextView) actionBar.findViewById(R.id.title);
            titleText.setText(mActivity.getActionBarTitle());

            // TODO faire un condition de resource qui appliquer toutes les infos
            // de tablet
            // afficher ou pas le globe
            boolean isTablet = actionBar.getResources().getBoolean(R.bool.isTablet);
            // The globe marks a non-local connection and appears only on phones.
            if (mActivity.isCurrentConnectionLocal() == false && isTablet == false) {
                titleText.setBackgroundResource(R.drawable.globe_right);
            }

            // Setup Right ImageButton
            drawRightButton(actionBar);
        }
    }

    @Override
    public void setEnableActionBarRightButton(boolean aEnable) {
        // Setup ActionBar
        ViewGroup actionBar = getCustomActionBar();
        if (actionBar == null) {
            return;
        }
        ImageButton actionButton = (ImageButton) actionBar.findViewById(R.id.right_button);
        Button actionTextButton = (Button) actionBar.findViewById(R.id.right_text_button);

        actionButton.setEnabled(aEnable);
        actionTextButton.setEnabled(aEnable);
    }

    @Override
    public void setEnableActionBarLeftButton(boolean aEnable) {
        // Setup ActionBar
        ViewGroup actionBar = getCustomActionBar();
        if (actionBar == null) {
            return;
        }
        Button actionTextButton = (Button) actionBar.findViewById(R.id.left_button);

        actionTextButton.setEnabled(aEnable);
    }

    @Override
    public void refreshActionBarRightButton() {
        ViewGroup actionBar = getCustomActionBar();
        if (actionBar != null) {
            drawRightButton(actionBar);
        }
    }

    @Override
    public void refreshActionBarLeftButton() {
        ViewGroup actionBar = getCustomActionBar();
        if (actionBar != null) {
            drawLeftButton(actionBar);
        }
    }

    /**
     * Fonction pour afficher le boutton gauche de l actionBar
     * 
     * @param actionBar la barre d'action
     */
    private void drawLeftButton(ViewGroup actionBar) {
        ButtonData actionTextButtonData = mActivity.getActionBarLeftButton();
        Button actionTextButton = (Button) actionBar.findViewById(R.id.left_button);
        // Setup Left Only Text button

        if (actionTextButtonData != null) {
            actionTextButton.setVisibility(View.VISIBLE);
            actionTextButton.setContentDescription(actionTextButtonData.getText());
            actionTextButton.setText(actionTextButtonData.getText());
            actionTextButton.setOnClickListener(actionTextButtonData.getClickListener());
            // Without the arrow background, the plain bar background gets 12 dp horizontal
            // padding. At a density of 2.0 that is 24 px on each side.
            if (actionTextButtonData.isUsingArrowBackground() == false) {

                actionTextButton.setBackgroundResource(R.drawable.bt_menubar);
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                        mActivity.getResources().getDisplayMetrics());
                actionTextButton.setPadding(padding, actionTextButton.getPaddingTop(), padding,
                        actionTextButton.getPaddingBottom());

            }
        }
        else {
            // INVISIBLE rather than GONE, so the empty left slot keeps its space in the layout.
            actionTextButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fonction pour afficher le boutton droit de l actionBar
     * 
     * @param actionBar la barre d'action
     */
    private void drawRightButton(ViewGroup actionBar) {
        AbstractButtonData actionButtonData = mActivity.getActionBarRightButton();
        ImageButton actionButton = (ImageButton) actionBar.findViewById(R.id.right_button);
        Button actionTextButton = (Button) actionBar.findViewById(R.id.right_text_button);

        // Only one right view is shown: the image button for ImageButtonData, the text button for
        // ButtonData. Visibility is set on both views.
        if (actionButtonData != null && (actionButtonData instanceof ImageButtonData)) {
            ImageButtonData imageActionButtonData = (ImageButtonData) actionButtonData;

            actionButton.setContentDescription(imageActionButtonData.getText());
            actionButton.setImageResource(imageActionButtonData.getDrawableResId());
            actionButton.setOnClickListener(imageActionButtonData.getClickListener());
            actionButton.setVisibility(View.VISIBLE);
            actionTextButton.setVisibility(View.GONE);

        }
        else if (actionButtonData != null && (actionButtonData instanceof ButtonData)) {
            ButtonData actionTextButtonData = (ButtonData) actionButtonData;
            actionTextButton.setContentDescription(actionTextButtonData.getText());
            actionTextButton.setText(actionTextButtonData.getText());
            actionTextButton.setOnClickListener(actionTextButtonData.getClickListener());
            if (actionTextButtonData.isUsingArrowBackground() == false) {

                actionTextButton.setBackgroundResource(R.drawable.bt_menubar);
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                        mActivity.getResources().getDisplayMetrics());
                actionTextButton.setPadding(padding, actionTextButton.getPaddingTop(), padding, actionTextButton.getPaddingBottom());

            }
            actionTextButton.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.GONE);

        }
        else {
            // With no right data, the image button keeps its space while the text button is
            // removed from layout.
            actionButton.setVisibility(View.INVISIBLE);
            actionTextButton.setVisibility(View.GONE);
        }
    }

}
