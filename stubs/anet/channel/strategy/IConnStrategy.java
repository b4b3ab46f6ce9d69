// Stand-in for the ACCS push SDK's connection strategy (not served).
package anet.channel.strategy;

public interface IConnStrategy {
	/** The heartbeat interval of connections opened with this strategy, in ms; 0 for none. */
	int getHeartbeat();
}
