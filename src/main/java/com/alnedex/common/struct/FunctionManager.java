package com.alnedex.common.struct;

import java.util.HashMap;
import java.util.Map;

/**
 * Named callbacks: addFunction registers one (a later one with the same name replaces it), and
 * invokeFunc calls it by name. Calling a name that was never added, or one of another kind, throws
 * IllegalArgumentException.
 */
public class FunctionManager {

    private final Map<String, Function> mFunctions = new HashMap<>();

    public FunctionManager addFunction(Function function) {
        mFunctions.put(function.mFunctionName, function);
        return this;
    }

    /** Calls a FunctionNoParamNoResult. */
    public void invokeFunc(String functionName) {
        get(functionName, FunctionNoParamNoResult.class).function();
    }

    /** Calls a FunctionWithParamAndResult and gives its result as the given class. */
    @SuppressWarnings("unchecked")
    public <Result, Param> Result invokeFunc(String functionName, Param param, Class<Result> resultClass) {
        Object result = get(functionName, FunctionWithParamAndResult.class).function(param);
        return resultClass.cast(result);
    }

    /** Calls a FunctionWithParamOnly. */
    @SuppressWarnings("unchecked")
    public <Param> void invokeFunc(String functionName, Param param) {
        get(functionName, FunctionWithParamOnly.class).function(param);
    }

    /** Calls a FunctionWithResultOnly and gives its result as the given class. */
    public <Result> Result invokeFunc(String functionName, Class<Result> resultClass) {
        Object result = get(functionName, FunctionWithResultOnly.class).function();
        return resultClass.cast(result);
    }

    private <F extends Function> F get(String functionName, Class<F> kind) {
        Function function = mFunctions.get(functionName);
        if (!kind.isInstance(function)) {
            throw new IllegalArgumentException("no " + kind.getSimpleName() + " named " + functionName);
        }
        return kind.cast(function);
    }
}
