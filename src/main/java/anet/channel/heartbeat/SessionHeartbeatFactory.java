/*
 * Builds the default heartbeat for a session only when the session and its connection strategy
 * exist and the strategy's heartbeat value is positive. Otherwise it returns null and no heartbeat
 * is made.
 */
package anet.channel.heartbeat;

import anet.channel.Session;

/**
 * factory for create default session heartbeat
 */
 final class SessionHeartbeatFactory implements IHeartbeatFactory {
    @Override
    public IHeartbeat createHeartbeat(Session session) {
        IHeartbeat heartbeat = null;
        if (session != null && session.getConnStrategy() != null
            && session.getConnStrategy().getHeartbeat() > 0) {
            heartbeat = new DefaultHeartbeatImpl(session);
        }
        return heartbeat;

    }
}
