package com.tencent.rtmp.video;

/**
 * The base of the configs a FilterChain is initialised with.
 */
public abstract class Setup
{
}
