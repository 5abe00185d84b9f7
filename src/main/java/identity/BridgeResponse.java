package identity;

/**
 * State of sdk.ouid.OuidHelper: set by init, read by isSupported and getOuid.
 */
public class BridgeResponse {
    public static volatile boolean initialized;
    public static volatile boolean supported;
}
