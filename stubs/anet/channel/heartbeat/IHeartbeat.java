// Stand-in for the ACCS push SDK's heartbeat of a session (not served).
package anet.channel.heartbeat;

public interface IHeartbeat {
}
