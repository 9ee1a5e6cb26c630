package encoding;

/**
 * Names a service in setup_connection's query: service id "1000000" is sent as "service_1000000".
 */
public class ServiceKeyEncoder {
    public static String encode(String serviceId) {
        return "service_" + serviceId;
    }
}
