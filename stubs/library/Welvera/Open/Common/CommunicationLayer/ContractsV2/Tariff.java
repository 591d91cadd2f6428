// Stand-in for the house-server maker's client library (Welvera.Open.Common.CommunicationLayer
// .ContractsV2, its data contracts), which no registry serves: a small replacement written from
// its callers in this project.
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

/**
 * A tariff as the server sends it in tariff events.
 */
public class Tariff {

	/** Tariff id on the server. */
	public int Id;
	public String Label;
	/** Cost of one unit of energy in the house currency. */
	public double Cost;
	/** Tariff number as the metering device reports it. */
	public int DeviceTariffId;
	/** Tariff data version. */
	public String Version;

	public Tariff() {
	}
}
