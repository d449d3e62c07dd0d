/*
 * Declares an empty public class with no fields or methods.
 */
package com.tencent.tmgp.hlxq.zxing.decode;

public class DecodeFormatManager {
}
