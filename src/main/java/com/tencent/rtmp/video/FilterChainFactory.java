package com.tencent.rtmp.video;

/**
 * Makes filter chains by type: 2 is a HwEncoderRawBufferInput.
 */
public class FilterChainFactory
{
    private static final FilterChainFactory INSTANCE = new FilterChainFactory();

    public static FilterChainFactory getInstance()
    {
        return INSTANCE;
    }

    /**
     * Returns the chain initialised with setup, or null for an unknown type or a failed init.
     */
    public FilterChain create(int type, Setup setup)
    {
        FilterChain chain = null;
        if (type == 2)
            chain = new HwEncoderRawBufferInput();
        if ((chain != null) && !chain.init(setup))
            chain = null;
        return chain;
    }
}
