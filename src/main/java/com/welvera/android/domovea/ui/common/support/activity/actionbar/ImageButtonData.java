package com.welvera.android.domovea.ui.common.support.activity.actionbar;

import android.view.View;

/**
 * Bouton image de l'action bar : une image, son listener et un texte servant de description.
 * 
 */
public class ImageButtonData extends AbstractButtonData {

    private final int drawableResId;

    /**
     * Cree un objet decrivant un bouton image.
     * 
     * @param drawableResId L'identifiant de l'image du bouton.
     * @param clickListener Le listener a attacher au bouton.
     * @param contentDescription La description du bouton, peut etre null.
     */
    public ImageButtonData(int drawableResId, View.OnClickListener clickListener, String contentDescription) {
        super(clickListener, contentDescription);
        this.drawableResId = drawableResId;
    }

    /**
     * Retourne l'identifiant de l'image du bouton.
     */
    public int getDrawableResId() {
        return drawableResId;
    }
}
