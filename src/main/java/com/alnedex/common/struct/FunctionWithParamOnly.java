package com.alnedex.common.struct;

/**
 * A named callback taking a Param, with no result.
 */
public abstract class FunctionWithParamOnly<Param> extends Function {

    public FunctionWithParamOnly(String functionName) {
        super(functionName);
    }

    public abstract void function(Param param);
}
