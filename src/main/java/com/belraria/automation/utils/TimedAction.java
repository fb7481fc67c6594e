package com.belraria.automation.utils;

/**
 * Create an action that will have its time registered based on a time logger.
 */
public abstract class TimedAction<T, P> {
    //Action name
    private final String name;

    //Logger
    private final TimeLogger logger;

    /**
     * Constructor.
     *
     * @param name action name.
     */
    protected TimedAction(String name) {
        this.name = name;
        // Each action owns its own logger, separate from any TimerMap.
        this.logger = new TimeLogger(false);
    }

    /**
     * Perform an action, registering the time used to perform it in the time logger.
     *
     * @param param parameter to be use in this action.
     *
     * @return result of the action.
     */
    public T timeAction(P param) throws Throwable {
        // The start time is taken before the action runs. If action throws, logger.time is
        // skipped, so failed runs are never recorded.
        long start = System.currentTimeMillis();
        T res = action(param);
        logger.time(this.name, start);
        return res;
    }

    /**
     * Perform an action using some parameters.
     *
     * @param param parameter to be used in this action.
     *
     * @return result of a generic type.
     */
    public abstract T action(P param) throws Throwable;

    /**
     * Retrieve name of this action.
     *
     * @return the action's name.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Retrieve logger containing the time to perform this action.
     *
     * @return the logger containing time to perform this action.
     */
    public TimeLogger getTimeLogger() {
        return this.logger;
    }
}
