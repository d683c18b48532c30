/*
 * Holds pedometer exchange settings. These are two flags, a knowledge id, an ExchangeRateBean
 * pairing a rate with a step count, and two amounts whose getters divide the stored value by 100.
 */
package com.evdetec.patient.activities.pedometer.entity;

public class Config {

    private int tipsKnowledgeId;
    private boolean isExchange;
    /**
     * Kept exactly as setSumAmount receives it, while getSumAmount divides by 100. A stored 250
     * reads back as 2.5, so callers must pass the undivided value to the setter.
     */
    private float sumAmount;
    private float yesterdayAmount;
    private ExchangeRateBean exchangeRate;
    private boolean isDouble;

    public static class ExchangeRateBean {

        private int rate;
        private int steps;

        public int getRate() {
            return rate;
        }

        public void setRate(int rate) {
            this.rate = rate;
        }

        public int getSteps() {
            return steps;
        }

        public void setSteps(int steps) {
            this.steps = steps;
        }
    }

    public ExchangeRateBean getExchangeRate() {
        return exchangeRate;
    }

    public float getSumAmount() {
        return sumAmount / 100;
    }

    public boolean isIsDouble() {
        return isDouble;
    }

    public boolean isIsExchange() {
        return isExchange;
    }

    public void setIsExchange(boolean isExchange) {
        this.isExchange = isExchange;
    }

    public void setSumAmount(float sumAmount) {
        this.sumAmount = sumAmount;
    }

    public float getYesterdayAmount() {
        // Float division, like getSumAmount. A stored 1234 yields 12.34.
        return yesterdayAmount / 100;
    }
}
