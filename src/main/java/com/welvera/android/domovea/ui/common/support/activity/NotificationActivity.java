package com.welvera.android.domovea.ui.common.support.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.welvera.android.domovea.services.notifications.Notification;
import com.welvera.android.domovea.services.notifications.NotificationListener;
import com.welvera.android.domovea.services.notifications.NotificationService;
import com.welvera.android.domovea.services.notifications.NotificationSeverityEnum;
import com.welvera.android.domovea.services.notifications.NotificationTypeEnum;
import com.welvera.android.domovea.ui.common.notifications.DoorphoneNotificationDialogFragment;
import com.welvera.android.domovea.ui.common.notifications.MultipleNotificationDialogFragment;
import com.welvera.android.domovea.ui.common.notifications.SecurityNotificationDialogFragment;
import com.welvera.android.domovea.ui.common.notifications.SimpleNotificationDialogFragment;
import com.welvera.android.domovea.ui.common.support.fragment.DialogDomoveaFragment;

import java.util.List;

/**
 * Base activity that shows one notification popup at a time and keeps a security badge fragment in
 * sync with the NotificationService. Subclasses supply the badge click action and may disable the
 * popup or the badge.
 */
public abstract class NotificationActivity extends BindedAndConnectedDomoveaActivity implements NotificationListener {

    private static final String TAG = NotificationActivity.class.getSimpleName();

    private Handler handler = new Handler();
    /**
     * Guards currentNotification, notifFragment and currentSecurityNotificationId, since the
     * listener callbacks and the lifecycle checks all read and replace them.
     */
    private final Object lock = new Object();

    private Notification currentNotification;
    private DialogDomoveaFragment notifFragment;
    
    /** id de la derniere notification de securite non silencieuse */
    private String currentSecurityNotificationId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated activity can already hold a security fragment. It is rebound to this
        // instance's click action, because the action is set by a setter and not passed at
        // creation.
        if(savedInstanceState != null) {
            SecurityNotificationDialogFragment f = SecurityNotificationDialogFragment.findFragment(getSupportFragmentManager());
            if(f != null) {
                f.setSecurityButtonClickAction(notificationClickAction());
            }
        }
    }

    @Override
    protected void onManagerReady() {
        super.onManagerReady();
        // Registered here and again in onRestartAndManagerReady, and removed in onStop, so events
        // only arrive between a start and the next stop.
        manager.getBusinessService(NotificationService.class).addNotificationListener(this);
    }
    
    @Override
    protected void afterOnManagerReady() {
        super.afterOnManagerReady();
        // Runs once the manager is ready because the check reads security notifications from the
        // NotificationService.
        checkSecurityNotification();
    }
    
    
    @Override
    public void onRestartAndManagerReady() {
        super.onRestartAndManagerReady();
        manager.getBusinessService(NotificationService.class).addNotificationListener(this);
        checkSecurityNotification();
    }
    
    @Override
    public void onStop() {
        // Removal needs the manager. If it never became ready, the listener was never added.
        if(isManagerReady()) {

            manager.getBusinessService(NotificationService.class).removeNotificationListener(this);
        }
        super.onStop();
    }

    /**
     * La methode appelee quand une new notification est remontee et
     * isNotificationPopupAuthorized.
     */
    @Override
    public void fireNotificationRaised(List<Notification> notifications) {

        // When popups are not authorized, nothing is shown, but afterNotificationEvent still runs.
        if (isNotificationPopupAuthorized()) {

            boolean show;

            synchronized (lock) {
                // Suppression precedente de la dialog si necessaire
                if (notifFragment != null) {
                    if (notifFragment.isVisible()) {
                        notifFragment.dismiss();
                    }
                    notifFragment = null;
                    currentNotification = null;
                }

                // Picks the entry with the latest date. On equal dates the earlier list entry
                // wins. An empty list leaves it null.
                Notification lastNotification = null;
                for (Notification notification : notifications) {
                    if (lastNotification == null) {
                        lastNotification = notification;
                    } else if (notification.date.after(lastNotification.date)) {
                        lastNotification = notification;
                    }
                }

                // A non-informational doorphone notification takes priority over the count dialog,
                // even when several notifications arrive.
                if (lastNotification != null && lastNotification.notificationType == NotificationTypeEnum.DOORPHONE_NOTIFICATION
                        && lastNotification.notificationSeverity != NotificationSeverityEnum.INFORMATIONAL) {
                    currentNotification = lastNotification;
                    notifFragment = DoorphoneNotificationDialogFragment.newInstance(currentNotification, isTablet());
                } else if (notifications.size() == 1 || isTablet()) {

                    // With one notification, or on a tablet, a single dialog is shown for the last
                    // list entry. The informational test reads that same entry, and an
                    // informational one opens no dialog.
                    if (notifications.get(notifications.size() - 1).notificationSeverity != NotificationSeverityEnum.INFORMATIONAL) {

                        currentNotification = notifications.get(notifications.size() - 1);

                        switch (currentNotification.notificationType) {
                            case BASIC_NOTIFICATION:
                                notifFragment = SimpleNotificationDialogFragment.newInstance(currentNotification);
                                break;
                                
                            case EXTENDED_NOTIFICATION:
                                notifFragment = SimpleNotificationDialogFragment.newInstance(currentNotification);
                                break;
                                
                            case DOORPHONE_NOTIFICATION:
                                notifFragment = DoorphoneNotificationDialogFragment.newInstance(currentNotification, isTablet());
                                break;
                                
                            // An unknown type fails fast rather than silently showing nothing.
                            default:
                                throw new IllegalStateException("Unhandled notificationType : "+ currentNotification.notificationType);
                        }
                    }
                } else if (notifications.size() > 1) {

                    // Several notifications on a phone get a counter dialog, unless the most
                    // recent one is informational.
                    show = lastNotification != null && lastNotification.notificationSeverity != NotificationSeverityEnum.INFORMATIONAL;

                    if (show) {
                        // A null currentNotification next to a non-null notifFragment marks the
                        // counter dialog. fireNotificationDone relies on this pairing.
                        currentNotification = null;
                        notifFragment = MultipleNotificationDialogFragment.newInstance(notifications.size());
                    }
                }
                else {
                    // Reached only for an empty list on a phone. It returns before
                    // afterNotificationEvent.
                    Log.e(TAG, "fireNotificationRaised with no notification");
                    return;
                }

                if (notifFragment != null) {
                    // on ouvre le fragment
                    notifFragment.show(getSupportFragmentManager(), "notifFragment");
                }
            } // finsynchronized
        }

        afterNotificationEvent();
    }

    /**
     * La methode appelee quand une new notification de securite est remontee.
     */
    @Override
    public void fireSecurityNotificationRaised(List<Notification> securityNotifications) {        
        synchronized (lock) {
            checkSecurityNotification();
        }
        afterNotificationEvent();
    }

    /**
     * Methode appelee quand une notification devient Done
     */
    @Override
    public void fireNotificationDone(final String notificationId) {
        synchronized (lock) {

            // Counter dialog case: the count is refreshed on the handler's thread from the
            // service's remaining notifications.
            if (currentNotification == null && notifFragment != null) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            MultipleNotificationDialogFragment f;
                            synchronized (lock) {
                                f = (MultipleNotificationDialogFragment) notifFragment;
                            }
                            if (f == null) {
                                return;
                            }

                            NotificationService notificationService = manager.getBusinessService(NotificationService.class);
                            f.setCounter(notificationService.getNotications().size());
                        }
                        catch (ClassCastException e) {
                            Log.e(TAG, "fireNotificationDone if for MultipleNotificationDialogFragment with no MultipleNotificationDialogFragment fragment must not happen");
                        }

                    }
                });

            }
            // Sinon, on determine s'il s'agit du message courant. Si c'est le
            // cas
            // il faut le fermer.
            else if (notifFragment != null && currentNotification.notificationId.equals(notificationId)) {
                // Suppression de la dialog si elle est affichee et
                // correspondante
                if (notifFragment.isVisible()) {
                    // Closed only when the finished notification is the one shown. Other ids leave
                    // the popup open.
                    notifFragment.dismiss();
                }
                notifFragment = null;
                currentNotification = null;
            }

            else if (notificationId.equals(currentSecurityNotificationId)){
                //notification de securité
                currentSecurityNotificationId = null;
                // The finished notification was the badged security one, so the badge is
                // recomputed. It may switch to another notification or be removed.
                checkSecurityNotification();
            }
        }

        afterNotificationEvent();
    }

    /**
     * Methode appelee a la fin d'un traitement. On peut surcharger la methode
     * pour faire la mise a jour de l'UI.
     */
    protected void afterNotificationEvent() {

    }

    /**
     * Par defaut, on autorise l'affichage du popup.
     */
    protected boolean isNotificationPopupAuthorized() {
        // Override and return false to suppress notification popups in this activity.
        return true;
    }
    
    /**
     * Par défaut, on autorise l'affichage de la notification de securite.
     */
    protected boolean doShowSecurityNotification() {
        // Returning false skips both showing and removing the security badge.
        return true;
    }
    
    /**
     * Met a jour l'id de la derniere notification de securite non silencieuse
     * et affiche ou masque la notification de securite en consequence.
     */
    protected void checkSecurityNotification() {
        synchronized (lock) {
            // A null result means no security notification that is not silenced, which hides the badge.
            Notification lastSecurityNotification = getLastNotSilencedNotification(manager.getBusinessService(NotificationService.class).getSecurityNotifications());
            currentSecurityNotificationId = lastSecurityNotification == null ? null : lastSecurityNotification.notificationId;
            
            
            if (currentSecurityNotificationId != null){
                showSecurityNotification();                
            }
            else{
                hideSecurityNotification();
            }

            // showSecurityNotification does nothing when a badge already exists, so an existing
            // one gets its drawable and click action refreshed here.
            SecurityNotificationDialogFragment f = SecurityNotificationDialogFragment.findFragment(getSupportFragmentManager());
            if (f != null && lastSecurityNotification != null){
                f.updateDrawableResourceId(lastSecurityNotification.getDrawableResourceIdForBadge());
                f.setSecurityButtonClickAction(notificationClickAction());
            }
        }
    }
    
    

    private void showSecurityNotification() {
        // Only called when currentSecurityNotificationId is non-null, so this result is not null.
        Notification lastSecurityNotification = getLastNotSilencedNotification(manager.getBusinessService(NotificationService.class).getSecurityNotifications());

        
        //on regarde si l'activité implémente l'autorisation d'afficher
        if (doShowSecurityNotification() && SecurityNotificationDialogFragment.findFragment(getSupportFragmentManager()) == null) {
            // Created only when no badge fragment exists, so repeated checks never stack badges.
            SecurityNotificationDialogFragment f = SecurityNotificationDialogFragment.newInstance(lastSecurityNotification.getDrawableResourceIdForBadge());
            f.setSecurityButtonClickAction(notificationClickAction());
            f.show(getSupportFragmentManager());
        }
    }

    private void hideSecurityNotification() {
        //on regarde si l'activité implémente l'autorisation d'afficher
        if (doShowSecurityNotification()) {
            SecurityNotificationDialogFragment f = SecurityNotificationDialogFragment.findFragment(getSupportFragmentManager());
            if (f != null){
                
                // The badge is removed only if this activity shows badges at all.
                getSupportFragmentManager().beginTransaction().remove(f).commit();
            }
        }
    }

    /**
     * Returns the id of the last notification that is not silenced
     * 
     * @param notificationList
     * @return the notification id, or null
     */
    private String getLastNotSilencedNotificationId(List<Notification> notificationList) {

        Notification lastNotification = getLastNotSilencedNotification(notificationList);
       
        return lastNotification != null ? lastNotification.notificationId : null;
    }
    
    /**
     * Silenced entries are skipped. The first entry not silenced is taken, and a later one replaces
     * it only if it is heavier, or of equal weight and newer. Example: weights [2 silenced, 1] give
     * the second. A list with no entry that is not silenced gives null.
     */
    private Notification getLastNotSilencedNotification(List<Notification> notificationList) {
        Notification lastNotification = null;
        for (Notification notification : notificationList) {
            if (lastNotification == null && notification.isSilence() == false) {
                lastNotification = notification;
            } else if (notification.isSilence() == false && notification.weight() > lastNotification.weight()) {
                lastNotification = notification;

            } else if (notification.isSilence() == false && notification.weight() == lastNotification.weight() && notification.date.after(lastNotification.date)) {
                lastNotification = notification;
            }
        }

        return lastNotification;

    }
    
    /**
     * Retourne la fonction du listener callback 
     * @return
     */
    protected abstract Runnable notificationClickAction();
}
