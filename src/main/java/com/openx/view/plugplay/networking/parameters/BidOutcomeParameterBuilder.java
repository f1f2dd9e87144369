/*
 * Supplies the five query parameters of a bid outcome report from values fixed at construction.
 * URLBuilder passes in a sorted map, so the order of the puts here does not matter.
 */
package com.openx.view.plugplay.networking.parameters;

import java.util.Map;

/** The parameters of a bid outcome report: ts, bp (price), bo (outcome), rt and ct (ms). */
public class BidOutcomeParameterBuilder extends ParameterBuilder {

    /** How a bid ended. */
    public enum BidOutcomeResult {
        NoFill, Timeout, PriceDetermined
    }

    private final String transactionState;
    private final String price;
    private final BidOutcomeResult outcome;
    private final long responseTime;
    private final int clientTimeout;

    public BidOutcomeParameterBuilder(String transactionState, String price, BidOutcomeResult outcome, long responseTime, int clientTimeout) {
        this.transactionState = transactionState;
        this.price = price;
        this.outcome = outcome;
        this.responseTime = responseTime;
        this.clientTimeout = clientTimeout;
    }

    @Override
    public void appendParameters(Map<String, String> parameters) {
        parameters.put("ts", transactionState);
        parameters.put("bp", price);
        // The outcome goes out as the enum constant's name, so renaming a constant changes what
        // the server receives. A null outcome throws here.
        parameters.put("bo", outcome.name());
        parameters.put("rt", String.valueOf(responseTime));
        parameters.put("ct", String.valueOf(clientTimeout));
    }
}
