/*
 * Holds one ConsumerCpcApiSecurity behind a lazily created singleton: the nested holder class
 * builds the ApiSecurity instance when getConsumerCpc first touches it, and JVM class
 * initialization makes that creation happen once.
 */
package com.sq.api.secure;

public class ApiSecurity
{
    private final ConsumerCpcApiSecurity mConsumerCpcApiSecurity = new ConsumerCpcApiSecurity();

    public static final class Single
    {
        private static final ApiSecurity INSTANCE = new ApiSecurity();

        private Single()
        {
        }
    }

    private ApiSecurity()
    {
    }

    public static ConsumerCpcApiSecurity getConsumerCpc()
    {
        return Single.INSTANCE.mConsumerCpcApiSecurity;
    }
}
