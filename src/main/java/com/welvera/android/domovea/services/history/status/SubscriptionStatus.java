package com.welvera.android.domovea.services.history.status;

/**
 * State of an energy subscription: the tariff that applies now. The identifier is the subscription
 * id (the SUBSCRIPTION_ID metadata of the metering devices).
 */
public class SubscriptionStatus extends AbstractStatusHistory {

	/** Server tariff id (Tariff.tariffId) of the tariff that applies now, 0 when unknown. */
	public final int currentTariffId;

	/** Measure family id of the subscription, see MeasureHistoryType. */
	public final int subscriptionType;

	public SubscriptionStatus(int subscriptionId, int subscriptionType, int currentTariffId) {
		super(subscriptionId);
		this.subscriptionType = subscriptionType;
		this.currentTariffId = currentTariffId;
	}
}
