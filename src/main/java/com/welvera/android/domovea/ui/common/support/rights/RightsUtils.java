package com.welvera.android.domovea.ui.common.support.rights;

import com.welvera.android.domovea.bo.DataObject;

/**
 * Ein Satz von Dienstprogramm für die Verwaltung von Rechten auf den Geräten.
 */
public class RightsUtils
{

    /**
     * device must not be null; its rights field is read directly.
     */
    public static boolean hasCommandRight(DataObject device)
    {
        return hasRight(device.rights, RightEnum.COMMAND);
    }

    public static boolean hasScheduleRight(DataObject device)
    {
        return hasRight(device.rights, RightEnum.SCHEDULE);
    }

    public static boolean hasSnapshotRight(DataObject device)
    {
        return hasRight(device.rights, RightEnum.SNAPSHOT);
    }

    /**
     * Bestimmt, ob die Rechte eines {@link DataObject} das Recht {@link RightEnum} enthalten.
     * 
     * Rechte werden auf einer Bit-Maske kodiert. Ein Recht stellt ein Bit dar. 
     * 
     * @param objectRights  Rechte
     * @param right Recht
     * @return true, falls das Recht gesetzt ist
     */
    private static boolean hasRight(int objectRights, RightEnum right)
    {
        boolean hasRight = false;
        
        // 7 grants every right and 0 grants none, which matches the bit test; all other values are
        // checked bitwise.
        if (objectRights == 7 /* alle 3 Rechte gewählt */)
        {
            hasRight = true;
        }
        else if (objectRights == 0 /* leer */)
        {
            hasRight = false;
        }
        else
        {
            // Example: rights 5 (COMMAND|SNAPSHOT) gives true for COMMAND (5&1=1) and false for
            // SCHEDULE (5&2=0).
            hasRight = (right.getMask() & objectRights) == right.getMask();
        }
        return hasRight;
    }

}
