package com.welvera.android.domovea.ui.common.support.activity.actionbar;

import android.os.Bundle;
import android.util.AndroidRuntimeException;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.support.activity.NotificationActivity;

/**
 * Classe mere de toutes les activités qui desirent avoir
 * une ActionBar (ou une fausse ActionBar compatbile 2.0).
 * 
 * Cette classe branche(notamment) une {@link ActionBarHelper} qui sera une
 * {@link ActionBarHelperBase}.
 * 
 */
public abstract class ActionBarActivity extends NotificationActivity {
    /**
     * Built during field initialization, so the helper holds this activity before onCreate runs.
     */
    private final ActionBarHelper mActionBarHelper = ActionBarHelper.createInstance(this);
    private boolean noTitle = false;

    /**
     * Retourne l'helper de gestion des actions bar.
     */
    protected ActionBarHelper getActionBarHelper() {
        return mActionBarHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper requests the custom title window feature. Android throws
        // AndroidRuntimeException if that request is refused, and then the custom bar is skipped
        // for this activity's lifetime.
        try {
            mActionBarHelper.onCreate(savedInstanceState);
        }
        catch (AndroidRuntimeException e) {
            // la demande de titre personnalise a echoue : pas de titre.
            noTitle = true;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Without the custom title, the bar views do not exist, so setup and title updates are
        // skipped.
        if (!noTitle) {
            mActionBarHelper.onPostCreate(savedInstanceState);
        }
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        if (!noTitle) {
            mActionBarHelper.onTitleChanged(title, color);
        }
        super.onTitleChanged(title, color);
    }

    /**
     * Retourne l'identifiant de la resources de layout de la barre d'actions.
     * <p>
     * Par defaut : {@link R.layout#actionbar_compat}.
     * 
     */
    public int getActionBarLayoutId() {
        // An overriding layout must contain the actionbar_compat group and the title and button
        // ids that ActionBarHelperBase looks up.
        return R.layout.actionbar_compat;
    }

    /**
     * Permet d'activier ou de desactiver le bouton de droite.
     * 
     * @param enabled
     */
    public void setEnableActionBarRightButton(boolean enabled) {
        mActionBarHelper.setEnableActionBarRightButton(enabled);
    }

    /**
     * Permet d'activier ou de desactiver le bouton de gauche.
     * 
     * @param enabled
     */
    public void setEnableActionBarLeftButton(boolean enabled) {
        mActionBarHelper.setEnableActionBarLeftButton(enabled);
    }

    /**
     * refresh le bouton droit de la barre d action
     */
    protected void refreshActionBarRightButton() {
        mActionBarHelper.refreshActionBarRightButton();
    }

    // Contentu de l'action Bar

    /**
     * Retourne le texte du titre de l'action bar.
     * 
     * @return Le titre.
     */
    public abstract CharSequence getActionBarTitle();



    /**
     * Retourne un objet {@link ButtonData} decrivant le bouton de gauche de
     * l'action bar. Retourne <code>null</code> si l'on ne souhaite pas de bouton
     * de gauche.
     */
    public abstract ButtonData getActionBarLeftButton();

    /**
     * Retourne un objet {@link AbstractButtonData} decrivant le bouton de droite de
     * l'action bar. Retourne <code>null</code> si l'on ne souhaite pas de bouton
     * de droite.
     */
    public abstract AbstractButtonData getActionBarRightButton();
    
    /**
     * Retourne true si la connetion courante est en local 
     */
    public abstract boolean isCurrentConnectionLocal();
}
