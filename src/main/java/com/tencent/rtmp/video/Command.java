package com.tencent.rtmp.video;

/**
 * The base of the commands a FilterChain may handle.
 */
public abstract class Command
{
}
