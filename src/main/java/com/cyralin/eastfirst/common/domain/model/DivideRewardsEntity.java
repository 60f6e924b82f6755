package com.cyralin.eastfirst.common.domain.model;

import java.util.List;

/**
 * One page of invite earnings.
 */
public class DivideRewardsEntity {

    private boolean status;
    public List<Data> data;

    public boolean getStatus() {
        return status;
    }

    /**
     * One reward row: the invited friend, the amount earned and when.
     */
    public static class Data {
        private String nickname;
        private String bonus;
        private String time;

        public String getNickname() {
            return nickname;
        }

        public String getBonus() {
            return bonus;
        }

        public String getTime() {
            return time;
        }
    }
}
