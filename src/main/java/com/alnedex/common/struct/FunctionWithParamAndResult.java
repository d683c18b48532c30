package com.alnedex.common.struct;

/**
 * A named callback taking a Param and giving a Result.
 */
public abstract class FunctionWithParamAndResult<Result, Param> extends Function {

    public FunctionWithParamAndResult(String functionName) {
        super(functionName);
    }

    public abstract Result function(Param param);
}
