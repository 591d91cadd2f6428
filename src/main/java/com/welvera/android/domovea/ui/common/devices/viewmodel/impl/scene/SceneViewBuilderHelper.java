/*
 * Supplies the play and learn buttons for a scene device cell and reports whether learning is
 * allowed for it. Play sends its command directly on click. Learn first posts a confirmation
 * dialog to the handler's thread, and only a yes answer sends the learn command, from a new
 * background thread.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.scene;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.scene.CommandScene;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;

public class SceneViewBuilderHelper {

    /**
     * Bound to the Looper of the thread that constructs this helper, so it must be built on the UI
     * thread; Android's Handler constructor throws on a thread that has no Looper.
     */
    private final Handler handler = new Handler();

    private final CommandService commandService;

    private final Device dataObject;

    private final Resources resources;

    private final boolean allowLearning;

    // //////////////////////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTORS
    // //////////////////////////////////////////////////////////////////////////////////////////////

    public SceneViewBuilderHelper(final Device dataObject, CommandService commandService, Resources resources) {

        this.dataObject = dataObject;
        this.commandService = commandService;
        this.resources = resources;
        // True only when the learning key is present and its value equals "true" ignoring case,
        // following Boolean.parseBoolean: "TRUE" gives true, while "yes", "1" or an absent key
        // give false.
        allowLearning = dataObject.metadata.containsKey(MetadataEnum.SCENE_KNX_ALLOW_LEARNING.id) && Boolean.parseBoolean(dataObject.metadata.get(MetadataEnum.SCENE_KNX_ALLOW_LEARNING.id));
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////
    // PUBLIC
    // //////////////////////////////////////////////////////////////////////////////////////////////

    public boolean allowLearning() {
        // Computed once in the constructor, so later changes to the device metadata are not seen
        // here.
        return allowLearning;
    }

    /**
     * Each click sends a play command for the device, parsing its identifier at click time.
     */
    public UIButtonCommandConf getPlayCommand() {
        return new UIClickableButtonCommandConf(R.drawable.buttons_b_play, resources.getString(R.string.label_scene_action_launch), new Runnable() {
            @Override
            public void run() {
                CommandScene.play(commandService, BaseIdentifier.parse(dataObject));
            }
        });
    }

    /**
     * ctx must be able to host an AlertDialog, such as an Activity. The click runnable only posts
     * to handler, so it may itself run on any thread.
     */
    public UIButtonCommandConf getLearnCommand(final Context ctx) {
        return new UIClickableButtonCommandConf(R.drawable.buttons_b_record, resources.getString(R.string.label_scene_action_learn), new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(ctx);
                        dlgAlert.setTitle(R.string.edit_scene_popup_title);
                        dlgAlert.setMessage(R.string.edit_scene_popup_message);
                        dlgAlert.setPositiveButton(R.string.notifications_yes_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The learn command runs on a new thread, so the dialog's click
                                // callback returns without sending it itself.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CommandScene.learn(commandService, BaseIdentifier.parse(dataObject));
                                    }
                                }).start();
                            }
                        });
                        // A no answer does nothing beyond closing the dialog.
                        dlgAlert.setNegativeButton(R.string.notifications_no_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) { }
                        });
                        // Not cancelable, so back or a tap outside cannot dismiss it; the user has
                        // to choose yes or no.
                        dlgAlert.setCancelable(false);
                        dlgAlert.create().show();
                    }
                });
            }
        });
    }
}
