package com.welvera.android.domovea.ui.common.support.activity.actionbar;

import android.os.Bundle;

/**
 * Interface decrivant les services necessaires a l'utilisation d'une action
 * bar, ou d'une fausse action bar compatible 2.0.
 */
public abstract class ActionBarHelper {

    /**
     * Instance de l'activité branchée sur cet helper.
     */
    protected ActionBarActivity mActivity;

    /**
     * Retourne une instance de l'helper, toujours une instance de
     * {@link ActionBarHelperBase}.
     * 
     * @param activity Une activite pour le controle de l'action bar.
     * @return Une instance de l'helper.
     */
    public static ActionBarHelper createInstance(ActionBarActivity activity) {
            // Always the base implementation. There is no selection by platform version.
            return new ActionBarHelperBase(activity);

    }

    protected ActionBarHelper(ActionBarActivity activity) {
        // The helper keeps this activity for its whole lifetime and calls back into it for titles
        // and button data.
        mActivity = activity;
    }

    /**
     * Methode a appeler depuis la methode {@link Activity#onCreate(Bundle)}.
     * @param savedInstanceState Voir {@link Activity#onCreate(Bundle)}.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    /**
     * Methode a appeler depuis la methode
     * {@link Activity#onPostCreate(Bundle)}.
     * 
     * @param savedInstanceState Voir {@link Activity#onPostCreate(Bundle)}.
     */
    public void onPostCreate(Bundle savedInstanceState) {
    }

    /**
     * Methode a appeler depuis la methode
     * {@link Activity#onTitleChanged(CharSequence, int)}.
     * 
     * @param title Voir {@link Activity#onTitleChanged(CharSequence, int)}.
     * @param color Voir {@link Activity#onTitleChanged(CharSequence, int)}.
     */
    public void onTitleChanged(CharSequence title, int color) {
    }

    /**
     * Permet d'activier ou de desactiver le bouton de droite.
     * 
     * @param aEnable
     */
    public abstract void setEnableActionBarRightButton(boolean aEnable);

    /**
     * Permet d'activier ou de desactiver le bouton de gauche.
     * 
     * @param aEnable
     */
    public abstract void setEnableActionBarLeftButton(boolean aEnable);
    
    /**
     * refresh le bouton droit de la barre d action
     */
    public abstract void refreshActionBarRightButton();


    /**
     * refresh le bouton gauche de la barre d action
     */
    public abstract void refreshActionBarLeftButton();
}
