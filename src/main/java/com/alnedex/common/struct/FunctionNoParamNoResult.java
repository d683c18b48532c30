package com.alnedex.common.struct;

/**
 * A named callback with no parameter and no result.
 */
public abstract class FunctionNoParamNoResult extends Function {

    public FunctionNoParamNoResult(String functionName) {
        super(functionName);
    }

    public abstract void function();
}
