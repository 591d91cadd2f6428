// Stand-in for the house-server maker's client library (Welvera.Open.Common.CommunicationLayer
// .ContractsV2, its data contracts), which no registry serves: a small replacement written from
// its callers in this project.
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

/**
 * An energy subscription of the house.
 */
public class Subscription {

	/** Subscription id (the SUBSCRIPTION_ID metadata of its metering devices). */
	public int Id;
	/** Measure family id of the subscription, see MeasureHistoryType. */
	public int SubscriptionType;
	/** Server tariff id of the tariff that applies now, 0 when unknown. */
	public int CurrentTariffId;

	public Subscription() {
	}

	public Subscription(int subscriptionType) {
		this.SubscriptionType = subscriptionType;
	}
}
