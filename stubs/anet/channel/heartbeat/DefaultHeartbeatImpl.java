// Stand-in for the ACCS push SDK's default heartbeat (not served): bound to its session; no push
// server is reached from here, so it sends nothing.
package anet.channel.heartbeat;

import anet.channel.Session;

class DefaultHeartbeatImpl implements IHeartbeat {
	final Session session;

	DefaultHeartbeatImpl(Session session) {
		this.session = session;
	}
}
