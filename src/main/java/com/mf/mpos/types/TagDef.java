package com.mf.mpos.types;

/**
 * EMV tags the SDK looks for in IC card data.
 */
public class TagDef {
    /** Terminal verification results. */
    public static final int TAG_95 = 0x95;
}
