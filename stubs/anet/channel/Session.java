// Stand-in for the ACCS push SDK's network session (the SDK is not served): a connection to the
// push server and the strategy it was opened with.
package anet.channel;

import anet.channel.strategy.IConnStrategy;

public class Session {
	private final IConnStrategy strategy;

	public Session(IConnStrategy strategy) {
		this.strategy = strategy;
	}

	public IConnStrategy getConnStrategy() {
		return strategy;
	}
}
