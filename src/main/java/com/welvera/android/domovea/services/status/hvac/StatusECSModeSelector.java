package com.welvera.android.domovea.services.status.hvac;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.status.AbstractStatusObject;
import com.welvera.android.domovea.services.status.other.PriorityStateEnum;

/**
 * Implementation of {@link StatusObject} for {@link Service} 'ECSModeSelector'
 *
 */
public class StatusECSModeSelector extends AbstractStatusObject {

    /** State of ECS Object ON, OFF */
    public Boolean state;

    /** Priority State */
    public PriorityStateEnum priorityState;

    /** System State (Automatic, Skipped On, Skipped Off) */
    public ECSSystemStateEnum ecsSystemState;

    /**
     * Public constructor of StatusObject
     *
     * @see {@link Service}
     *
     * @param identifier
     */
    public StatusECSModeSelector(BaseIdentifier identifier) {
        // All three fields are references and stay null until assigned. A null state is not the
        // same as OFF.
        super(identifier);
    }
}
