package fi.selbenix.common.reducerstore;

import kotlin.ResultKt;
import kotlin.jvm.functions.Function2;

/**
 * Holds the state reducer function, which is applied to a value and an action.
 */
public final class Reducer<Value, Action> {
    private final Function2 run;

    public Reducer(Function2 run) {
        ResultKt.checkNotNullParameter(run, "run");
        this.run = run;
    }

    public final Function2 getRun() {
        return this.run;
    }
}
