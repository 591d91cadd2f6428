// Stand-in for the house-server maker's client library (Welvera.Open.Common.CommunicationLayer
// .ContractsV2, its data contracts), which no registry serves: a small replacement written from
// its callers in this project.
package Welvera.Open.Common.CommunicationLayer.ContractsV2;

/**
 * Header of a measure history stored by the server.
 */
public class MeasureHistory {

	public int Id;
	/** Start of the history, ISO 8601 text. */
	public String HistoryDate;

	public MeasureHistory() {
	}

	public MeasureHistory(int id, String historyDate) {
		this.Id = id;
		this.HistoryDate = historyDate;
	}
}
