// Stand-in for the house-server maker's client library (Welvera.Open.Common.CommunicationLayer
// .ContractsV2, its data contracts), which no registry serves: a small replacement written from
// its callers in this project.
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

/**
 * A measured property of a device, as the server describes it.
 */
public class DeviceProperty {

	public int Id;
	public String DeviceUrn;
	/** Measure family id, see MeasureHistoryType. */
	public int PropertyDataType;
	public int SubscriptionId;

	public DeviceProperty() {
	}

	public DeviceProperty(int id, String deviceUrn, int propertyDataType, int subscriptionId) {
		this.Id = id;
		this.DeviceUrn = deviceUrn;
		this.PropertyDataType = propertyDataType;
		this.SubscriptionId = subscriptionId;
	}
}
