package events;

/**
 * Posted on the event bus when the local DNS VPN goes up (true) or down (false).
 */
public class VpnStateEvent {
    public final boolean isOn;

    public VpnStateEvent(boolean isOn) {
        this.isOn = isOn;
    }
}
