// Stand-in for the house-server maker's client library (Welvera.Open.Common.CommunicationLayer
// .ContractsV2, its data contracts), which no registry serves: a small replacement written from
// its callers in this project.
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

/**
 * Second version of the subscription contract: it also tells production from consumption.
 */
public class SubscriptionV2 extends Subscription {

	public boolean IsProduction;

	public SubscriptionV2() {
	}

	public SubscriptionV2(int subscriptionType, boolean isProduction) {
		super(subscriptionType);
		this.IsProduction = isProduction;
	}
}
