/*
 * Opens the energy screen from a dashboard cell. gotToEnergyActivityWithEnergyType builds an
 * explicit intent for EnergyActivity that carries the energy type and the group under fixed extra
 * keys. It then starts that intent from the context given at construction.
 */
package com.welvera.android.domovea.ui.smartphone.dashboard.viewbuilder;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.MultiEnergySynthesis;
import com.welvera.android.domovea.ui.common.support.view.GreyedImageButton;
import com.welvera.android.domovea.ui.smartphone.energy.EnergyActivity;

    public class EnergySynthesisHelper {

        /**
         * The context used both to build the intent and to start the activity.
         */
        private Context context;
        private ImageView electricTrendImage;
        private TextView electricCost;
        private TextView electricPower;
        private GreyedImageButton electricButton;
        private GreyedImageButton waterButton;
        private ImageView waterTrendImage;
        private TextView waterTrendText;
        private TextView waterCost;
        private TextView waterPower;
        private GreyedImageButton gasbutton;
        private ImageView gasTrendImage;
        private TextView gasTrendText;
        private TextView gasCost;
        private TextView gasPower;
        private TextView electricTrendText;

        public EnergySynthesisHelper(Context context) {
            this.context = context;
        }


        public void gotToEnergyActivityWithEnergyType(MultiEnergySynthesis.EnergyTypeEnum _enum, Group group) {
            final Intent energySynthesisIntent = new Intent(context, EnergyActivity.class);
            // The cast selects the Parcelable overload of putExtra, so the enum type must
            // implement Parcelable or the cast fails at runtime; the receiving screen reads it
            // back under this same key.
            energySynthesisIntent.putExtra("energytypeintentkey", (Parcelable) _enum);
            energySynthesisIntent.putExtra("groupkey", group);
            context.startActivity(energySynthesisIntent);
        }

    }
