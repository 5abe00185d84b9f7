package app.util;

/**
 * Type of SharedProviderImpl's single instance.
 */
public interface SharedProvider {
}
