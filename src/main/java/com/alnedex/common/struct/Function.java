package com.alnedex.common.struct;

/**
 * A callback registered under a name with {@link FunctionManager}, so that one part of a screen (a
 * fragment) can call what another part (its activity) registered, by name.
 */
public abstract class Function {

    public final String mFunctionName;

    public Function(String functionName) {
        this.mFunctionName = functionName;
    }
}
