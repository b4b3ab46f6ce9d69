// Stand-in for the ACCS push SDK's heartbeat factory contract (not served).
package anet.channel.heartbeat;

import anet.channel.Session;

public interface IHeartbeatFactory {
	IHeartbeat createHeartbeat(Session session);
}
