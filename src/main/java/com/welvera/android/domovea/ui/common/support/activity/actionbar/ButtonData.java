package com.welvera.android.domovea.ui.common.support.activity.actionbar;

import android.view.View;

/**
 * Wrapper sur un bouton de l'action bar.
 * 
 */
public class ButtonData extends AbstractButtonData {

    /**
     * False makes the helper replace the layout's background with bt_menubar and add 12 dp side
     * padding. True keeps the background from the layout.
     */
    private boolean useArrowBackground;

    /**
     * Cree un object decrivant un bouton.
     * 
     * @param clickListener Le listener a attacher au bouton.
     * @param contentDescription Le texte du bouton.
     * @param useArrowBackground true si l'on veut utiliser le fond fait avc une fleche idem Windows Phone,
     *                       false si l'on souhaite un bouton simple sans fleche
     */
    public ButtonData(View.OnClickListener clickListener, String contentDescription, boolean useArrowBackground) {
        super(clickListener, contentDescription);
        this.useArrowBackground = useArrowBackground;
    }


    /**
     * Retourne  si l'on doit utiliser le fond fait avc une fleche idem Windows Phone ou pas
     * @return true si l'on veut utiliser le fond fait avc une fleche idem Windows Phone,
     *              false si l'on souhaite un bouton simple sans fleche
     */
    public boolean isUsingArrowBackground() {
        return this.useArrowBackground;
    }   

    /**
     * Set si l'on doit utiliser le fond fait avc une fleche idem Windows Phone ou pas
     * @param useArrowBackground l'etat a affecter
     */
    public void setUseArrowBackground(boolean useArrowBackground) {
        // Read only when the button is drawn, so a change shows after the next draw, such as
        // refreshActionBarRightButton.
        this.useArrowBackground = useArrowBackground;
    }
    
}
