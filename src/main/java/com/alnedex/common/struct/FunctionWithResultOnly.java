package com.alnedex.common.struct;

/**
 * A named callback with no parameter, giving a Result.
 */
public abstract class FunctionWithResultOnly<Result> extends Function {

    public FunctionWithResultOnly(String functionName) {
        super(functionName);
    }

    public abstract Result function();
}
